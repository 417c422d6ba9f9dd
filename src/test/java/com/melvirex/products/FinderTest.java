/*
 * Exercises the product finder under Robolectric against the database the start screen installs.
 * It covers the sector and group galleries, the live result count, the search that opens the
 * HelloAndroid results grid, and the DBManager and Helper queries behind them. Every test reaches
 * Finder as a user does, through openFinder, and counts are checked with Wait.until because they
 * settle only after the finder refreshes. Some tests write straight into the SQLite file to build
 * catalogue shapes the shipped data lacks.
 */
package com.melvirex.products;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.products.se.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinderTest {

	private Finder finder;

	/** The user's way in: the start screen, then its finder button. */
	@Before
	public void openFinder() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The start screen's dialog closing is what the tests take as the database being ready.
		Wait.until(() -> !start.dialog.isShowing());
		// The finder button is found by position, as the first child of the layout that holds the
		// version label.
		ViewGroup root = (ViewGroup) start.findViewById(R.id.app_version).getParent();
		root.getChildAt(0).performClick();
		Intent finderIntent = shadowOf(start).getNextStartedActivity();
		// The click must start Finder, and the test then builds that activity from the very same
		// intent.
		assertEquals(Finder.class.getName(), finderIntent.getComponent().getClassName());
		finder = Robolectric.buildActivity(Finder.class, finderIntent).setup().get();
	}

	private Gallery gallery(int id) {
		return (Gallery) finder.findViewById(id);
	}

	private String count() {
		return ((TextView) finder.findViewById(R.id.finder_text_search_go_resultscount)).getText().toString();
	}

	private void expectCount(int n) {
		// The expected text is built from the same finder_x_products format, so the wait compares
		// whole labels.
		String expected = finder.getString(R.string.finder_x_products, n);
		Wait.until(() -> expected.equals(count()));
	}

	private static List<String> names(Gallery gallery) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			names.add(((Categories) gallery.getAdapter().getItem(i)).Name);
		}
		return names;
	}

	private static int iconOf(LinearLayout child) {
		// A cell's icon is the drawable of its first child, identified by the resource it was
		// created from.
		return shadowOf(((ImageView) child.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private void select(Gallery gallery, int position) {
		gallery.setSelection(position);
		// The manual layout makes the gallery create its child views, and idling the looper runs
		// the selection callbacks, so getSelectedView and the count reflect the new position.
		gallery.layout(0, 0, 1000, 200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void sectorsInDisplayOrderWithSelectedIcon() {
		Gallery sectors = gallery(R.id.finder_sector_gallery);
		assertEquals(List.of("All products", "Food and Beverages", "Kitchens and Restaurants", "Healthcare",
				"Education and Local Authorities", "Retail and Supermarkets", "Transport"), names(sectors));
		expectCount(7);

		// Position 3 is Healthcare: its cell switches to the selected icon, while every other cell
		// keeps the plain icon for the sector id in its Sector tag.
		select(sectors, 3);
		assertEquals(R.drawable.finder_sector_healthcare_selected, iconOf((LinearLayout) sectors.getSelectedView()));
		for (int i = 0; i < sectors.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) sectors.getChildAt(i);
			if (child != sectors.getSelectedView()) {
				assertEquals(SectorAdapter.GetSectorIcon(((Sector) child.getTag()).SectorID), iconOf(child));
			}
		}
		expectCount(2);
		// A sector id that has no icon of its own gets the all-products one.
		assertEquals(R.drawable.finder_sector_all_products, SectorAdapter.GetSectorIcon(1));
		assertEquals(R.drawable.finder_sector_all_products_selected, SectorAdapter.GetSectorIconSelected(1));
	}

	/** A catalogue where Transport has a trolley group (display position 10) and Healthcare is gone. */
	@Test
	public void groupGalleryFollowsTheSectorAndFewRowsKeepTheirPositions() {
		// Edits the installed database file directly; the sector gallery was filled before this,
		// so its positions stay as they were.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(finder.getDatabasePath("MelvirexDatabase.sqlite").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues trolleys = new ContentValues();
		trolleys.put("ZGROUPID", 7876);
		trolleys.put("ZALLGROUPID", 7876);
		trolleys.put("ZNAME", "Cleaning trolleys");
		trolleys.put("ZSECTOR", 3);
		db.insert("ZGROUP", null, trolleys);
		db.delete("ZSECTOR", "ZSECTORID = ?", new String[] {"5755"});
		db.close();

		// Position 6 still names Transport; its group gallery lists All groups and then only that
		// sector's groups, including the row just inserted, so groups are read when the sector is
		// selected.
		select(gallery(R.id.finder_sector_gallery), 6);
		assertEquals(List.of("All groups", "Brushes", "Cleaning trolleys"), names(gallery(R.id.finder_group_gallery)));
		expectCount(1);

		DBManager manager = new DBManager(finder);
		manager.openDataBase();
		// A fresh DBManager sees the sector row that was deleted as gone.
		assertEquals(6, manager.getSectors().size());
	}

	@Test
	public void groupsAllFirstThenDisplayOrderAndSelectionFilters() {
		Gallery groups = gallery(R.id.finder_group_gallery);
		assertEquals(List.of("All groups", "Brushes", "Squeegees and scrapers", "Handles", "Wall brackets and buckets",
				"Shovels and scoops", "Foaming equipment and water guns", "Mops and cloths", "Mop frames and holders",
				"Dust pan sets and dusters", "Cleaning trolleys"), names(groups));
		expectCount(7);

		select(groups, 1);
		assertEquals(R.drawable.finder_group_brushes_selected, iconOf((LinearLayout) groups.getSelectedView()));
		expectCount(3);
		select(groups, 0);
		// Selecting All groups again shows the all-products selected icon and brings back the full
		// count.
		assertEquals(R.drawable.finder_sector_all_products_selected, iconOf((LinearLayout) groups.getSelectedView()));
		expectCount(7);
	}

	@Test
	public void typingRefreshesTheCount() {
		EditText input = (EditText) finder.findViewById(R.id.finder_input_search);
		// The count refreshes as the text changes, without pressing search; going by these three
		// inputs, the text is matched against names, colours and item numbers.
		input.setText("Brush ");
		expectCount(5);
		input.setText("blue");
		expectCount(3);
		input.setText("4590");
		expectCount(1);
	}

	@Test
	public void searchOpensTheResultsGridAndACellOpensTheProduct() {
		EditText input = (EditText) finder.findViewById(R.id.finder_input_search);
		input.setText("brush");
		finder.findViewById(R.id.finder_search_result).performClick();
		Intent results = shadowOf(finder).getNextStartedActivity();
		assertEquals(HelloAndroid.class.getName(), results.getComponent().getClassName());
		// The search criteria are passed as an array of text, sector id and group id.
		assertArrayEquals(new String[] {"brush", "7", "0"}, results.getStringArrayExtra("searchCriteria"));

		// Pressing Enter in the input starts the same search as the button.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent byEnter = shadowOf(finder).getNextStartedActivity();
		assertArrayEquals(new String[] {"brush", "7", "0"}, byEnter.getStringArrayExtra("searchCriteria"));

		HelloAndroid grid = Robolectric.buildActivity(HelloAndroid.class, results).setup().get();
		// On this screen the count is formatted with a space before the number.
		assertEquals(grid.getString(R.string.finder_x_products, " 5"),
				((TextView) grid.findViewById(R.id.textView3)).getText().toString());
		GridView view = (GridView) grid.findViewById(R.id.gridView1);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			numbers.add(((Product) view.getAdapter().getItem(i)).Value);
		}
		assertEquals(List.of("41042", "41043", "41044", "45904", "70629"), numbers);

		// getView is called directly with no recycled view, so it builds a fresh cell for position
		// 1, which is 41043.
		View cell = view.getAdapter().getView(1, null, view);
		assertEquals("Hand brush", ((TextView) cell.findViewById(R.id.product_item_description)).getText().toString());
		assertEquals("Stiff", ((TextView) cell.findViewById(R.id.product_item_additioneldescription)).getText().toString());
		assertEquals("270 mm", ((TextView) cell.findViewById(R.id.product_item_length)).getText().toString());
		assertEquals("41043", ((TextView) cell.findViewById(R.id.product_item_number)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.product_item_image)).getDrawable());
		// The multi-colour product gets three colour dots, while the product at position 3 (45904)
		// gets none.
		assertEquals(3, ((LinearLayout) cell.findViewById(R.id.product_item_colors)).getChildCount());
		View single = view.getAdapter().getView(3, null, view);
		assertEquals(0, ((LinearLayout) single.findViewById(R.id.product_item_colors)).getChildCount());

		// A cell click opens Item with that product's number and the sector id from the search.
		view.performItemClick(cell, 1, 0);
		Intent item = shadowOf(grid).getNextStartedActivity();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals("41043", item.getStringExtra("ItemID"));
		assertEquals("7", item.getStringExtra("ItemSectorID"));
	}

	@Test
	public void colourLookupsComeFromTheDatabase() {
		Helper helper = new Helper();
		// Colour names map to ids given as text, and ids map back to capitalised names; a name
		// that is not in the database gives null.
		assertEquals("3", helper.ColorNameToId("blue", finder));
		assertEquals("6", helper.ColorNameToId("yellow", finder));
		assertNull(helper.ColorNameToId("purple", finder));
		assertEquals("Red", helper.ColorIdToName("4", finder));
		// With true, the map is keyed by lower-case colour names.
		assertEquals(java.util.Set.of("blue", "red", "green", "white", "yellow", "black"),
				helper.colorMap(finder, true).keySet());
	}

	@Test
	public void preferredProductsSortedByNumber() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.openDataBase();
		List<String> values = new ArrayList<String>();
		for (Product p : db.getProducts()) {
			values.add(p.Value);
		}
		// Only preferred products come back, 17 of them, already in item-number order, so 41044 is
		// left out even though Item can open it.
		assertEquals(17, values.size());
		List<String> sorted = new ArrayList<String>(values);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, values);
		assertTrue(values.contains("41043") && !values.contains("41044") && !values.contains("31005"));
	}

	/** The filters that the count and the grid share: both must give the same rows. */
	@Test
	public void filtersGiveTheSameRowsToCountAndList() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Each case is text, sector id, group id and expected count; an empty text or group means
		// no such filter, and a group of 0 or "All groups" both mean every group.
		String[][] cases = {
			{"", "7", "0", "7"},         // preferred rows of a sector, all groups
			{"", "7", "All groups", "7"},
			{"", "", "", "17"},          // no sector: every preferred row
			{"", "2", "5990", "1"},      // a group of a sector
			{"hand", "2", "", "4"},      // name, not only preferred rows
			{"o'brien", "7", "", "0"},   // a quote stays inside the literal
			{"white", "7", "", "2"},     // colour
			{"white", "1", "5990", "1"},
		};
		for (String[] c : cases) {
			db.openDataBase();
			int count = db.getProductsCount(c[0], c[1], c[2]);
			db.openDataBase();
			// The joined case is the failure message, so a mismatch names the case that failed;
			// the grid query must then return as many rows as the count.
			assertEquals(String.join("|", c), Integer.parseInt(c[3]), count);
			assertEquals(count, db.getProducts(new String[] {c[0], c[1], c[2]}).size());
		}
	}
}
