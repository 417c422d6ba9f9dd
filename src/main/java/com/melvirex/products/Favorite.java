/*
 * Stores a list of products as one serialized List in an app-private file, and keeps the list's
 * name in a separate SharedPreferences file whose name is derived from it. Save and Remove load
 * the whole list, change it, write it all back, and on success notify observers with the product.
 * SetListName notifies with the string "listName" instead. Every file and preferences access goes
 * through AppState.getAppContext(), so AppState.onCreate must have run first.
 */
package com.melvirex.products;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.melvirex.products.se.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Favorite extends Observable {
	private String _fileName;
	
	public Favorite(String fileName) {
		_fileName = fileName;
	}
	
	public String FileName() {
		return _fileName;
	}
	
	public String SettingsFileName() {
		// Each list gets its own preferences file: the list file name followed by the
		// FavoriteLists suffix.
		return _fileName + FavoriteLists.FILENAME_SETTINGS;
	}

	public String Name() {
		// Falls back to "List" when no name has been stored yet.
		return getSetting(Helper.sharedPreferencesKey.listName);
	}

	protected Boolean Save(Product product) {
		List<Product> products = Load();		
		// Load returns null for a missing or unreadable file, so the product then starts a new
		// one-item list, which replaces whatever was there.
		if (products == null)
			products = new ArrayList<Product>(1);

		Boolean addStatus;
		// The duplicate check relies on List.contains, and so on Product's equals; a duplicate
		// only shows a toast and returns false, with nothing written.
		if (!products.contains(product)) {
			products.add(product);
			// Observers and the toast fire only after the write succeeds; a failed write returns
			// false silently.
			if (save(products)) {
				setChanged();
				notifyObservers(product);
				Toast.makeText(
					AppState.getAppContext(),
					String.format(
						(String) AppState.getAppContext().getText(R.string.wasAddedToFavorites),
						product.FullName),
					Toast.LENGTH_SHORT).show();

				addStatus = true;
			} else {
				addStatus = false;
			}
		}
		else {
			Toast.makeText(
				AppState.getAppContext(),
				String.format(
					(String) AppState.getAppContext().getText(R.string.isAlreadyAdded),
					product.FullName),
				Toast.LENGTH_SHORT).show();
			addStatus = false;
		}

		return addStatus;
	}

	protected Boolean Remove(Product product) {
		List<Product> products = Load();		

		for (int i = 0; i < products.size(); i++) {
			// Matches by ID rather than equals.
			if (products.get(i).ID == product.ID)
				products.remove(i);			
		}

		// The list is rewritten and observers notified even when no item had a matching ID.
		if (save(products)) {
			setChanged();
			notifyObservers(product);
			return true;
		}
		else {
			return false;
		}
	}
		
	protected Boolean RemoveFile() {
		// Deletes only the product file; the list's preferences file stays behind.
		return AppState.getAppContext().deleteFile(FileName());
	}
	
	public void SaveFile() {
		Helper.Log("FAVORITE-sf", "SaveFile(" +  FileName() + ") - it has no products, just creating the empty file");
		// Writes a serialized null, so the file exists, yet Load reads it back as null, just as
		// for a missing file.
		save(null);
	}
	
	public void SetListName(String listName) {
		// An empty name is stored as "Unnamed list".
		String s = "".equals(listName)?"Unnamed list":listName;
		
		saveSetting(Helper.sharedPreferencesKey.listName,s);
		setChanged();
		notifyObservers("listName");
	}

	private void saveSetting(Helper.sharedPreferencesKey key, String value) {
		SharedPreferences settings = AppState.getAppContext().getSharedPreferences(SettingsFileName(), 0);
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key.name(), value);
	    // commit writes synchronously, so observers notified afterwards in SetListName read the
	    // new name.
	    editor.commit();
	}

	private String getSetting(Helper.sharedPreferencesKey key) {
		SharedPreferences settings = AppState.getAppContext().getSharedPreferences(SettingsFileName(), 0);
	    return settings.getString(key.name(), "List");
	}	
	
	private Boolean save(List<Product> products) {
		Boolean saveStatus;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// MODE_PRIVATE replaces any earlier file contents; the list is serialized into memory
			// and then written in one call.
			FileOutputStream fos = AppState.getAppContext().openFileOutput(FileName(), Context.MODE_PRIVATE);
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(products);
			out.close();
			
			byte[] buf = bos.toByteArray();
			fos.write(buf);
			
			Helper.Log("FAVORITE-save", "Saving " +  AppState.getAppContext().getFilesDir() + "/" + FileName() + " (" + AppState.getAppContext().getFileStreamPath(FileName() + ")"));
		    fos.close();
		    saveStatus = true;
		} catch (IOException ioe) {
			// Any IO failure while opening, serializing or writing is reported only as false.
			saveStatus = false;
		}
		return saveStatus;
	}

	@SuppressWarnings("unchecked")
	protected List<Product> Load() {		
		List<Product> loadObject = null;
		String loadStatus = "";
		FileInputStream fis = null;

		try {
			File file = new File(AppState.getAppContext().getFilesDir(), FileName());
			// This early return still runs the finally block, which logs an empty status.
			if (!file.exists()) {
				return null;	
			}
			else {
				
				fis = AppState.getAppContext().openFileInput(FileName());
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The unchecked cast does not check the elements; a wrong type surfaces only when
				// an item is used.
				loadObject = (List<Product>) ois.readObject();
				ois.close();
			}
		}
		catch (FileNotFoundException fnfE) {
		    Log.e("deserializeObject","file not found error",fnfE);
			loadStatus = "file not found error)";
			return null;
		}
		catch (ClassNotFoundException cnfe) {
		    Log.e("deserializeObject","class not found error",cnfe);
			loadStatus = "Load unsuccessfull (class not found error)";
			return null;
		}
		catch (IOException ioe) {
		    Log.e("deserializeObject", "io error", ioe);
			loadStatus = "Load unsuccessfull (IO error)";
			return null;
		}
		finally {
			Log.d("FileLoad", loadStatus);
			// A read that fails part way still lets go of the file.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return loadObject;
	}	
}
