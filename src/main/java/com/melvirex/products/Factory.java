/*
 * Groups two plain enums: one with Sector and Group constants, one with Default and Selected.
 */
package com.melvirex.products;

public class Factory {

	public enum CategoryType {
		Sector,
		Group
	}

	public enum ThumbState {
		Default,
		Selected
	}
}
