/*
 * Abstract base holding an id and a name, leaving each subclass to supply an image name.
 */
package com.melvirex.products;

public abstract class Categories {
	
	public int Id;
	public String Name;
	
	protected abstract String ImageName();
}
