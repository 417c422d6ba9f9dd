/*
 * Holds one product row's child views and product id, stored as the row's tag so recycled rows
 * skip view lookups.
 */
package com.melvirex.products;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ListItemViewHolder {
    TextView Description;
    TextView AdditionelDescription;
    TextView Number;
    TextView Length;
    ImageView Image;
    LinearLayout Colors;
    String ProductId;
}
