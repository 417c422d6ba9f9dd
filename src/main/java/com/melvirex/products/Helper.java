/*
 * Shared utilities: color lookups through the database, a last-character extractor and logging
 * gated by a global flag.
 */
package com.melvirex.products;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Helper
{

    public Helper()
    {

    }

    /**
     * Builds a new DBManager on each call and asks it for the fixed color codes below;
     * ColorNameToId passes true and looks up by name, ColorIdToName passes false and looks up by
     * id.
     */
    public HashMap<String, String> colorMap(Context context, boolean findName)
    {
        DBManager db = new DBManager(context);
        return db.AvailableColors(availableColorCodes, findName);
    }

    public String ColorNameToId(String name, Context context)
    {
        HashMap<String, String> colorMap = colorMap(context, true);
        return colorMap.get(name);
    }

    public String ColorIdToName(String id, Context context)
    {
        HashMap<String, String> colorMap = colorMap(context, false);
        return colorMap.get(id);
    }

    public static enum sharedPreferencesKey
    {
        listName
    }

    private static int[] availableColorCodes = { 8186, 351, 352, 353, 354, 350, 355, 6951, 349, 9581 };

    public static String getColorCodeFromColorCodeText(String colorCodeText)
    {
        // Returns only the last character, e.g. 'code7' gives '7'.
        return colorCodeText.substring(colorCodeText.length() - 1, colorCodeText.length());
    }

    public static void Log(String sender, String message)
    {
        // Nothing is logged unless AppState.LoggingEnabled is set.
        if (AppState.LoggingEnabled)
        {
            Log.d(sender, message);
        }
    }

}
