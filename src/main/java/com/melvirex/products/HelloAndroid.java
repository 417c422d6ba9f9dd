/*
 * Shows the products matching the criteria sent by Finder in a grid, and opens an item screen when
 * one is tapped, passing on the product id and sector id.
 */
package com.melvirex.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.products.se.R;

public class HelloAndroid extends Activity
{

    /**
     * Sector id from the criteria, kept so the click listener can forward it.
     */
    private String sectorID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        GridView view;
        view = (GridView) findViewById(R.id.gridView1);

        ImageAdapter productsList = new ImageAdapter(this);

        // retrieve searchCriteria (search string, sector id, group id)
        productsList.listCriterias = getIntent().getExtras().getStringArray("searchCriteria");
        // Absent when Finder added no color, in which case getString yields null.
        productsList.color = getIntent().getExtras().getString("color");
        sectorID = productsList.listCriterias[1];

        view.setAdapter(productsList);
        view.setOnItemClickListener(itemClickListener);

        LinearLayout layoutview;
        layoutview = (LinearLayout) findViewById(R.id.layoutview);

        layoutview.getBackground().setDither(true);

        TextView resultsCount;
        resultsCount = (TextView) findViewById(R.id.textView3);
        // The count is the adapter's item count, prefixed with a space and formatted into
        // finder_x_products.
        resultsCount.setText(String.format((String) getText(R.string.finder_x_products), " " + view.getCount()));

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // code to load item activity
            Intent intent = new Intent(getApplicationContext(), Item.class);
            // Each grid cell's tag must be a ListItemViewHolder; its ProductId becomes the ItemID
            // extra.
            intent.putExtra("ItemID", ((ListItemViewHolder) v.getTag()).ProductId);
            intent.putExtra("ItemSectorID", sectorID);
            startActivity(intent);
        }

    };
}
