/*
 * Start screen: it shows the app version, then runs the database creation step on a background
 * task behind a modal progress dialog that the task dismisses when done; startFinder opens the
 * Finder screen. The dialog field is shared by onCreate, the task and onDestroy.
 */
package com.melvirex.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvirex.products.se.R;

import java.io.IOException;

public class Start extends Activity {
	
	ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		String appVersionName = "";
		int appVersionCode = 0;
		
		try {
			appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup fails, the code stays 0 and the version text is not set.
		if (appVersionName != "" && appVersionCode > 0)
		{
			CharSequence version = AppState.getAppContext().getResources().getString(R.string.version) + " " + appVersionName;
			((TextView)findViewById(R.id.app_version)).setText(version);
		}
		
		dialog = ProgressDialog.show(Start.this, getText(R.string.dialog_loading), getText(R.string.dialog_please_wait), true);
		
		// The dialog is shown before the task starts, so it exists by the time the task dismisses
		// it.
		new setupDB().execute();
	}
	
	@Override
	protected void onDestroy() {
		// A screen destroyed before the setup ends (a rotation, say) takes its dialog down with it;
		// the task's later dismiss of a dismissed dialog does nothing.
		dialog.dismiss();
		super.onDestroy();
	}

	public void startFinder(View v) {
    	Intent intent = new Intent(getApplicationContext(), Finder.class);
    	startActivity(intent);
	}	
		
	private class setupDB extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... args) {
			
			DBManager myDB =  new DBManager(getApplicationContext());
			
	 		try { 
				myDB.createDataBase();
			} catch (IOException ioe) {
				// The IOException is turned into an Error, which escapes the background thread,
				// and onPostExecute never runs.
				throw new Error("Unable to create database");
			}
 
	 		return "done";
		}

	    @Override
		protected void onPostExecute(Object result) {
	    	dialog.dismiss();
	    }
	}
}
