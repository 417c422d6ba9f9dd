/*
 * Static helpers that turn raw product data into display pieces: color codes into drawable ids,
 * product values into lowercase drawable names, comma lists into int arrays, and delimited
 * database strings into parts. GetPropertyText, GetPropertyValue and GetPropertyUnit read
 * SplitDbValue output at the fixed indexes below.
 */
package com.melvirex.products;

import com.melvirex.products.se.R;

import java.util.regex.Pattern;

public class ProductFactory {

	// positions of the parts in a split property value
	public static int CONST_SPLITTEXT = 0;
	/**
	 * The one-argument SplitDbValue splits on each single colon, so "Width::40::cm" gives [Width,
	 * , 40, , cm], which puts text, value and unit at 0, 2 and 4.
	 */
	public static int CONST_SPLITVALUE = 2;
	public static int CONST_SPLITUNIT = 4;
	private static String CONST_SPLITCHARS = "::";
	public static String CONST_PROPERTYSPLITCHARS = "//";
	public static String CONST_PROPERTYUNITSPLITCHARS = "||";

	public enum ColorIconSize { SMALL, MEDIUM };

	public static final Product EmptyProduct = new Product(0, "No product", "No description", "No value", "", "", "", "", "", "", "", "", "", false, false, false, false, false, "");

	/**
	 * Codes 0 and 10 share the grey icon, and any unlisted code falls back to light blue, the same
	 * icon as code 3.
	 */
	public static int GetColorIconFromCode(int cc, ColorIconSize size) {
		switch (cc) {
		case 0:
		case 10:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_10_grey : R.drawable.color_icon_m_10_grey;
		case 1:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_1_pink : R.drawable.color_icon_m_1_pink;
		case 2:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_2_green : R.drawable.color_icon_m_2_green;
		case 4:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_4_red : R.drawable.color_icon_m_4_red;
		case 5:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_5_white : R.drawable.color_icon_m_5_white;
		case 8:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_8_purple : R.drawable.color_icon_m_8_purple;
		case 3:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_3_lightblue : R.drawable.color_icon_m_3_lightblue;
		case 6:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_6_yellow : R.drawable.color_icon_m_6_yellow;
		case 7:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_7_orange : R.drawable.color_icon_m_7_orange;
		case 9:
			return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_9_black : R.drawable.color_icon_m_9_black;
		}
		return size == ColorIconSize.SMALL ? R.drawable.color_icon_s_3_lightblue : R.drawable.color_icon_m_3_lightblue;
	}
	
	// image names with color: the last character of the value is replaced by the color code
	public static String GetAndroidImageName(Product p) {
		return GetAndroidImageName(p, p.Color());
	}
	
	public static String GetAndroidImageNameNotColorSpecific(Product p) {
		return GetAndroidImageName(p, -1);
	}

	/**
	 * A color of -1 keeps Value as it is; otherwise the last character of Value becomes the color
	 * number, so "AB-12" with color 7 gives "AB-17" and then "pab_17".
	 */
	public static String GetAndroidImageName(Product p, int color) {
		String path;
		
		if (color == -1)
			path = p.Value;
		else
			path = p.Value.substring(0, p.Value.length() - 1) + color;

		return GetCorrectImagePath(path);
	}

	public static int[] DecodeColors(String raw_colorcodes) {
		// intern() returns the pooled copy, so == matches any string equal to "NaN"; null input
		// throws.
		if (raw_colorcodes.trim().length() == 0 || raw_colorcodes.intern() == "NaN")
			return new int[0]; // return empty array
		// "3,7" gives {3, 7}, but a space, as in "3, 7", makes parseInt throw
		// NumberFormatException.
		String[] nums = raw_colorcodes.split(",");
		return convertToArray(nums);
	}

	private static int[] convertToArray(String[] string) {
		int[] number = new int[string.length];
		for (int i = 0; i < string.length; i++) {
			number[i] = Integer.parseInt(string[i]);
		}
		return number;
	}

	public static String[] SplitDbValue(String fromDb) {
		if (fromDb != null && fromDb.contains(CONST_SPLITCHARS)) {
			return fromDb.split("[" + CONST_SPLITCHARS + "]");
		} else {
			// Null or colon-free input yields [-, -], so GetPropertyText gives "-" and the value
			// and unit getters give "".
			return new String[] {"-", "-"};
		}
	}
	
	public static String[] SplitDbValue(String fromDb, String splitChars) {
		if (fromDb == null || fromDb.isEmpty()) {
			return new String[] {};				
		} else {
			// Input that lacks splitChars comes back as a single trimmed element; otherwise it is
			// split on the literal || pair and left untrimmed.
			if (!fromDb.contains(splitChars))
				return new String[] { fromDb.trim() };
			else {
				return fromDb.split("\\|\\|");
			}
		}
	}

	public static String GetPropertyText(String[] parts) {
		return parts[CONST_SPLITTEXT];
	}

	public static String GetPropertyValue(String[] parts) {
		return parts.length > CONST_SPLITVALUE ? parts[CONST_SPLITVALUE] : "";
	}

	public static String GetPropertyUnit(String[] parts) {
		return parts.length > CONST_SPLITUNIT ? parts[CONST_SPLITUNIT] : "";
	}

	public static boolean IsNumeric(String str) {
		// matches needs the whole string to fit the pattern, so only a single digit passes: "7" is
		// true and "12" is false.
		return Pattern.matches("^([0-9])", str);
	}
		
	public static String GetCorrectImagePath(String path) {
		return "p" + path.toLowerCase().replace("-", "_");
	}
}
