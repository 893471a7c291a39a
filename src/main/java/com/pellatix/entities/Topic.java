/*
 * An empty type with no fields, constructors or methods.
 */
package com.pellatix.entities;

public class Topic {
}
