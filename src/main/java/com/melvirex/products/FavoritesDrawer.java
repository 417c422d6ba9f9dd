/*
 * Shows favourites lists inside a sliding drawer, one page per list in a ViewAnimator, with
 * paging, new-list, rename and remove-item edit mode, clearing of the active list, and export as a
 * mailed CSV file or as a PDF built by a SOAP service. Each page is a ScrollView tagged with its
 * Favorite, and the drawer registers itself as Observer of every Favorite it shows, so update()
 * can rebuild the table of the active list. The paging and clear handlers set FavoriteLists'
 * active list to the Favorite of the page they leave displayed, and the row remove icons and the
 * export actions act on that active list. _editableMode and removeItemIcons are shared between the
 * edit button, the rows built by buildTableRow and toggleViewEditMode.
 */
package com.melvirex.products;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.melvirex.products.se.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FavoritesDrawer extends LinearLayout implements Observer {

	/**
	 * Endpoint and operation identifiers, read only by SendPdfMailTask when it builds and sends
	 * its request.
	 */
	private static String SOAP_ACTION = "http://tempuri.org/CreateAndSendPDFToMail";
	private static String NAMESPACE = "http://tempuri.org/";
	private static String METHOD_NAME = "CreateAndSendPDFToMail";
	private static String URL = "http://www.products-service.example/WebServices/ExtranetService.asmx?WSDL";
	
	private ViewAnimator viewAnimator;
	private Button btnNewList;
	private Button btnNext;
	private Button btnPrev;
	private TextView btnEditModeText;
	/**
	 * True while edit mode is on; only the edit button's listener flips it, and buildTableRow
	 * reads it so rows built during editing show their remove icon.
	 */
	private boolean _editableMode = false;
	/**
	 * Collects the remove icon of each row buildTableRow creates, on any page, so the edit button
	 * can show or hide them together.
	 */
	private List<ImageView> removeItemIcons = new ArrayList<ImageView>();
	private LinearLayout btnsExportOptions;
	private RelativeLayout btnEditMode;
	private RelativeLayout clearProducts;
	/**
	 * The context given to the constructor; used for dialogs, toasts, strings and starting the
	 * mail chooser, while pages and rows are inflated with AppState's application context.
	 */
	private Context _mContext;

	/**
	 * setupView must run before hookupButtons, because the export buttons only exist once the
	 * layout has been inflated into this view.
	 */
	public FavoritesDrawer(Context context) {
		super(context);
		_mContext = context;
		setupView(context);
		hookupButtons(context);
	}

	public FavoritesDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		_mContext = context;
		setupView(context);
		hookupButtons(context);
	}

	private void setupView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.favoritesslidingdrawer, this);

		clearProducts = (RelativeLayout) findViewById(R.id.relativeLayoutClear);
		btnNewList = (Button) findViewById(R.id.btn_favorites_new);
		btnPrev = (Button) findViewById(R.id.btn_favorites_prev);
		btnNext = (Button) findViewById(R.id.btn_favorites_next);
		viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator_lists);
		btnEditModeText = (TextView) findViewById(R.id.btn_favorites_options_edit_Text);
		btnsExportOptions = (LinearLayout) findViewById(R.id.btns_export_options);

		// Runs after viewAnimator and the paging buttons are found, since it fills the animator
		// and calls updatePaginationButtons.
		setupListViews();

		// The drawer's parent is dimmed with translucent black while the drawer is open and made
		// transparent again when it closes.
		final SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.drawer);
		final View parentView = (View) drawer.getParent();

		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				parentView.setBackgroundColor(0xaa000000);
				// The edit and clear controls are only shown while the drawer is open.
				RelativeLayout btnEditMode = (RelativeLayout) findViewById(R.id.relativeLayoutEdit);
				btnEditMode.setVisibility(View.VISIBLE);
				clearProducts.setVisibility(View.VISIBLE);
			}
		});

		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				parentView.setBackgroundColor(Color.TRANSPARENT);
				RelativeLayout btnEditMode = (RelativeLayout) findViewById(R.id.relativeLayoutEdit);
				btnEditMode.setVisibility(View.GONE);
				clearProducts.setVisibility(View.GONE);
			}
		});

		// Set up logic for edit button
		setupEditModeButton();

		// Set up logic for clearProducts button
		setupClearProductsButton(drawer);

		// Set top buttons
		btnPrev.setOnClickListener(new View.OnClickListener() {

					// Slides the previous page in from the left and makes its Favorite the active
					// list; in edit mode toggleViewEditMode reapplies the edit layout to all
					// pages, and the later updatePaginationButtons call then sets prev and next
					// from the new position.
					public void onClick(View v) {
						viewAnimator.setInAnimation(AnimationUtils.loadAnimation(
										AppState.getAppContext(),
										R.anim.slide_in_left));
						viewAnimator.showPrevious();
						Favorite favorite = getFavoriteByView(viewAnimator
								.getCurrentView());
						Helper.Log("FD", "Setting new view (previous): "
								+ favorite.FileName());
						FavoriteLists.setActiveList(favorite);
						if (_editableMode) {
							toggleViewEditMode();
						}
						updatePaginationButtons();
					}
				});
		btnNext.setOnClickListener(new View.OnClickListener() {

			// Same steps as the previous button, sliding in from the right.
			public void onClick(View v) {
				viewAnimator.setInAnimation(AnimationUtils.loadAnimation(AppState
						.getAppContext(), R.anim.slide_in_right));
				viewAnimator.showNext();
				Favorite favorite = getFavoriteByView(viewAnimator
						.getCurrentView());
				Helper.Log("FD", "Setting new view (next): "
						+ favorite.FileName());
				FavoriteLists.setActiveList(favorite);
				if (_editableMode) {
					toggleViewEditMode();
				}
				updatePaginationButtons();
			}
		});
		btnNewList.setOnClickListener(new View.OnClickListener() {
			// createAnimatorView appends the new page as the last child, so with three pages the
			// new one is at index 3, which getChildCount() - 1 selects.
			public void onClick(View arg0) {
				Favorite newList = FavoriteLists.CreateNewList();
				createAnimatorView(newList);
				viewAnimator.setInAnimation(AnimationUtils.loadAnimation(
						AppState.getAppContext(), R.anim.slide_in_right));
				viewAnimator.setDisplayedChild(viewAnimator.getChildCount() - 1);
				updatePaginationButtons();
			}
		});

	}

	/**
	 * Pages are added in GetAll order, so page index i holds the i-th list; showView is the index
	 * of the list that is the active one by identity, and stays 0 when none matches. With lists A,
	 * B, C and B active, page 1 is shown.
	 */
	private void setupListViews() {
		int index = 0;
		int showView = 0;
		for (Favorite fav : FavoriteLists.GetAll()) {
			createAnimatorView(fav);
			if (FavoriteLists.GetActiveList() == fav) {
				showView = index;
			}
			index ++;
		}
		Helper.Log("FD", "Setting view index: " + showView);
		viewAnimator.setDisplayedChild(showView);
		updatePaginationButtons();
	}
	
	/**
	 * Tagging the page with its Favorite is what getFavoriteByView and getChildById rely on; the
	 * page is appended as the last child, observed, filled, and its rename field starts with the
	 * list name and hooks the Done key.
	 */
	private View createAnimatorView(Favorite fav){
		LayoutInflater inflater = (LayoutInflater) AppState.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView layout = (ScrollView) inflater.inflate(
				R.layout.favorites_list, null, false);
		layout.setTag(fav);
		viewAnimator.addView(layout);
		fav.addObserver(this);
		loadFavoritesList(layout, fav);

		final EditText viewListNameEdit = (EditText) layout.findViewById(R.id.txt_list_name_edit);
		viewListNameEdit.setText(fav.Name());
		viewListNameEdit.setOnEditorActionListener(detectEnterPress);
		return layout;
	}

	/**
	 * Prev is hidden on the first page and next on the last, so a single page hides both; with
	 * three pages and page 2 shown, prev is visible and next hidden. INVISIBLE keeps their space
	 * in the layout.
	 */
	private void updatePaginationButtons() {
		if (viewAnimator.getDisplayedChild() == 0) {
			btnPrev.setVisibility(View.INVISIBLE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}

		if (viewAnimator.getDisplayedChild() >= (viewAnimator.getChildCount() - 1)) {
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void setupEditModeButton() {
		btnEditMode = (RelativeLayout) findViewById(R.id.relativeLayoutEdit);
		btnEditMode.setTag("click_intercepted");
		btnEditMode.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The label reads OK while editing; leaving edit mode runs toggleViewEditMode with
				// the flag already false, which stores the edited name of the displayed page.
				_editableMode = !_editableMode;
				btnEditModeText.setText(_editableMode ? R.string.ok
						: R.string.edit);
				if (removeItemIcons.size() > 0) {
					for (ImageView removeIcon : removeItemIcons) {
						if (_editableMode) {
							removeIcon.setVisibility(View.VISIBLE);
						} else {
							removeIcon.setVisibility(View.GONE);
						}
					}
				}
				toggleViewEditMode();
			}
		});
	}

	/**
	 * After confirmation the active list's page and the list itself are removed, then a remaining
	 * page or a freshly created list becomes active.
	 */
	private void setupClearProductsButton(final SlidingDrawer drawer) {
		clearProducts.setTag("click_intercepted");
		clearProducts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder confirmRemove = new AlertDialog.Builder(_mContext);
				confirmRemove
						.setMessage(R.string.are_you_sure_you_wish_to_clear_your_favoriteslist_)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {										
										// Both are captured before paging, because the next or
										// previous click below changes the active list.
										View removedView = getChildById(FavoriteLists.GetActiveList());
										Favorite removedFavorite = getFavoriteByView(removedView);
										
										if(removedView != null){										
											Helper.Log("FD-clear", "Removing view (from filename " + FavoriteLists.GetActiveList().FileName() + "). Current count is " + viewAnimator.getChildCount());							
											// Not last item in list: move to a neighbouring list first
											if(viewAnimator.getChildCount() > 1){
												// From the first page the neighbour is the next one,
												// otherwise the previous one.
												if(viewAnimator.getDisplayedChild() == 0){
													btnNext.performClick();
												}else{
													btnPrev.performClick();	
												}
											}else{
												// With only one page left the drawer closes; the
												// removal below then leaves no pages, and a new
												// empty list is created further down.
												drawer.close();
											}
											
											// Removing a page before the shown one shifts the shown
											// page down one index, so the animator follows it.
											int removedIndex = viewAnimator.indexOfChild(removedView);
											viewAnimator.removeView(removedView);
											// With pages A, B, C showing A, the next click shows B
											// at index 1; removing A at index 0 leaves B, C with
											// index 1 pointing at C, so it is lowered to 0.
											// Showing B, the previous click shows A at 0 and
											// removing B at 1 needs no change.
											if (removedIndex < viewAnimator.getDisplayedChild()) {
												viewAnimator.setDisplayedChild(viewAnimator.getDisplayedChild() - 1);
											}
											updatePaginationButtons();
											Helper.Log("FD-clear", "Removed view. Now count is " + viewAnimator.getChildCount());							
										}
										
										// Make sure list is removed from "tracking".
										FavoriteLists
												.RemoveActiveList(removedFavorite);
										
										// Create a new list when the last one was removed,
										// otherwise use the displayed list as the active one.
										Favorite newActiveFavorite;
										if(viewAnimator.getChildCount() == 0){
											Helper.Log("FD-clear", "Last item was removed. Creating new list in view.");
											newActiveFavorite = FavoriteLists
													.CreateNewList();
											// The new page is then the only child, at index 0.
											createAnimatorView(newActiveFavorite);
										}else{
											// Otherwise the page left displayed by the paging step
											// supplies the new active list.
											View newActiveList = viewAnimator.getChildAt(viewAnimator.getDisplayedChild());
											newActiveFavorite = getFavoriteByView(newActiveList);
											Helper.Log("FD-clear", "New active list is " + newActiveFavorite.FileName());											
										}																				
										FavoriteLists.setActiveList(newActiveFavorite);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Cancelling only closes the dialog; no page or list is
										// removed.
										dialog.cancel();
									}
								});
				AlertDialog alert = confirmRemove.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Applies the current value of _editableMode to every page rather than flipping it: edit mode
	 * shows the rename field and hides the name label and the clear, new-list, paging and export
	 * controls, and normal mode reverses this. The shared controls are set once per page with the
	 * same result each time.
	 */
	private void toggleViewEditMode(){		
		for (int i = viewAnimator.getChildCount() - 1; i >= 0; i--) {
			View childView = viewAnimator.getChildAt(i);
			View viewListName = childView.findViewById(R.id.txt_list_name);
			EditText viewListNameEdit = (EditText) childView.findViewById(R.id.txt_list_name_edit);
			Helper.Log("FD-tdm", "List name text " + ((TextView) viewListName).getText().toString() + ", _editableMode: " + _editableMode);
			if (_editableMode) {
				viewListName.setVisibility(View.GONE);
				viewListNameEdit.setVisibility(View.VISIBLE);
				clearProducts.setVisibility(View.INVISIBLE);
				btnNewList.setVisibility(View.INVISIBLE);
				btnPrev.setVisibility(View.INVISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
				btnsExportOptions.setVisibility(View.GONE);
			} else {		
				viewListName.setVisibility(View.VISIBLE);
				viewListNameEdit.setVisibility(View.GONE);
				clearProducts.setVisibility(View.VISIBLE);
				btnNewList.setVisibility(View.VISIBLE);
				updatePaginationButtons();
				btnsExportOptions.setVisibility(View.VISIBLE);

				// Only the displayed page passes its rename text to SetListName, so text typed
				// into another page's field is not stored.
				Favorite iFavorite = getFavoriteByView(childView);
				if(getFavoriteByView(viewAnimator.getCurrentView()) == iFavorite)
					iFavorite.SetListName(viewListNameEdit.getText().toString());
			}
		}
	}	

	/**
	 * Meant for page views, whose tag createAnimatorView sets to a Favorite; table rows carry a
	 * Product tag instead.
	 */
	protected Favorite getFavoriteByView(View v) {
		return (Favorite) v.getTag();
	}
	
	/**
	 * Scans the pages from last to first, comparing tags by identity and skipping untagged
	 * children; returns null when no page shows fav, which the clear handler and update() check.
	 */
	protected View getChildById(Favorite fav) {
		for (int i = viewAnimator.getChildCount() - 1; i >= 0; i--) {
			View child = viewAnimator.getChildAt(i);
			
			if(child.getTag() != null)
			{
				if(getFavoriteByView(child) == fav) return child;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the table from scratch on each call, so calling it again after a change shows the
	 * list as Load returns it. A null or empty list leaves the table empty with only the name
	 * label set.
	 */
	private void loadFavoritesList(View listView, Favorite list) { 
		TableLayout table = (TableLayout) listView.findViewById(R.id.favorites_list);
		//clear the list
		table.removeAllViews();
		//make columns flexible
		table.setColumnShrinkable(4, true);
		// Column indexes follow buildTableRow's cell order, remove, color, value, length, name, so
		// the value and remove columns stretch and the name column shrinks.
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(2, true);

		List<Product> favoriteList = list.Load();
		
		//set list name
		((TextView)listView.findViewById(R.id.txt_list_name)).setText(list.Name());

		if (favoriteList != null && favoriteList.size() > 0) {
			for (Product product : favoriteList) {
				TableRow tr = buildTableRow(product, AppState.getAppContext());
				// Each row is followed by a translucent black strip at least one pixel high that
				// separates it from the next.
				View separator = new View(AppState.getAppContext());
				separator.setBackgroundColor(0xaa000000);
				separator.getBackground().setAlpha(80);
				separator.setMinimumHeight(1);
				table.addView(tr);
				table.addView(separator);
			}
		}
	}

	/**
	 * Hook up click listeners for the export buttons
	 */
	private void hookupButtons(final Context context) {
		findViewById(R.id.btn_favorites_export_csv).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// A list with no items, never filled (null) or emptied by removals, only
						// gets the toast, as generateCSV has no file for it.
						List<Product> favoriteList = FavoriteLists.GetActiveList().Load();
						if (favoriteList != null && favoriteList.size() > 0) {
							SendMailWithCSV();
						} else {
							Toast.makeText(_mContext, R.string.no_items_has_been_added_yet, Toast.LENGTH_SHORT).show();
						}
					}
				});
		findViewById(R.id.btn_favorites_export_pdf).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Unlike the CSV button, this check refuses only a null list.
						if (FavoriteLists.GetActiveList().Load() != null) {
							// get email prompt.xml view
							LayoutInflater li = LayoutInflater.from(context);
							final View promptsView = li.inflate(R.layout.prompt, null);

							// set prompt.xml to alertdialog builder
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

							alertDialogBuilder.setView(promptsView);
							alertDialogBuilder
									.setCancelable(false)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													
													EditText email = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
													// The typed address becomes mail[0] of the task,
													// which sends off the main thread and reports the
													// outcome with a toast.
													new SendPdfMailTask().execute(new String[]{email.getText().toString()});
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();

							// show it
							alertDialog.show();
						} else {
							Toast.makeText(_mContext, R.string.no_items_has_been_added_yet, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Sends an ACTION_SEND with the subject, an empty body and the CSV attached as a file Uri; a
	 * null file or a missing mail app each end with a toast instead.
	 */
	private void SendMailWithCSV() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, _mContext.getString(R.string.favoriteEmailSubject));
		i.putExtra(Intent.EXTRA_TEXT, "");
		File csv = generateCSV();
		if (csv == null) {
			// Storage that cannot be written gives no file to send.
			Toast.makeText(_mContext, R.string.export_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csv));
		try {
			_mContext.startActivity(Intent.createChooser(i, _mContext.getString(R.string.send_mail)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(_mContext, R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a semicolon-separated file with a header row of four quoted localized column names
	 * and one line per product of the active list. Returns null when the list is null or empty or
	 * storage cannot be written; otherwise the File is returned even if opening or writing it
	 * threw.
	 */
	private File generateCSV() {	
		File file = null;

		String columnString = "\"" + _mContext.getString(R.string.csv_export_value) 
			+ "\";\"" + _mContext.getString(R.string.csv_export_name)
			+ "\";\"" + _mContext.getString(R.string.csv_export_description)
			+ "\";\"" + _mContext.getString(R.string.csv_export_color) 
			+ "\"";
		// prepare and send csv
		String dataString = "";
		List<Product> favoriteList = FavoriteLists.GetActiveList().Load();
		if (favoriteList != null && favoriteList.size() > 0) {

			for (Product product : favoriteList) {
				// Each field is quoted by normalizeToCsv, so a product with Value A1, FullName
				// Box, no Description and ColorText Red gives "A1";"Box";"";"Red" followed by a
				// newline.
				dataString += normalizeToCsv(product.Value) + ";"
						+ normalizeToCsv(product.FullName) + ";"
						+ normalizeToCsv(product.Description) + ";"
						+ normalizeToCsv(product
								.ColorText) + "\n";
			}
			
			String combinedString = columnString + "\n" +dataString;
			 
	        File root = Environment.getExternalStorageDirectory();
	        if (root.canWrite()){
	        	// Create folder
		        File dir = new File(root.getAbsolutePath() + "/ExampleProductsExport");
		        dir.mkdirs();		        
		        // The file name is fixed, so each export overwrites the previous file in the same
		        // folder.
		        file = new File(dir, "ExampleProducts.csv");
		        	        
		        //Write all data
		        Writer out = null;
				try {
					FileOutputStream fos = new FileOutputStream(file);
			        // Write the UTF-8 byte order mark
			        fos.write(239);
			        fos.write(187);
			        fos.write(191);
					out = new BufferedWriter(new OutputStreamWriter(fos,
							"UTF8"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}  

				// out stays null when opening failed, and then nothing is written.
				if (out != null) {
					//write all data to the opened file
			        try {
			        	out.write(combinedString);
			        }
			        catch (IOException e){
			           e.printStackTrace();                     
			        }
			        
			        // Close file
			        try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        }
		}
		
		return file;
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notifying Favorite is not used beyond its type; the refresh always targets the
		// active list. No current page builds a page for it, a matching page has its table
		// reloaded, and otherwise the displayed page is reloaded with the active list's contents.
		if (o instanceof Favorite) {
			Helper.Log("FD", "Update detected, loadFavoritesList for file " + FavoriteLists.GetActiveList().FileName() + " (list " + FavoriteLists.GetActiveList().Name() + ")");			
			View viewForActiveList = getChildById(FavoriteLists.GetActiveList());
			if(viewAnimator.getCurrentView() == null){			
				createAnimatorView(FavoriteLists.GetActiveList());
			}else if(viewForActiveList != null){
				loadFavoritesList(viewForActiveList, FavoriteLists.GetActiveList());
			}else{
				// View and list are out of sync, so force an update of the current view
				Log.e("FAVORITESDRAWER", "This should never could happen .. trying to fix it");
				loadFavoritesList(viewAnimator.getCurrentView(), FavoriteLists.GetActiveList());
			}
		}
	}

	private TableRow buildTableRow(Product product, Context context) {
		TableRow favorite_line = new TableRow(context);
		// The row carries its Product so the remove icon's listener can find it through the row.
		favorite_line.setTag(product);
		favorite_line.setPadding(5, 7, 5, 2);
		ImageView removeItem = new ImageView(context);
		removeItemIcons.add(removeItem);
		ImageView color = new ImageView(context);
		TextView no = new TextView(context);
		TextView length = new TextView(context);
		TextView name = new TextView(context);

		int paddingSides = 3;
		int paddingTops = 5;

		removeItem.setPadding(paddingSides, paddingTops, paddingSides, paddingTops);
		removeItem.setImageResource(R.drawable.img_favorites_remove);
		// The icon starts hidden unless edit mode is on, so rows rebuilt while editing keep their
		// icon visible.
		if (!_editableMode) {
			removeItem.setVisibility(View.GONE);
		}
		
		removeItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The Product comes from the row tag and is removed from whichever list is
				// currently active.
				Product product = (Product) ((TableRow) v.getParent()).getTag();
				Helper.Log("FD-ri", "Removing " + product.FullName + " from " + FavoriteLists.GetActiveList().FileName());			
				FavoriteLists.GetActiveList().Remove(product);
			}
		});

		color.setPadding(paddingSides, paddingTops, paddingSides, paddingTops);
		no.setPadding(paddingSides, paddingTops, paddingSides, paddingTops);
		length.setPadding(paddingSides, paddingTops, paddingSides, paddingTops);
		name.setPadding(paddingSides, paddingTops, paddingSides, paddingTops);

		// This replaces the padding set above, so rows end up with 0, 5, 0, 5.
		favorite_line.setPadding(0, 5, 0, 5);
		
		favorite_line.setVerticalGravity(Gravity.CENTER_VERTICAL);

		int blue = Color.parseColor("#5fb0e7");
		no.setTextColor(blue);
		length.setTextColor(blue);
		name.setTextColor(Color.WHITE);

		// The color icon is set only when the product has at least one color; otherwise that cell
		// stays an empty image.
		if (product.Colors.length > 0) {
			color.setImageResource(ProductFactory.GetColorIconFromCode(
					product.Color(),
					ProductFactory.ColorIconSize.SMALL));
		}

		no.setText(product.Value);
		// The length cell shows VaryingFeature when it is non-null and non-empty, and otherwise
		// falls back to the product's physical length.
		if (product.VaryingFeature != null && !product.VaryingFeature.equals("")) {
			length.setText(product.VaryingFeature);
		} else if (product.GetPropertyPhysicalLength() != "") {
			length.setText(product.GetPropertyPhysicalLength());
		}
		name.setText(product.FullName);

		// Add everything to the row
		favorite_line.addView(removeItem);
		favorite_line.addView(color);
		favorite_line.addView(no);
		favorite_line.addView(length);
		favorite_line.addView(name);

		return favorite_line;
	}
	
	/**
	 * Wraps the value in double quotes, doubles inner quotes and strips CR and LF so each product
	 * stays on one CSV line; null gives an empty quoted field. He said "hi" followed by a newline
	 * becomes "He said ""hi""".
	 */
	private String normalizeToCsv(String input){
		String normalizedString = "";
		if(input != null && input != ""){
			normalizedString = input.replace("\"", "\"\"").replace("\n", "").replace("\r", "");
		}
		return "\""+normalizedString+"\"";		
	}
	
	/**
	 * The Done key in a rename field acts like pressing the edit button, which leaves edit mode
	 * and stores the name; every action is reported as handled.
	 */
	TextView.OnEditorActionListener detectEnterPress  =new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	if (actionId == EditorInfo.IME_ACTION_DONE) {
	    		btnEditMode.performClick();
	        }
	    	return true;
	    }
	};		

	/**
	 * Asks the SOAP service to build and mail a PDF of the active list to mail[0]. The result is an
	 * empty builder when the call went through, and null when it failed.
	 */
	private class SendPdfMailTask extends AsyncTask<String, Void, StringBuilder> {        
        @Override
        protected StringBuilder doInBackground(String... mail) {
           	StringBuilder sb = new StringBuilder();

			try {
				final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				
				List<Product> favorites = FavoriteLists.GetActiveList().Load();
				StringBuilder productIds = new StringBuilder();
				
				for(Product product : favorites){
					productIds.append(product.Value);
					productIds.append("|");
				}
				
		        request.addProperty("products", productIds.toString());
		        request.addProperty("subject", _mContext.getString(R.string.favoriteEmailSubject));
		        request.addProperty("to", mail[0]);
		        request.addProperty("lang", _mContext.getString(R.string.languageCode));
		        request.addProperty("msg", _mContext.getString(R.string.emailMsgText));
		        
		        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelope.setOutputSoapObject(request);
		        envelope.dotNet = true; 
		        
		        try 
		        {
		            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		            androidHttpTransport.call(SOAP_ACTION, envelope);
		            
		            final SoapObject bodyIn = (SoapObject) envelope.bodyIn;
		        } catch (Exception e) {
		            e.printStackTrace();
		            sb = null;
		        }
			} catch (Exception ee) {
				sb = null;
			}
        	
            return sb;
        }        
        
        @Override
        protected void onPostExecute(StringBuilder result) {
        	// Runs on the main thread once doInBackground returns, so the toast can be shown here.
        	try {				
				// Only a call that went through is reported as sent.
				Toast.makeText(_mContext, result != null ? R.string.email_sent : R.string.email_not_sent, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {			
				Log.e("FD", "error processing pdf answer, " + e + ", messge was " + e.getMessage());
			}
        }
    }	
}
