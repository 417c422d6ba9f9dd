/*
 * Feeds a ViewPager with one ImageView per entry of the id list. Each page is decoded through
 * Item.decodeImage at a fixed size, added to the container in instantiateItem and removed again in
 * destroyItem. The object returned for a page is the view itself, which is why isViewFromObject
 * compares by identity. Page clicks use the dialog given through setImageOpenDialog, so that
 * setter has to be called before the first page can be clicked.
 */
package com.melvirex.products;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvirex.products.se.R;

import java.util.ArrayList;

/**
 * Image pager for the product page: one page per drawable id. A click on a page shows that image
 * in the fullscreen dialog. Ids of 0 (no drawable) give an empty page.
 */
public class SlidingImage_Adapter extends PagerAdapter {

	/**
	 * Size argument handed to Item.decodeImage for every page.
	 */
	private static final int IMAGE_SIZE = 200;

	private Context mContext;
	private ArrayList<Integer> _images;
	private Dialog _imageOpenDialog;

	public SlidingImage_Adapter(Context context, ArrayList<Integer> images) {
		mContext = context;
		_images = images;
	}

	public void setImageOpenDialog(Dialog dialog) {
		_imageOpenDialog = dialog;
	}

	@Override
	public int getCount() {
		return _images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mContext);
		// The position indexes straight into the id list, so it runs from 0 to getCount() - 1.
		page.setImageBitmap(Item.decodeImage(mContext.getResources(), _images.get(position), IMAGE_SIZE));
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView fullscreen = (ImageView) _imageOpenDialog.findViewById(R.id.image_fullscreen);
				// Shows the drawable the page already holds instead of decoding again, so the
				// fullscreen view gets the same bitmap as the page.
				fullscreen.setImageDrawable(((ImageView) v).getDrawable());
				_imageOpenDialog.show();
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
