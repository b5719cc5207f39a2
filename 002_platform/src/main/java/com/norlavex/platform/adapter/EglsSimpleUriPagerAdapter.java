/*
 * Shows one image per URI in a ViewPager, building each page's view the first time its position is
 * requested and keeping it in ItemCache arrays indexed by position. Images load through
 * ImageUtil.uriToBitmap, whose callback stores the bitmap and sets it on the page's ImageView.
 * Pages removed by destroyItem stay in the cache, so returning to a position reuses the view and
 * skips reloading.
 */
package com.norlavex.platform.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavex.platform.R;
import com.norlavex.support.utils.ImageUtil;

public class EglsSimpleUriPagerAdapter extends PagerAdapter {

	private ItemCache cache;
	private Activity activity;
	private String[] uris;

	public EglsSimpleUriPagerAdapter(Activity activity, String[] uris) {
		this.activity = activity;

		this.uris = uris;

		this.cache = new ItemCache(this.uris.length);
	}

	@Override
	public int getCount() {
		return null == uris ? 0 : uris.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		if (null != cache) {
			// Only an empty slot triggers inflation and a load; a cached view is simply added to
			// the container again.
			if (cache.views[position] == null) {
				cache.views[position] = View.inflate(activity, R.layout.egls_agp_image_pager_item, null);
				cache.imageViews[position] = (ImageView) cache.views[position]
						.findViewById(R.id.iv_image_pager_item);
				ImageUtil.uriToBitmap(uris[position], new ImageUtil.OnLoadImageCallback() {
					@Override
					public void onLoaded(final Bitmap bitmap) {
						// Storing and showing the bitmap is posted to the UI thread, because views
						// must be changed on that thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cache.bitmaps[position] = bitmap;
								cache.imageViews[position].setImageBitmap(bitmap);
							}
						});
					}
				});
			}
		}

		container.addView(cache.views[position]);

		return cache.views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so plain equality matches a
		// view to its key.
		return view.equals(object);
	}

	public ItemCache getCache() {
		return cache;
	}

	public class ItemCache {
		View[] views;
		ImageView[] imageViews;
		Bitmap[] bitmaps;

		public ItemCache(int num) {
			views = new View[num];
			imageViews = new ImageView[num];
			bitmaps = new Bitmap[num];
		}

		public Bitmap[] getBitmaps() {
			return bitmaps;
		}
	}
}
