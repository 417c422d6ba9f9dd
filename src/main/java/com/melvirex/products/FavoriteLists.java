/*
 * Keeps the user's favorite lists as one file each in the app's files directory, holding them in a
 * static in-memory list along with the file name of the active list. GetAll loads every matching
 * file once and creates a first list when none exist. The other methods work on that cached list,
 * so GetAll must run before CreateNewList, GetActiveList or RemoveActiveList use it. A new list
 * takes the first free numbered name, is saved at once and becomes the active list.
 */
package com.melvirex.products;

import com.melvirex.products.se.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FavoriteLists {

	/**
	 * Null until GetAll first fills it; after that every method reads and changes this same list.
	 */
	private static List<Favorite> _all = null;
	private static String FILENAME = "melvirexUserFavoriteProducts_";
	public static String FILENAME_SETTINGS = "_SETTINGS";
	/**
	 * File name of the active list, matched against Favorite.FileName() in getFavorite.
	 */
	private static String _activeListId = null;

	
	
	
	
	
	
	protected static Favorite CreateNewList() {
		return CreateNewList(null);
	}
	
	protected static Favorite CreateNewList(FavoritesDrawer viewFavoritesDrawer) {
		Helper.Log("FL-cnl", "Creating new list");
		String fileId = AvailableFileId();
		Favorite fav = new Favorite(fileId);
		if (viewFavoritesDrawer != null) {
			fav.addObserver(viewFavoritesDrawer);
		}
		// Saving before adding writes the file to disk, so a later AvailableFileId call, which
		// checks the disk, will not hand out this name again.
		fav.SaveFile();
		_all.add(fav);
		fav.SetListName(AppState.getAppContext().getResources().getString(R.string.list_name));
		setActiveList(fav);
		return fav;
	}
	
	protected static void setActiveList(Favorite favorite) {
		Helper.Log("FL-sal", "Changing _favorite to " + favorite.FileName());
		_activeListId = favorite.FileName();
	}
	
	public static List<Favorite> GetAll() {
		if (_all == null) {
			Helper.Log("FL-getall", "_favorites was null, refreshing ..");
			_all = new ArrayList<Favorite>();
			List<String> fileNames = getAllFiles();
			for(String fileName : fileNames) {
				_all.add(new Favorite(fileName));
			}
			
			if (_all.size() == 0) {
				CreateNewList();
			}
			Helper.Log("FL-getall", "Refreshed files, there's " + _all.size());
		}
		else {
			Helper.Log("FD-getall", "_favorites was not null - existing items are: ");
		}
		return _all;
	}
	
	public static Favorite GetActiveList() {
		if (_activeListId == null) {
			Helper.Log("FL-gal", "_activeListId was null, watch next message ..");
			if (FavoriteLists._all.size() <= 0) {
				// We have no lists. Create a new.
				Helper.Log("FL-gal", "Active list is null. Creating a new list.");
				return CreateNewList();
			}
			else {
				// We have lists, but no id set for active. Set the last used
				Favorite activeFavorite = FavoriteLists._all.get(FavoriteLists._all.size() - 1);
				// With no active id, the last entry of _all becomes active; for lists loaded by
				// GetAll that is the last name in the order listFiles returned.
				setActiveList(activeFavorite);
				Helper.Log("FL-gal", "Found lists, but not this. Setting last in array (index " + (_all.size() - 1) + ": " + activeFavorite.FileName());
			}
		}
		return getActiveFavorite();
	}
	
	private static Favorite getActiveFavorite() {
		return getFavorite(_activeListId);
	}

	private static Favorite getFavorite(String fileName) {
		for (int i = 0; i < _all.size(); i++) {
			if (_all.get(i).FileName() == fileName) {
				return _all.get(i);
			}
		}
		Helper.Log("FL-gf", "Tried to find " + fileName + " but couldn't. Defaulting to index 0 instead");
		// An id with no match lands here, for example after RemoveActiveList, which leaves
		// _activeListId unchanged; with no lists at all, get(0) throws.
		return _all.get(0);
	}
	

	public static String AvailableFileId() {
		// Counts up from 0 until no file of that name exists, e.g. with the _0 and _1 files
		// present it returns the _2 name.
		int i = 0;
		String fileSuggestion = FILENAME + i;
		File f = new File(AppState.getAppContext().getFilesDir(), fileSuggestion);
		while (f.exists()) {
			i++;
			Helper.Log("FL-afi", "File '" + fileSuggestion + "' was found, trying '" + FILENAME + i + "'");
			fileSuggestion = FILENAME + i;
			f = new File(AppState.getAppContext().getFilesDir(), fileSuggestion);
		}
		Helper.Log("FL-afi", "Found available filename: " + AppState.getAppContext().getFilesDir() + "/" + fileSuggestion);
		return fileSuggestion;
		
	}
	
	
	private static List<String> getAllFiles() {
		List<String> listNames = new ArrayList<String>();
		
		// Keeps names that start with the list prefix but do not end with the settings suffix, so
		// a name ending in _SETTINGS is skipped.
		File[] files = AppState.getAppContext().getFilesDir().listFiles(new FilenameFilter() {  
            public boolean accept(File dir, String name) {
            	// Skip the settings file.
            	return name.startsWith(FILENAME) && !name.endsWith(FILENAME_SETTINGS);
            }
        });
		
		for (File favoriteFile : files) {
			Helper.Log("FL-gaf", "Found file " + favoriteFile.getName());
			listNames.add(favoriteFile.getName());
		}
		return listNames;
	}

	protected static void RemoveActiveList(Favorite _activeList) {
		_activeList.RemoveFile();
		if(!_all.remove(_activeList)) {
			Helper.Log("FL-ral", "Was unable to remove list from the array, " + _activeList.FileName());
		}
	}
}
