/*
 * Shows one product's detail screen. onCreate reads the product and sector ids from the intent
 * extras and prepares a full-screen image dialog. setViewForProduct then loads the product from
 * the database and fills headline, image pager, item number, description, approval badges and a
 * property table. Tapping a color swatch calls setViewForProduct again with the related product id
 * and the same sector, reusing this screen; the swatch row is then left as is, while the table and
 * pager are rebuilt. The favorites handler saves whichever product is currently shown.
 */
package com.melvirex.products;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.melvirex.products.se.R;

import java.util.ArrayList;
import java.util.Map;

public class Item extends Activity {


  /**
   * Held per activity, so a finished or recreated screen leaves no dialog or pager behind.
   */
  private Dialog _dialog;
  /**
   * Replaced with a fresh adapter each time initImageGallery runs.
   */
  private ViewPager mPager;

  /**
   * Product currently displayed; it changes when a color swatch loads a related product.
   */
  private Product _activeProduct;
  /**
   * Kept from the intent so swatch taps look up related products in the same sector.
   */
  private String _activeProductSectorID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.item);

    // Both extras are read from getExtras, so the starting intent must carry extras.
    String productID = getIntent().getExtras().getString("ItemID");
    _activeProductSectorID = getIntent().getExtras().getString("ItemSectorID");

    _dialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
    _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Not cancelable, so only the back-key listener and the close button below dismiss it.
    _dialog.setCancelable(false);
    _dialog.setContentView(R.layout.image_fullscreen);
    _dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Consumes only the back key; other keys return false and fall through to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          _dialog.dismiss();
          handled = true;
        }
        return handled;
      }
    });

    Button btnClose = (Button) _dialog.findViewById(R.id.btnIvClose);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _dialog.dismiss();
      }
    });

    // Passes false so the color swatches are built on first display.
    setViewForProduct(productID, _activeProductSectorID, false);
  }

  /**
   * Decodes a drawable resource downsampled by the largest power of two that keeps both sides at
   * least requiredSize, returning null if decoding throws. Example: 400x300 with requiredSize 90
   * halves once to 200x150, then stops because 75 is below 90, so inSampleSize is 2.
   */
  public static Bitmap decodeImage(Resources res, int id, int requiredSize) {
    Bitmap bitmap = null;
    try {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;

      BitmapFactory.decodeResource(res, id, o);

      //Find the correct scale value. It should be the power of 2.

      int width_tmp = o.outWidth, height_tmp = o.outHeight;
      int scale = 1;
      while (true) {
        if (width_tmp / 2 < requiredSize
            || height_tmp / 2 < requiredSize) {
          break;
        }
        width_tmp /= 2;
        height_tmp /= 2;
        scale *= 2;
      }

      //Decode with inSampleSize
      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = scale;
      bitmap = BitmapFactory.decodeResource(res, id, o2);

    } catch (Exception e) {
      // decoding failures yield null
    }

    return bitmap;
  }


  /**
   * Fills the screen for the product found by id and sector. If the lookup returns the
   * ProductFactory.EmptyProduct sentinel (compared by reference), only a toast naming the id is
   * shown and the views keep their previous content.
   */
  private void setViewForProduct(String productID, String sectorId, boolean isSubProduct) {
    //Find the product object based on the ItemID string
    DBManager myDB = new DBManager(this);
    _activeProduct = myDB.getProduct(productID, sectorId);

    if (_activeProduct != ProductFactory.EmptyProduct) { // If product is found
      /* Setting general data */
      String headText = _activeProduct.FullName;
      TextView headline_txt = (TextView) findViewById(R.id.product_top_headline);
      headline_txt.setText(headText);

      findViewById(R.id.product_top_headline_sub).setVisibility(View.VISIBLE);
      // Filament takes precedence over VaryingFeature for the sub headline; if neither has text,
      // the sub headline is hidden.
      if (!_activeProduct.Filament.equals("")) {
        ((TextView) findViewById(R.id.product_top_headline_sub)).setText("" + _activeProduct.Filament);
      } else if (_activeProduct.VaryingFeature != null && !_activeProduct.VaryingFeature.equals("")) {
        ((TextView) findViewById(R.id.product_top_headline_sub)).setText("" + _activeProduct.VaryingFeature);
      } else {
        findViewById(R.id.product_top_headline_sub).setVisibility(View.GONE);
      }

      int productImage =
          getResources().getIdentifier("drawable/" + _activeProduct.ImageNameNotColorSpecific(), "drawable",
              getPackageName());
      // The non-color-specific image goes first, followed by each extra image name; a name with no
      // matching drawable contributes 0 from getIdentifier.
      ArrayList<Integer> imagesArray = new ArrayList<Integer>();
      imagesArray.add(productImage);
      for (String imageName : _activeProduct.Images) {
        String imgName = ProductFactory.GetCorrectImagePath(imageName);
        imagesArray.add(getResources().getIdentifier("drawable/" + imgName, "drawable", getPackageName()));
      }

      initImageGallery(imagesArray);
      ((TextView) findViewById(R.id.product_itemnumber)).setText("" + _activeProduct.Value);
      ((TextView) findViewById(R.id.product_description)).setText(_activeProduct.Description);

      // setProductColors adds swatches without clearing the layout, so skipping it on sub-product
      // loads keeps the row from doubling; the swatches stay those of the first product.
      if (!isSubProduct) { // We reload the color layout when a new subitem is recalled
        // So if recalling subitem, allow going through
        if (_activeProduct.HasMultipleColors()) {
          setProductColors();
        } else {
          findViewById(R.id.product_colors_layout).setVisibility(View.GONE);
        }
      }


      // Each approval badge is shown only when its flag is set.
      findViewById(R.id.item_approval_fda).setVisibility(_activeProduct.IsFDA ? View.VISIBLE : View.GONE);
      findViewById(R.id.item_approval_gf).setVisibility(_activeProduct.IsGF ? View.VISIBLE : View.GONE);
      findViewById(R.id.item_approval_swan).setVisibility(_activeProduct.IsSwan ? View.VISIBLE : View.GONE);
      findViewById(R.id.item_approval_recycling).setVisibility(_activeProduct.IsRecycle ? View.VISIBLE : View.GONE);
      findViewById(R.id.item_approval_fivehundred).setVisibility(_activeProduct.IsVEC500 ? View.VISIBLE : View.GONE);

      /* Setting properties */
      TableLayout tl = (TableLayout) findViewById(R.id.item_properties);
      int padding_in_dp = 3;  // 3 dps
      final float scale = this.getResources().getDisplayMetrics().density;
      // Converts 3 dp to pixels, rounding to nearest: at density 2.0, 3*2+0.5 = 6.5 truncates to 6
      // px.
      int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
      /* we remove all of the existing table rows (just in case we are reloading the activity */

      int propertyRowsCount = tl.getChildCount();
      // Removes the first child propertyRowsCount times.
      if (propertyRowsCount > 0) {
        // Always removing index 0 avoids shifting indices and empties the table left by a previous
        // product.
        for (int i = 0; i < propertyRowsCount; i++) {
          View child = tl.getChildAt(0);
          tl.removeView(child);
        }
      }


      /* Setting layout */
      TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      int rowIndex = 0;
      // Weight 1 lets label and value share the row width; this one instance is reused for every
      // text view, with margins in raw pixels.
      TableRow.LayoutParams textViewParam = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, 1);

      textViewParam.setMargins(0, 3, 0, 9);

      /* Iterating through all product properties */
      for (Map.Entry<String, String[]> entry : _activeProduct.Properties.entrySet()) {
        String[] parts = entry.getValue();

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(params);
        tr.setBackgroundResource(R.drawable.list_separator);

        TextView tvPropertyKey = new TextView(this);
        tvPropertyKey.setTextAppearance(this, R.style.Label);
        tvPropertyKey.setLayoutParams(textViewParam);
        tvPropertyKey.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
        tvPropertyKey.setText(ProductFactory.GetPropertyText(parts));

        TextView tvPropertyValue = new TextView(this);
        tvPropertyValue.setTextAppearance(this, R.style.Blue);
        tvPropertyValue.setLayoutParams(textViewParam);
        tvPropertyValue.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
        tvPropertyValue.setGravity(Gravity.RIGHT);
        String combinedValue = ProductFactory.GetPropertyValue(parts) + " " + ProductFactory.GetPropertyUnit(parts);
        tvPropertyValue.setText(combinedValue);

        tr.addView(tvPropertyKey);
        tr.addView(tvPropertyValue);

        // rowIndex equals the current row count after clearing, so each row is appended in
        // iteration order.
        tl.addView(tr, rowIndex);

        rowIndex++;
      }
    } else {
      // The string resource is used as a format string with the product id as its argument.
      Toast.makeText(this,
          String.format((String) getApplicationContext().getText(R.string.no_product_found_for_id), productID),
          Toast.LENGTH_LONG).show();
    }

  }


  /**
   * Binds the resource ids to a new pager adapter and hands it the full-screen dialog.
   */
  private void initImageGallery(ArrayList<Integer> imagesArray) {

    mPager = (ViewPager) findViewById(R.id.imagepager);
    SlidingImage_Adapter slidingImageAdapter = new SlidingImage_Adapter(Item.this, imagesArray);
    mPager.setAdapter(slidingImageAdapter);

    mPager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Asks the parent not to intercept touch events so horizontal swipes reach the pager;
        // returning false lets the pager still handle the event.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
      }
    });

    // The page indicator is attached only when there is more than one image; its radius is 5 dp
    // converted to pixels.
    if (imagesArray.size() > 1) {
      CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.imageindicator);
      indicator.setViewPager(mPager);
      final float density = getResources().getDisplayMetrics().density;
      indicator.setRadius(5 * density);
    }

    slidingImageAdapter.setImageOpenDialog(_dialog);
  }

  /**
   * Adds one medium-size swatch per color code. Each click reloads the screen as a sub-product
   * load with the related id: the item number with its last character replaced by the code.
   */
  private void setProductColors() {
    LinearLayout product_colors_layout = (LinearLayout) findViewById(R.id.product_colors);
    for (int i = 0; i < _activeProduct.Colors.length; i++) {
      ImageView color = new ImageView(this);
      color.setPadding(5, 0, 5, 0);
      color.setImageResource(_activeProduct.GetColorIcon(i, ProductFactory.ColorIconSize.MEDIUM));
      final String relatedProductId = _activeProduct.getRelatedProductId(_activeProduct.Colors[i]);
      color.setTag(relatedProductId);
      color.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) // Clicking product badge will make the relating product be loaded
        {
          setViewForProduct(relatedProductId, _activeProductSectorID, true);
        }
      });
      product_colors_layout.addView(color);
    }
  }


  /**
   * Saves the currently displayed product to the active favorites list; the View parameter fits
   * Android's signature for layout onClick handlers.
   */
  public void AddToFavorites(View v) {
    Helper.Log("ITEM", "Adding product " + _activeProduct.FullName);
    FavoriteLists.GetActiveList().Save(_activeProduct);
  }

  /**
   * Same View-parameter form; closes the activity.
   */
  public void Back(View v) {
    finish();
  }


}
