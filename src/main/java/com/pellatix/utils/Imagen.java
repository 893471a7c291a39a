/*
 * Declares an empty public class Imagen with no fields or methods.
 */
package com.pellatix.utils;

public class Imagen {

}
