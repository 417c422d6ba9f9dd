/*
 * Holds one catalog product's fields as built from a database row. The constructor decodes the
 * color string to codes, parses the spec string into a map from property key to value and unit
 * parts, and splits the image list. Helpers derive a color digit, related variant ids, icons,
 * image names and formatted properties from these fields. Equality compares IDs only.
 */
package com.melvirex.products;

import java.io.Serializable;
import java.util.HashMap;

public class Product implements Serializable {
    private static final long serialVersionUID = 2606856718710010798L;
    public int ID;
    public String FullName;
    public String Title;
    public String Description;
    public String Value;
    public int[] Colors;
    public String ColorText;
    public String Filament;
    public String VaryingFeature;
    public String ProductType;
    public boolean IsFDA;
    public boolean IsGF;
    public boolean IsSwan;
    public boolean IsRecycle;
    public boolean IsVEC500;
    public HashMap<String, String[]> Properties;
    public String[] Images;
    public String ImageURL;

    public Product(int id, String fullname, String description, String vnr, String color, String spec, String length,
                   String quantity, String colorText, String Title, String Filament, String VaryingFeature, String productType, boolean IsFDA, boolean IsGF, boolean IsSwan, boolean IsRecycle, boolean IsVEC500, String Images) {
        this.ID = id;
        this.FullName = fullname;
        this.Title = Title;
        this.Description = description;
        this.Value = vnr;
        this.Colors = ProductFactory.DecodeColors(color);
        this.ColorText = colorText;
        this.Filament = Filament;
        this.VaryingFeature = VaryingFeature;
        this.ProductType = productType;
        this.IsFDA = IsFDA;
        this.IsGF = IsGF;
        this.IsSwan = IsSwan;
        this.IsRecycle = IsRecycle;
        this.IsVEC500 = IsVEC500;

        HashMap<String, String[]> productProperties = new HashMap<String, String[]>();
        final String[] propertyValues = ProductFactory.SplitDbValue(spec);
        for (String value : propertyValues) {
            if (value.trim() != "" && value != "-" && value.contains(ProductFactory.CONST_PROPERTYSPLITCHARS)
                    && value.contains(ProductFactory.CONST_PROPERTYUNITSPLITCHARS)) {
                // The segment is split on any character of the property separator. Its first piece
                // becomes the key, and its third piece, split again on any unit-separator
                // character, becomes the stored array. A segment yielding fewer than three pieces
                // throws ArrayIndexOutOfBoundsException, and a repeated key keeps the last
                // segment's array.
                final String[] keyvalue = value.split("[" + ProductFactory.CONST_PROPERTYSPLITCHARS + "]");
                final String identifier = keyvalue[0];
                final String[] unitValue = keyvalue[2].split("["+ProductFactory.CONST_PROPERTYUNITSPLITCHARS+"]");
                productProperties.put(identifier, unitValue);
            }
        }
        this.Properties = productProperties;
        // Image names are split on the unit separator, not the default separator used for the
        // spec.
        this.Images = ProductFactory.SplitDbValue(Images, ProductFactory.CONST_PROPERTYUNITSPLITCHARS);
    }

    /**
     * Returns the last character of Value as a digit, or 3 when it is not numeric. Example:
     * "40215" gives 5 and "4021A" gives 3. Value must be non-empty.
     */
    protected int Color() {
        String productColorCode = "" + Value;
        productColorCode =
                productColorCode.substring(productColorCode.length() - 1, productColorCode.length());
        return (ProductFactory.IsNumeric(productColorCode)) ? Integer.parseInt(productColorCode) : 3; // Default color code
    }

    protected boolean HasMultipleColors() {
        // ProductType must be non-null; single-color and non-Variant products return false.
        return ProductType.equals("Variant") && Colors != null && Colors.length > 1;
    }

    /**
     * Replaces the last character of Value with the color code's decimal digits. Example: Value
     * "40213" with color 7 gives "40217"; color 12 gives "402112".
     */
    protected String getRelatedProductId(int color) {
        return Value.substring(0, Value.length() - 1) + "" +  color;
    }

    public int GetColorIcon(int colorPosition, ProductFactory.ColorIconSize size) {
        return ProductFactory.GetColorIconFromCode(Colors[colorPosition], size);
    }

    protected String ImageNameNotColorSpecific() {
        return ProductFactory.GetAndroidImageNameNotColorSpecific(this);
    }

    public String[] GetProperty(String key) {
        // Returns an empty array rather than null for missing or empty entries, so callers can
        // test the length.
        return (Properties.get(key) != null && Properties.get(key).length > 0) ? Properties.get(key) : new String[0];
    }

    /**
     * Formats the GrossDepth property as value, space, unit, or returns an empty string when it is
     * absent.
     */
    public String GetPropertyPhysicalLength() {
        String[] propertyEntries = GetProperty("GrossDepth");
        return propertyEntries.length > 0 ? ProductFactory.GetPropertyValue(propertyEntries) + " "
                + ProductFactory.GetPropertyUnit(propertyEntries) : "";
    }

    @Override
    public boolean equals(Object o) {
        Product x = (Product) o;
        return x.ID == this.ID;
    }

}
