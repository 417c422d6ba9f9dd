/*
 * Checks the product screen Item under Robolectric and provides helpers that FavoritesTest also
 * uses. open builds Item from the same extras a results cell sends, text reads a label, and
 * withText searches the view tree depth first for a view showing the given text. The tests cover
 * the variant page and switching by colour badge, a plain product hiding what it lacks, the
 * fullscreen image dialog, an unknown id, the back control, and how Product and ProductFactory
 * parse their encoded text columns.
 */
package com.melvirex.products;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvirex.products.se.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

	/** Item as a results cell starts it, after the start screen has installed the database. */
	static Item open(String itemId, String sectorId) {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		Wait.until(() -> !start.dialog.isShowing());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Item.class)
				.putExtra("ItemID", itemId).putExtra("ItemSectorID", sectorId);
		return Robolectric.buildActivity(Item.class, intent).setup().get();
	}

	static String text(Item item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first match in depth-first, child-order search, or null when nothing matches;
	 * only TextView and its subclasses, such as Button, can match.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shown(Item item, int id) {
		return item.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void variantPageShowsItsDataAndBadgesSwitchVariant() {
		Item item = open("41043", "7");
		assertEquals("Hand brush", text(item, R.id.product_top_headline));
		assertEquals("Stiff", text(item, R.id.product_top_headline_sub));
		assertEquals("41043", text(item, R.id.product_itemnumber));
		assertEquals("Hand brush with \"stiff\" bristles for floors and tables.", text(item, R.id.product_description));
		assertTrue(shown(item, R.id.item_approval_fda) && shown(item, R.id.item_approval_gf));
		assertFalse(shown(item, R.id.item_approval_swan) || shown(item, R.id.item_approval_recycling)
				|| shown(item, R.id.item_approval_fivehundred));
		TableLayout properties = (TableLayout) item.findViewById(R.id.item_properties);
		assertEquals(2, properties.getChildCount());
		// The row is found by its label text, and the value is read from the row's second cell.
		TableRow row = (TableRow) withText(properties, "Weight").getParent();
		assertEquals("150 g", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals(3, ((ViewPager) item.findViewById(R.id.imagepager)).getAdapter().getCount());

		LinearLayout badges = (LinearLayout) item.findViewById(R.id.product_colors);
		assertEquals(3, badges.getChildCount());
		// Badge 1's icon is the medium red one, checked by the resource its drawable came from.
		assertEquals(R.drawable.color_icon_m_4_red,
				shadowOf(((ImageView) badges.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// Changes a flag of 41044 in the installed file before the switch, so the asserts below
		// show that the switched page reads that variant's current row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(item.getDatabasePath("MelvirexDatabase.sqlite").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues noGlass = new ContentValues();
		noGlass.put("ZGLASS", 0);
		db.update("ZPRODUCTATTRIBUTES", noGlass, "ZVALUE = ?", new String[] {"41044"});
		db.close();
		// A badge click reloads the screen for the related variant, 41044, with its own image
		// count, while the badge strip keeps its three entries.
		badges.getChildAt(1).performClick();
		assertEquals("41044", text(item, R.id.product_itemnumber));
		assertTrue(shown(item, R.id.item_approval_fda));
		assertFalse(shown(item, R.id.item_approval_gf));
		assertEquals(1, ((ViewPager) item.findViewById(R.id.imagepager)).getAdapter().getCount());
		assertEquals(3, badges.getChildCount());
	}

	@Test
	public void plainProductHidesWhatItLacks() {
		// A product without a sub-headline or colours has both sections set to GONE instead of
		// showing them empty.
		Item item = open("29593", "2");
		assertEquals("Aluminium handle", text(item, R.id.product_top_headline));
		assertEquals(View.GONE, item.findViewById(R.id.product_top_headline_sub).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.product_colors_layout).getVisibility());
		assertTrue(shown(item, R.id.item_approval_recycling) && shown(item, R.id.item_approval_fivehundred));
		assertFalse(shown(item, R.id.item_approval_fda));
		TableRow row = (TableRow) withText(item.findViewById(R.id.item_properties), "Length").getParent();
		assertEquals("1500 mm", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals(2, ((TableLayout) item.findViewById(R.id.item_properties)).getChildCount());

		// The sub-headline can also show a length, as it does for 70125.
		Item varying = open("70125", "1");
		assertEquals("600 mm", text(varying, R.id.product_top_headline_sub));
	}

	@Test
	public void pageClickOpensFullscreenImageAndCloseOrBackDismissesIt() {
		Item item = open("41043", "7");
		ViewPager pager = (ViewPager) item.findViewById(R.id.imagepager);
		// A page click shows the dialog with the page's drawable; Close and the Back key each
		// dismiss it, and a later page click shows the same dialog again.
		pager.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(((ImageView) dialog.findViewById(R.id.image_fullscreen)).getDrawable());
		dialog.findViewById(R.id.btnIvClose).performClick();
		assertFalse(dialog.isShowing());

		pager.getChildAt(0).performClick();
		assertTrue(dialog.isShowing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unknownProductGivesToast() {
		Item item = open("99999", "7");
		assertEquals(item.getString(R.string.no_product_found_for_id, "99999"), ShadowToast.getTextOfLatestToast());
		// A lookup that finds no row returns the shared EmptyProduct instance, so the assert
		// compares by identity.
		assertSame(ProductFactory.EmptyProduct, new DBManager(item).getProduct("41043", "3"));
	}

	@Test
	public void backFinishesTheItemScreen() {
		Item item = open("41043", "7");
		withText(item.getWindow().getDecorView(), "Back").performClick();
		assertTrue(item.isFinishing());
	}

	/** How Product and ProductFactory read the database's text columns. */
	@Test
	public void productParsesDetailsColoursAndImages() {
		// Colours are comma-separated ids, properties are ::-separated entries built with // and
		// ||, and images are ||-separated names; the trailing - entry is not counted, which leaves
		// two properties.
		Product p = new Product(1, "Brush", "d", "123-4", "3,4,10", "GrossDepth//Length||270||mm::Weight//Weight||150||g::-",
				"", "", "Red", "", "", "", "Variant", false, false, false, false, false, "123-a||123-b");
		assertArrayEquals(new int[] {3, 4, 10}, p.Colors);
		assertEquals("270 mm", p.GetPropertyPhysicalLength());
		assertArrayEquals(new String[] {"Weight", "", "150", "", "g"}, p.GetProperty("Weight"));
		assertEquals(2, p.Properties.size());
		assertArrayEquals(new String[] {"123-a", "123-b"}, p.Images);
		assertTrue(p.HasMultipleColors());
		// The related id keeps the part before the dash and puts the colour id after it: 123-4
		// with colour 3 gives 123-3.
		assertEquals("123-3", p.getRelatedProductId(3));
		assertEquals(4, p.Color());
		// Image names add a leading p and turn the dash into an underscore: 123-4 gives p123_4,
		// and with colour 9 it gives p123_9.
		assertEquals("p123_4", p.ImageNameNotColorSpecific());
		assertEquals("p123_9", ProductFactory.GetAndroidImageName(p, 9));
		// GetColorIcon takes an index into Colors, so index 2 picks colour 10.
		assertEquals(R.drawable.color_icon_s_10_grey, p.GetColorIcon(2, ProductFactory.ColorIconSize.SMALL));
		assertEquals(R.drawable.color_icon_m_3_lightblue, ProductFactory.GetColorIconFromCode(42, ProductFactory.ColorIconSize.MEDIUM));

		Product plain = new Product(2, "Handle", "d", "29593", "", "none", "", "", "Blue", "", "", "", "Variant",
				false, false, false, false, false, "single");
		// An empty colour field gives an empty array, and a details field of none gives no length.
		assertEquals(0, plain.Colors.length);
		assertFalse(plain.HasMultipleColors());
		assertEquals("", plain.GetPropertyPhysicalLength());
		assertArrayEquals(new String[] {"single"}, plain.Images);
	}
}
