/*
 * An empty type: declares no fields, constructors or methods.
 */
package com.pellatix.entities;

public class Date {
}
