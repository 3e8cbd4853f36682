/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.sollavio.apple.circle.model;

public class ItemView {
}
