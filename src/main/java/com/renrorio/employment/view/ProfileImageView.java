/*
 * An ImageView subclass with no added behaviour. Its three constructors only forward to ImageView,
 * so layouts can name it like the base view.
 */
package com.renrorio.employment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Plain avatar image view. */
public class ProfileImageView extends ImageView {

	public ProfileImageView(Context context) {
		super(context);
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
