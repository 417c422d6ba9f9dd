/*
 * Feeds an adapter view with sectors read once from the local database and shows each one as a
 * vertical pair of icon and name. Count, item and id lookups all go through getDB, which opens the
 * database and loads the list on first use and then keeps it, so later calls see the same Sector
 * objects. Two static maps turn sector ids into normal and selected icons and fall back to the
 * all-products entry for ids they lack.
 */
package com.melvirex.products;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.products.se.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SectorAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Sector> _sectors;

    /**
     * Keyed by SectorID; both maps are wrapped unmodifiable, and 7257 is the fallback key that the
     * icon getters rely on.
     */
    private static final Map<Integer, Integer> _sectorIcons;
	static {
		Map<Integer, Integer> _icons = new HashMap<Integer, Integer>();
		_icons.put(7257, R.drawable.finder_sector_all_products);
		_icons.put(5755, R.drawable.finder_sector_healthcare);
		_icons.put(5756, R.drawable.finder_sector_food_and_beverage);
		_icons.put(5772, R.drawable.finder_sector_transport);
		_icons.put(5773, R.drawable.finder_sector_kitchen_and_restaurants);
		_icons.put(5774, R.drawable.finder_sector_retail_and_supermarkets);
		_icons.put(5779, R.drawable.finder_sector_education_and_local_authorities);
		_sectorIcons = Collections.unmodifiableMap(_icons);
	}

	private static final Map<Integer, Integer> _sectorIconsSelected;
	static {
		Map<Integer, Integer> _icons = new HashMap<Integer, Integer>();
		_icons.put(7257, R.drawable.finder_sector_all_products_selected);
		_icons.put(5755, R.drawable.finder_sector_healthcare_selected);
		_icons.put(5756, R.drawable.finder_sector_food_and_beverage_selected);
		_icons.put(5772, R.drawable.finder_sector_transport_selected);
		_icons.put(5773, R.drawable.finder_sector_kitchen_and_restaurants_selected);
		_icons.put(5774, R.drawable.finder_sector_retail_and_supermarkets_selected);
		_icons.put(5779, R.drawable.finder_sector_education_and_local_authorities_selected);
		_sectorIconsSelected = Collections.unmodifiableMap(_icons);
	}
	
	public SectorAdapter(Context c) {
		super();
		mContext = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is returned as it is only when it already shows this position's sector;
		// otherwise a new one is built, so the gallery never gets null.
		LinearLayout ll = (LinearLayout) convertView;
		// The == identity test works because getDB hands back the same cached Sector objects, so a
		// view built for a sector is reused only for that same sector.
		if (ll != null && ll.getTag() == getItem(position)) {
			ll = (LinearLayout) convertView;
		} else {
			ImageView imgView = new ImageView(mContext);
			imgView.setImageResource(GetSectorIcon(getItem(position).SectorID));
			imgView.setTag(position);
			
			TextView txtView = new TextView(mContext);
			txtView.setText(getItem(position).Name);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL);
			txtView.setMaxEms(7);
			txtView.setTextSize(9);
			txtView.setTextColor(Color.WHITE);

			ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(Color.TRANSPARENT);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.addView(imgView);
			ll.addView(txtView);
			ll.setTag(getItem(position));
		}

		return ll;
	}

	@Override
	public int getCount() {
		// Even a count request triggers the first database load.
		return getDB().size(); 
	}

	@Override
	public Sector getItem(int position) {
		return getDB().get(position);
	}

	@Override
    public long getItemId(int position) {
        // Uses the inherited Id, not SectorID, which only picks the icon.
        return getItem(position).Id;
    }
	
	private ArrayList<Sector> getDB()
	{
		// The list is loaded only once; a failing load throws and leaves _sectors null, so the
		// next call tries again.
		if (_sectors == null)
		{
			DBManager myDB =  new DBManager(mContext);
			
			try { 
				myDB.createDataBase();
	 		} catch (IOException ioe) {
	 			// The IOException is rethrown as an unchecked Error without its cause.
	 			throw new Error("Unable to create database");
	 		}
	 
	 		try { 
	 			myDB.openDataBase();
	 		} catch(SQLException sqle){
	 			throw sqle;
	 		}

		 _sectors = myDB.getSectors();
		}
		
		return _sectors;
	}

	public static final int GetSectorIcon(int sectorId) {
		
		if (_sectorIcons.containsKey(sectorId))
			return _sectorIcons.get(sectorId);
		else
		{
			// Unknown ids are logged and get the all-products icon.
			Helper.Log("MelvirexSectorAdapter", "Icon not found: " + sectorId);
			return _sectorIcons.get(7257);
		}
	}

	/**
	 * Same fallback as GetSectorIcon, but with the selected icon set.
	 */
	public static final int GetSectorIconSelected(int sectorId) {
		
		if (_sectorIconsSelected.containsKey(sectorId))
			return _sectorIconsSelected.get(sectorId);
		else
		{
			Helper.Log("MelvirexSectorAdapter", "Selected icon not found: " + sectorId);
			return _sectorIconsSelected.get(7257);
		}
	}
	
}
