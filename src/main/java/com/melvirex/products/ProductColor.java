/*
 * Declares an empty public class with no fields or methods.
 */
package com.melvirex.products;

public class ProductColor {
}
