/*
 * Supplies the group gallery with the groups of one sector, loaded lazily from the database and
 * headed by a synthetic 'all groups' entry. Each item view is a vertical LinearLayout holding an
 * icon and then a name, tagged with its Group; Finder's selection listeners depend on that tag and
 * that child order. Two static maps turn a group type id into its normal or selected drawable,
 * with key 0 as the fallback for unknown ids.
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

public class GalleryAdapter extends BaseAdapter {
    
	/**
	 * Sector whose groups are listed; package-visible so Finder can tell whether this adapter
	 * already matches the chosen sector.
	 */
	int _sectorId;
	
    /** The parent context */
    private Context mContext;
    
    /**
     * Null until getDB first runs, then kept for the adapter's life; getView's reuse check relies
     * on the same Group objects coming back.
     */
    private ArrayList<Group> _groups;


    /** Simple Constructor saving the 'parent' context. */
    public GalleryAdapter(Context c, int sectorId) {
            this.mContext = c;
            this._sectorId = sectorId;
    }

    /**
     * The first call to any item method loads the groups, so that database work happens on the
     * calling thread.
     */
    public int getCount() {
    	return getDB().size();
    }

    public Group getItem(int position) {
    	return getDB().get(position);
    }

    public long getItemId(int position) {
            return this.getItem(position).Id;
    }

    // Create a layout with icon and name for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	LinearLayout v = (LinearLayout)convertView;
    	
            // A recycled view is kept only when it already shows this position's group.
            if (v != null && v.getTag() == getItem(position)) {
                    v = (LinearLayout) convertView;
            }
            else{
            	
            	//Set the attributes for the image thats going to be in the gallery
            	ImageView imgView = new ImageView(this.mContext);
            	// Icon chosen by GroupTypeId; the 'all groups' entry has type 0, which maps to the
            	// all-products drawable.
            	imgView.setImageResource(GetGalleryIcon(getItem(position).GroupTypeId));
            	imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            	// The image is tagged with its position, while the layout is tagged with the Group
            	// below.
            	imgView.setTag(Integer.valueOf(position));
                    
            	//Creating the TextView and the properties
                    TextView txtView = new TextView(this.mContext);
                    txtView.setText(getItem(position).Name);
                    txtView.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtView.setMaxEms(7);
                    txtView.setTextSize(8);
                    txtView.setTextColor(Color.WHITE);
                    
                    //Add the properties to the layout where the image and the text will be
                    v = new LinearLayout(this.mContext);
                    // Vertical layout with the image added first: Finder reads child 0 as the
                    // ImageView when swapping icons.
                    v.setOrientation(LinearLayout.VERTICAL);
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setGravity(Gravity.CENTER_HORIZONTAL);
                    
                    //Add the image and the text to the layout
                    v.addView(imgView);
                    v.addView(txtView);
                    // The Group tag lets the reuse check above and Finder's listeners find the
                    // item behind a view.
                    v.setTag(getItem(position));
                          
            }

            return(v);
    }
    
    private ArrayList<Group> getDB(){
    	
    	if (_groups == null){
    		
    		DBManager myDB = new DBManager(this.mContext);
        	
        	try {
    			// createDataBase runs before openDataBase; an IOException from it is rethrown as
    			// an unchecked Error.
    			myDB.createDataBase();
    		} catch (IOException e) {
    			throw new Error("Unable to create database");
    		}
    		
    		try {
    			myDB.openDataBase();
    		} catch(SQLException sqle){
    			throw sqle;
    		}
    		
    		_groups = myDB.getGroups(_sectorId);
    		// Its id, group id and group type id are all 0; inserting it at index 0 after the load
    		// puts it first, and selecting it sends group id 0.
    		Group all = new Group(0, 0, 0, this.mContext.getString(R.string.finder_allGroups), 7257);
    		_groups.add(0,all); //all groups definieras som id 0 
    	}
    	
    	return _groups;
    }
    
    /**
     * Keyed by group type id; both maps hold the same eleven keys, so every group that has a
     * normal icon also has a selected one.
     */
    private static final Map<Integer,Integer> _galleryIcons;
    static {
       Map<Integer,Integer> _icons = new HashMap<Integer,Integer>();
       _icons.put(Integer.valueOf(0), Integer.valueOf(R.drawable.finder_sector_all_products));
       _icons.put(Integer.valueOf(7820), Integer.valueOf(R.drawable.finder_group_brushes));
       _icons.put(Integer.valueOf(7876), Integer.valueOf(R.drawable.finder_group_cleaning_trolleys));
       _icons.put(Integer.valueOf(7841), Integer.valueOf(R.drawable.finder_group_foaming_equipment_and_water_guns));
       _icons.put(Integer.valueOf(7290), Integer.valueOf(R.drawable.finder_group_mop_frames_and_holders));
       _icons.put(Integer.valueOf(5996), Integer.valueOf(R.drawable.finder_group_dust_pan_sets_and_dusters));
       _icons.put(Integer.valueOf(5990), Integer.valueOf(R.drawable.finder_group_squeegees_and_scrapers));
       _icons.put(Integer.valueOf(7735), Integer.valueOf(R.drawable.finder_group_mops_and_cloths));
       _icons.put(Integer.valueOf(7743), Integer.valueOf(R.drawable.finder_group_handles));
       _icons.put(Integer.valueOf(5992), Integer.valueOf(R.drawable.finder_group_shovels_and_scoops));
       _icons.put(Integer.valueOf(5995), Integer.valueOf(R.drawable.finder_group_wall_brackets_and_buckets));
       
       // Wrapped as unmodifiable so the shared static map cannot change after class load.
       _galleryIcons = Collections.unmodifiableMap(_icons);
    }
   
    /**
     * Unknown ids are logged and get the drawable stored under key 0, e.g. GetGalleryIcon(1)
     * returns the all-products icon.
     */
    public static final int GetGalleryIcon(int iconId) {
        if (_galleryIcons.containsKey(iconId)) {
                return _galleryIcons.get(iconId);
        }
        Helper.Log("MelvirexGalleryAdapter", "Icon not found: " + iconId);
        return _galleryIcons.get(0);
    }
    
    private static final Map<Integer,Integer> _galleryIconsSelected;
    static {
       Map<Integer,Integer> _icons = new HashMap<Integer,Integer>();
       _icons.put(Integer.valueOf(0), Integer.valueOf(R.drawable.finder_sector_all_products_selected));
       _icons.put(Integer.valueOf(7820), Integer.valueOf(R.drawable.finder_group_brushes_selected));
       _icons.put(Integer.valueOf(7876), Integer.valueOf(R.drawable.finder_group_cleaning_trolleys_selected));
       _icons.put(Integer.valueOf(7841), Integer.valueOf(R.drawable.finder_group_foaming_equipment_and_water_guns_selected));
       _icons.put(Integer.valueOf(7290), Integer.valueOf(R.drawable.finder_group_mop_frames_and_holders_selected));
       _icons.put(Integer.valueOf(5996), Integer.valueOf(R.drawable.finder_group_dust_pan_sets_and_dusters_selected));
       _icons.put(Integer.valueOf(5990), Integer.valueOf(R.drawable.finder_group_squeegees_and_scrapers_selected));
       _icons.put(Integer.valueOf(7735), Integer.valueOf(R.drawable.finder_group_mops_and_cloths_selected));
       _icons.put(Integer.valueOf(7743), Integer.valueOf(R.drawable.finder_group_handles_selected));
       _icons.put(Integer.valueOf(5992), Integer.valueOf(R.drawable.finder_group_shovels_and_scoops_selected));
       _icons.put(Integer.valueOf(5995), Integer.valueOf(R.drawable.finder_group_wall_brackets_and_buckets_selected));
       
       _galleryIconsSelected = Collections.unmodifiableMap(_icons);
    }
   
    /**
     * Same lookup and fallback as GetGalleryIcon, against the selected-icon map.
     */
    public static final int GetGalleryIconSelected(int iconId) {
        if (_galleryIconsSelected.containsKey(iconId)) {
                return _galleryIconsSelected.get(iconId);
        }
        Helper.Log("MelvirexGalleryAdapter", "Selected icon not found: " + iconId);
        return _galleryIconsSelected.get(0);
    }

}
