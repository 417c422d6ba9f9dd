/*
 * Feeds a list or grid of products. On first access the product list is loaded from the database
 * using listCriterias and then cached. getView fills either a recycled row or a newly inflated one
 * through the view holder kept in its tag. Each row's thumbnail is decoded on the calling thread
 * from a drawable resource, downsampled by a power of two toward imageSize. A background loader
 * type and a bounded loader queue also exist; the loaders decode images off the UI thread and post
 * them back through the shared handler.
 */
package com.melvirex.products;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.products.se.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private static int visibleArea = 9;
    private ArrayList<Product> _products;
    /**
     * Passed to the database query only on the first call to getDB. It must therefore be set
     * before the adapter is first asked for its count or items; later changes have no effect while
     * the cached list remains.
     */
    protected String[] listCriterias;
    /**
     * Loaders started by LoadListControler, oldest first; trimmed there to keep the queue near
     * twelve entries.
     */
    ArrayList<LoadImage> loadImageList = new ArrayList<LoadImage>();
    /**
     * Target size in pixels: sampling keeps halving while both sides would stay at or above this
     * value.
     */
    int imageSize = 90;
    protected String color;
    /**
     * Created in the constructor, so it posts to the thread that built the adapter; LoadImage uses
     * it to set bitmaps from its background thread.
     */
    private Handler handler;

    public ImageAdapter(Context c) {
        mContext = c;
        this.color = "";
        this.handler = new Handler();
    }

    /**
     * Inflates the row layout and caches its child views in a ListItemViewHolder only when no
     * recycled view is given. Recycled views already carry their holder in the tag, which
     * drawItemView relies on.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.product_item, null, false);
            ListItemViewHolder viewHolder = new ListItemViewHolder();
            viewHolder.Image = (ImageView) v.findViewById(R.id.product_item_image);
            viewHolder.Description = (TextView) v.findViewById(R.id.product_item_description);
            viewHolder.AdditionelDescription = (TextView) v.findViewById(R.id.product_item_additioneldescription);
            viewHolder.Number = (TextView) v.findViewById(R.id.product_item_number);
            viewHolder.Length = (TextView) v.findViewById(R.id.product_item_length);
            viewHolder.Colors = (LinearLayout) v.findViewById(R.id.product_item_colors);
            v.setTag(viewHolder);
        }
        return drawItemView(v, position);
    }

    /**
     * Appends the loader. Once twelve or more are queued, it cancels and removes entries from the
     * front (size minus twelve) times, then starts the new loader with the bundle. Example: with
     * 13 queued, one pass cancels and removes index 0, leaving 12; with exactly 12 nothing is
     * removed. The bundle must hold the row index under "position" for LoadImage.
     */
    private void LoadListControler(LoadImage imageloader, Bundle b) {
        final int CACHEDITEMS = 12;  // Number of items to keep in "loading cache"
        loadImageList.add(imageloader);
        if (loadImageList.size() >= CACHEDITEMS) { // If we have more clients in queue than allowed in our cache, cancel the excessive ones
            int size = loadImageList.size() - CACHEDITEMS;
            for (int i = 0; i < size; i++) {
                loadImageList.get(i).cancel(true);
                loadImageList.remove(i);
            }
        }
        imageloader.execute(b); //Start loading image
    }


    /**
     * Binds one row: records the product's Value in the holder, decodes the thumbnail, and fills
     * name, length or varying feature, filament and item number, then rebuilds the color swatches.
     * Each field is read through getItem from the cached list.
     */
    private View drawItemView(View v, int position) {
        ListItemViewHolder viewHolder = (ListItemViewHolder) v.getTag();
        viewHolder.ProductId = getItem(position).Value;
        v.setTag(viewHolder);

        ImageView iv = viewHolder.Image;

        // getIdentifier returns 0 when no drawable has the product's image name, so the
        // placeholder is used instead.
        int resourcesid = mContext.getResources().getIdentifier("drawable/" + getItem(position).ImageNameNotColorSpecific(), "drawable", mContext.getPackageName());
        if (resourcesid == 0) {
            resourcesid = R.drawable.no_picture;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels, so the sample size can
        // be chosen before the real decode.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resourcesid, o);

        int scale = 1;
        // Doubles scale while both halved dimensions stay at least imageSize. Example: a 400x300
        // image gives 200 and 150 at scale 1, so scale becomes 2. The next check gives 100 and 75,
        // and 75 is below 90, so it stops at 2 and decodes to about 200x150.
        while (o.outWidth / scale / 2 >= imageSize && o.outHeight / scale / 2 >= imageSize) {
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        final Bitmap scaled = BitmapFactory.decodeResource(mContext.getResources(), resourcesid, o2);

        iv.setImageBitmap(scaled);

        TextView name = viewHolder.Description;
        String unitName = getItem(position).FullName;
        name.setText(unitName);

        String addInfo = "";
        /* Length specific properties */
        if (getItem(position).VaryingFeature != null && !getItem(position).VaryingFeature.equals("")) {
            viewHolder.Length.setText(getItem(position).VaryingFeature);
            addInfo = getItem(position).VaryingFeature;
        } else {
            viewHolder.Length.setText(getItem(position).GetPropertyPhysicalLength());
        }

        /* Filament type etc. */
        if (getItem(position).Filament.equals("") || getItem(position).Filament.equals(addInfo)) {
            viewHolder.AdditionelDescription.setVisibility(View.GONE);
        } else {
            viewHolder.AdditionelDescription.setText(getItem(position).Filament);
            viewHolder.AdditionelDescription.setVisibility(View.VISIBLE);
        }

        /* Item Numbers */
        viewHolder.Number.setText(getItem(position).Value);

        /* Colors */
        LinearLayout footer_colors = viewHolder.Colors;
        // Recycled rows still hold swatches from their previous product, so they are cleared
        // before any are added.
        footer_colors.removeAllViews();
        // Only Variant products with more than one color code get swatches.
        if (getItem(position).HasMultipleColors()) {
            for (int i = 0; i < getItem(position).Colors.length; i++) {

                ImageView color = new ImageView(mContext);
                // Sizes are raw pixels, not density-scaled.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(12, 12);
                color.setLayoutParams(params);
                color.setPadding(1, 0, 1, 0);
                color.setImageResource(getItem(position).GetColorIcon(i, ProductFactory.ColorIconSize.SMALL));
                // Each swatch carries the row position as its tag and the color code as its view
                // id.
                color.setTag(position);
                color.setId(getItem(position).Colors[i]);
                footer_colors.addView(color);
            }
        }
        return v;
    }

    public int getCount() {
        return getDB().size();
    }

    public Product getItem(int position) {
        return getDB().get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Loads the product list once, on first use, and returns the same list afterwards. An
     * SQLException from opening the database is rethrown, so a failed open surfaces from whichever
     * adapter call came first.
     */
    private ArrayList<Product> getDB() {
        if (_products == null) {
            DBManager myDB = new DBManager(mContext);
            try {
                myDB.openDataBase();
            } catch (SQLException sqle) {
                throw sqle;
            }
            _products = myDB.getProducts(listCriterias);
        }
        return _products;
    }

    /**
     * Background form of the thumbnail decode in drawItemView: decodes for the bundle's "position"
     * and sets the bitmap on the ImageView it was built with.
     */
    private class LoadImage extends AsyncTask<Bundle, Void, Bundle> {
        private ImageView view;

        public LoadImage(ImageView v) {
            view = v;
        }

        @Override
        protected Bundle doInBackground(Bundle... params) {
            int position = params[0].getInt("position");
            Bundle bundle = new Bundle();

            int resourcesid = mContext.getResources().getIdentifier("drawable/" + getItem(position).ImageNameNotColorSpecific(), "drawable", mContext.getPackageName());
            if (resourcesid == 0) {
                resourcesid = R.drawable.no_picture;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(mContext.getResources(), resourcesid, o);

            int scale = 1;
            while (o.outWidth / scale / 2 >= imageSize && o.outHeight / scale / 2 >= imageSize) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            final Bitmap scaled = BitmapFactory.decodeResource(mContext.getResources(), resourcesid, o2);

            // The bitmap is also returned under the key "bm"; onPostExecute only calls the
            // superclass.
            bundle.putParcelable("bm", scaled);

            try {
                // The bitmap is set through the adapter's handler so the view is touched on the
                // handler's thread rather than the background one; any exception from posting is
                // swallowed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(scaled);
                    }
                });
            } catch (Exception e) {
            }
            return bundle;
        }



        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
        }
    }
}
