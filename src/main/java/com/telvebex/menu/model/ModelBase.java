/*
 * Declares an empty public class with no fields or methods.
 */
package com.telvebex.menu.model;

public class ModelBase {
	
}
