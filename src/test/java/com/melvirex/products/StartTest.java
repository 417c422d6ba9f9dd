/*
 * Robolectric tests that start the app's Start activity and check its database setup. The activity
 * shows a version label and a loading dialog, and the dialog is dismissed once the background
 * database copy finishes. Each test uses Wait.until to run the main looper until that dismissal. A
 * fresh DBManager then opens the installed database and counts sectors. The tests also cover
 * recreating the activity mid-setup and replacing an installed database whose version is lower
 * than DBManager.DB_VERSION.
 */
package com.melvirex.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.melvirex.products.se.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Starts the manifest's launcher activity, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsVersionAndCopiesDatabase() throws Exception {
		// The package is the application id, so the query resolves only this app's launcher;
		// get(0) throws if the manifest declares none.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.melvirex.products.se");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<Start> activity = (Class<Start>) Class.forName(launcher.activityInfo.name);
		Start start = Robolectric.buildActivity(activity, launch).setup().get();

		String version = ((TextView) start.findViewById(R.id.app_version)).getText().toString();
		// Read before waiting, because the dialog counts as shown only until the copy finishes and
		// dismisses it.
		boolean loading = ShadowDialog.getShownDialogs().contains(start.dialog);
		Wait.until(() -> !start.dialog.isShowing());
		// A separate DBManager reads the file the activity installed, so the count reflects what
		// was written to disk.
		DBManager db = new DBManager(start);
		db.openDataBase();
		int sectors = db.getSectors().size();
		System.out.println("Start screen: \"" + version + "\", loading dialog shown: " + loading
				+ ", dismissed after the database copy: " + !start.dialog.isShowing() + ", sectors: " + sectors);

		assertEquals("Version 1.0", version);
		assertTrue(loading);
		assertFalse(start.dialog.isShowing());
		assertEquals(7, sectors);
	}

	/** A rotation while the database is still being set up. */
	@Test
	public void recreatingDuringSetupDismissesTheOldDialog() {
		List<Runnable> pending = new ArrayList<Runnable>();
		// Background tasks are queued in pending instead of running, which holds setup unfinished
		// while the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
		Start first = controller.get();
		controller.recreate();
		// The first instance's dialog must be dismissed by recreation, while the new instance
		// shows its own.
		assertFalse(first.dialog.isShowing());
		Start second = controller.get();
		assertTrue(second.dialog.isShowing());
		// Releasing the queued work lets setup finish, so the second instance's dialog can close.
		pending.forEach(Runnable::run);
		Wait.until(() -> !second.dialog.isShowing());
	}

	@Test
	public void olderInstalledCopyIsReplacedByTheAsset() {
		// The test pre-creates the file at the path that is later checked for DB_VERSION, standing
		// in for an earlier install.
		File path = RuntimeEnvironment.getApplication().getDatabasePath("MelvirexDatabase.sqlite");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE ZSECTOR (_id INTEGER PRIMARY KEY, ZSECTORID INTEGER, ZLANGUAGE TEXT, ZNAME TEXT)");
		old.execSQL("INSERT INTO ZSECTOR VALUES (1, 7257, 'en', 'Old')");
		// One below the current version, which must trigger the copy over this file.
		old.setVersion(DBManager.DB_VERSION - 1);
		old.close();

		Start start = Robolectric.buildActivity(Start.class).setup().get();
		Wait.until(() -> !start.dialog.isShowing());
		DBManager db = new DBManager(start);
		db.openDataBase();
		// Seven sectors rather than the single 'Old' row shows the content was replaced, not just
		// reopened.
		assertEquals(7, db.getSectors().size());
		SQLiteDatabase installed = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(DBManager.DB_VERSION, installed.getVersion());
		installed.close();
	}
}
