/*
 * Drives the favourites panel of the Item screen under Robolectric as a user would: opening
 * products, pressing the add text, paging between lists, renaming, removing, clearing and
 * exporting. Each test starts from a reset FavoriteLists cache, and newListsPagingAndRestart
 * resets it again partway through to check that saved lists come back. The helpers read state off
 * the ViewAnimator, where each page's tag is its Favorite and the third cell of each table row
 * holds the item number. The PDF test routes HTTP through a local MailService that appends each
 * mail it receives to an outbox file.
 */
package com.melvirex.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melvirex.products.se.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mailservice.MailService;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** A new process: FavoriteLists keeps its lists in static fields, read again from the files. */
	@Before
	public void restartApp() throws Exception {
		// Only these two static fields are reset; setAccessible lets the write go through whatever
		// their access modifier is.
		for (String name : new String[] {"_all", "_activeListId"}) {
			Field field = FavoriteLists.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private static ViewAnimator pages(Item item) {
		return (ViewAnimator) item.findViewById(R.id.viewAnimator_lists);
	}

	/** The numbers on the shown page, in table order. */
	private static List<String> shownNumbers(Item item) {
		// Reads only the currently displayed page, so callers must page with prev or next before
		// they can see another list.
		TableLayout table = (TableLayout) pages(item).getCurrentView().findViewById(R.id.favorites_list);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Only TableRow children are counted; any other child of the table is skipped.
			if (table.getChildAt(i) instanceof TableRow) {
				// Cell 2 of a row holds the item number, while cell 0 is the remove control used
				// in edit mode.
				numbers.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(2)).getText().toString());
			}
		}
		return numbers;
	}

	private static String shownName(Item item) {
		return ((TextView) pages(item).getCurrentView().findViewById(R.id.txt_list_name)).getText().toString();
	}

	private static void add(Item item) {
		// The button is found by its visible text, so this helper depends on the English string.
		ItemTest.withText(item.getWindow().getDecorView(), "Add to favourites").performClick();
	}

	private static void click(Item item, int id) {
		item.findViewById(id).performClick();
	}

	@Test
	public void addThenAddAgain() {
		Item item = ItemTest.open("41043", "7");
		add(item);
		assertEquals(item.getString(R.string.wasAddedToFavorites, "Hand brush"), ShadowToast.getTextOfLatestToast());
		// A second add of the same product is refused: the list still holds one entry, both on
		// screen and in the active list.
		add(item);
		assertEquals(item.getString(R.string.isAlreadyAdded, "Hand brush"), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("41043"), shownNumbers(item));
		assertEquals(1, FavoriteLists.GetActiveList().Load().size());
	}

	@Test
	public void newListsPagingAndRestart() throws Exception {
		Item item = ItemTest.open("41043", "7");
		add(item);
		// A newly opened Item screen keeps the same active list, so both products go into it.
		item = ItemTest.open("70125", "7");
		add(item);
		assertEquals(List.of("41043", "70125"), shownNumbers(item));
		assertEquals(View.INVISIBLE, item.findViewById(R.id.btn_favorites_prev).getVisibility());

		// The new list is appended and shown at once as index 1 under the default list_name, and
		// the next add goes into it.
		click(item, R.id.btn_favorites_new);
		assertEquals(2, pages(item).getChildCount());
		assertEquals(1, pages(item).getDisplayedChild());
		assertEquals(item.getString(R.string.list_name), shownName(item));
		assertEquals(View.VISIBLE, item.findViewById(R.id.btn_favorites_prev).getVisibility());
		assertEquals(View.INVISIBLE, item.findViewById(R.id.btn_favorites_next).getVisibility());
		add(item);
		assertEquals(List.of("70125"), shownNumbers(item));

		click(item, R.id.btn_favorites_prev);
		assertEquals(List.of("41043", "70125"), shownNumbers(item));
		// Paging back also changes the active list: the shown page's tag must be the very Favorite
		// that FavoriteLists reports.
		assertSame(pages(item).getCurrentView().getTag(), FavoriteLists.GetActiveList());
		assertEquals(View.VISIBLE, item.findViewById(R.id.btn_favorites_next).getVisibility());
		click(item, R.id.btn_favorites_next);
		assertEquals(List.of("70125"), shownNumbers(item));

		// Resets the cache again, as a fresh process would, so the reopened screen has to rebuild
		// both lists from their files.
		restartApp();
		Item restarted = ItemTest.open("29593", "7");
		ViewAnimator lists = pages(restarted);
		assertEquals(2, lists.getChildCount());
		List<Integer> sizes = new ArrayList<Integer>();
		for (int i = 0; i < lists.getChildCount(); i++) {
			sizes.add(((Favorite) lists.getChildAt(i).getTag()).Load().size());
		}
		// The check ignores which page holds which list; it only needs one list of size 1 and one
		// of size 2.
		assertTrue(sizes.contains(1) && sizes.contains(2));
	}

	@Test
	public void renameAndRemoveInEditMode() {
		Item item = ItemTest.open("41043", "7");
		add(item);
		item = ItemTest.open("56116", "7");
		add(item);
		SlidingDrawer drawer = (SlidingDrawer) item.findViewById(R.id.drawer);
		// Opening the drawer is what makes the edit and clear controls visible, and closing it at
		// the end hides edit again.
		drawer.open();
		assertEquals(View.VISIBLE, item.findViewById(R.id.relativeLayoutEdit).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.relativeLayoutClear).getVisibility());

		TextView editText = (TextView) item.findViewById(R.id.btn_favorites_options_edit_Text);
		click(item, R.id.btn_favorites_new);
		// In edit mode the edit button reads OK, and the shown page's name field appears,
		// prefilled with the current name.
		click(item, R.id.relativeLayoutEdit);
		assertEquals(item.getString(R.string.ok), editText.getText().toString());
		EditText name = (EditText) pages(item).getCurrentView().findViewById(R.id.txt_list_name_edit);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(item.getString(R.string.list_name), name.getText().toString());
		name.setText("Garage");
		// Done on the keyboard commits the rename to both the label and the active Favorite, hides
		// the field and leaves edit mode.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Garage", shownName(item));
		assertEquals("Garage", FavoriteLists.GetActiveList().Name());
		assertEquals(View.GONE, name.getVisibility());
		assertEquals(item.getString(R.string.edit), editText.getText().toString());

		click(item, R.id.btn_favorites_prev);
		click(item, R.id.relativeLayoutEdit);
		TableLayout table = (TableLayout) pages(item).getCurrentView().findViewById(R.id.favorites_list);
		// Child 0 of the first row is its remove control, visible only in edit mode; clicking it
		// drops 41043 and leaves 56116.
		View remove = ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		assertEquals(List.of("56116"), shownNumbers(item));
		assertEquals(1, FavoriteLists.GetActiveList().Load().size());

		drawer.close();
		assertEquals(View.GONE, item.findViewById(R.id.relativeLayoutEdit).getVisibility());
	}

	/**
	 * Idling the main looper lets whatever the click queued there run before the caller asserts.
	 */
	private static void confirmClear(Item item, int button) {
		((SlidingDrawer) item.findViewById(R.id.drawer)).open();
		click(item, R.id.relativeLayoutClear);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clearWithOkAndCancel() {
		Item item = ItemTest.open("41043", "7");
		add(item);
		click(item, R.id.btn_favorites_new);
		add(item);
		Favorite second = FavoriteLists.GetActiveList();

		// Cancel leaves both lists in place and keeps the second list active.
		confirmClear(item, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, pages(item).getChildCount());
		assertSame(second, FavoriteLists.GetActiveList());

		// OK on the second list removes its page and deletes its file, and the first list becomes
		// both shown and active.
		confirmClear(item, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, pages(item).getChildCount());
		assertFalse(new File(item.getFilesDir(), second.FileName()).exists());
		assertSame(pages(item).getCurrentView().getTag(), FavoriteLists.GetActiveList());
		assertEquals(List.of("41043"), shownNumbers(item));

		Favorite last = FavoriteLists.GetActiveList();
		// Clearing the only list does not leave zero pages: a new, empty Favorite takes its place,
		// so exactly one list remains.
		confirmClear(item, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, pages(item).getChildCount());
		assertTrue(pages(item).getCurrentView().getTag() != last);
		assertSame(pages(item).getCurrentView().getTag(), FavoriteLists.GetActiveList());
		assertEquals(List.of(), shownNumbers(item));
		assertEquals(1, FavoriteLists.GetAll().size());

		// Clearing the first of three lists shows the second, which becomes the active list.
		click(item, R.id.btn_favorites_new);
		Favorite middle = FavoriteLists.GetActiveList();
		click(item, R.id.btn_favorites_new);
		// Two prev clicks go from the third list back to the first, which is the one cleared.
		click(item, R.id.btn_favorites_prev);
		click(item, R.id.btn_favorites_prev);
		confirmClear(item, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, pages(item).getChildCount());
		assertEquals(0, pages(item).getDisplayedChild());
		assertSame(middle, pages(item).getCurrentView().getTag());
		assertSame(middle, FavoriteLists.GetActiveList());
		assertEquals(View.VISIBLE, pages(item).getCurrentView().getVisibility());
		// With the first page shown again, prev is hidden and next is visible.
		assertEquals(View.INVISIBLE, item.findViewById(R.id.btn_favorites_prev).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.btn_favorites_next).getVisibility());
	}

	/** An export of a list never given an item, then of the same list with two products. */
	private static Item exportTwo(int exportButton, String first, String second) {
		Item item = ItemTest.open(first, "7");
		click(item, exportButton);
		// An empty list is not exported; the user gets a toast instead.
		assertEquals(item.getString(R.string.no_items_has_been_added_yet), ShadowToast.getTextOfLatestToast());
		add(item);
		item = ItemTest.open(second, "7");
		add(item);
		click(item, exportButton);
		return item;
	}

	@Test
	public void csvExportSendsTheShownList() throws Exception {
		Item item = exportTwo(R.id.btn_favorites_export_csv, "41043", "45904");
		// The export starts a chooser that wraps an ACTION_SEND, whose stream extra points at the
		// written CSV file.
		Intent chooser = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		String csv = new String(Files.readAllBytes(new File(stream.getPath()).toPath()), StandardCharsets.UTF_8);
		// Expected layout: a byte order mark, a header row, semicolons between fields, every field
		// in double quotes with inner quotes doubled, and a newline after each row, the last
		// included.
		assertEquals("\uFEFF\"Item number\";\"Name\";\"Description\";\"Colour\"\n"
				+ "\"41043\";\"Hand brush\";\"Hand brush with \"\"stiff\"\" bristles for floors and tables.\";\"Blue\"\n"
				+ "\"45904\";\"Dish brush\";\"Dish brush for pots and pans.\";\"Red\"\n", csv);

		// Storage that cannot be written: no file, so no chooser, and the user is told.
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage").resolve("missing"));
		click(item, R.id.btn_favorites_export_csv);
		assertEquals(item.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(item).getNextStartedActivity());

		// Enters edit mode and removes the first row twice to empty the list, fetching the table
		// again on each pass.
		click(item, R.id.relativeLayoutEdit);
		for (int i = 0; i < 2; i++) {
			TableLayout table = (TableLayout) pages(item).getCurrentView().findViewById(R.id.favorites_list);
			((TableRow) table.getChildAt(0)).getChildAt(0).performClick();
		}
		// Leaves edit mode and exports again; the empty-list toast wins even though storage is
		// still missing, so the empty check comes before any file is written.
		click(item, R.id.relativeLayoutEdit);
		click(item, R.id.btn_favorites_export_csv);
		assertEquals(item.getString(R.string.no_items_has_been_added_yet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(item).getNextStartedActivity());
	}

	/** Types the address into the shown e-mail prompt and presses OK. */
	private static void sendPromptTo(String address) {
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(address);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pdfExportReachesTheMailService() throws Exception {
		// The mail service appends each mail it receives to this file as one line, which the test
		// reads back.
		Path outbox = Files.createTempFile("outbox", ".txt");
		// Port 0 lets the server take any free port; the proxy properties then send the app's
		// plain HTTP requests to it instead of the network.
		HttpServer service = MailService.start(0, outbox);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
		try {
			Item item = exportTwo(R.id.btn_favorites_export_pdf, "41043", "70125");
			sendPromptTo("anna@example.com");
			String sent = item.getString(R.string.email_sent);
			// The send finishes asynchronously, so the test polls the latest toast instead of
			// asserting at once.
			Wait.until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));

			List<String> mails = Files.readAllLines(outbox);
			assertEquals(1, mails.size());
			// One tab-separated line per mail; the product numbers are each followed by a |, the
			// last one included, and the language is en.
			assertEquals("to=anna@example.com\tsubject=" + item.getString(R.string.favoriteEmailSubject)
					+ "\tproducts=41043|70125|\tlang=en\tmsg=" + item.getString(R.string.emailMsgText), mails.get(0));

			// The service can't be reached: the user is told the mail was not sent.
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			closed.close();
			click(item, R.id.btn_favorites_export_pdf);
			sendPromptTo("anna@example.com");
			String notSent = item.getString(R.string.email_not_sent);
			Wait.until(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));
			// The outbox still holds only the first mail.
			assertEquals(1, Files.readAllLines(outbox).size());
		} finally {
			// Proxy properties are JVM-wide, so they are cleared in finally, even when the test
			// fails, before other tests run.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			service.stop(0);
		}
	}
}
