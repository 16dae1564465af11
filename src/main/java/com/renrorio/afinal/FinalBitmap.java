package com.renrorio.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.utils.ImageUtil;

/** Small image loader: shows a url's picture in an ImageView through ImageUtil's file cache. */
public class FinalBitmap {
	private static FinalBitmap instance;

	private FinalBitmap() {
	}

	/**
	 * Lazily creates the one shared instance; synchronized so two threads cannot each make one.
	 * The context is not kept.
	 */
	public static synchronized FinalBitmap create(Context context) {
		if (instance == null)
			instance = new FinalBitmap();
		return instance;
	}

	public void display(final ImageView view, final String url) {
		if (view == null || url == null || url.length() == 0)
			return;
		// the tag tells a late answer whether the view still wants this url
		view.setTag(url);
		// Each url maps to one cache file, IMG_CACHE_PATH plus the url's md5. A non-null return is
		// shown at once; otherwise the callback shows it later.
		Bitmap bitmap = ImageUtil.loadImage(Constant.IMG_CACHE_PATH + ImageUtil.md5(url), url,
				new ImageUtil.ImageCallback() {
					@Override
					public void loadImage(Bitmap bitmap, String imagePath) {
						if (bitmap != null && url.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null)
			view.setImageBitmap(bitmap);
	}
}
