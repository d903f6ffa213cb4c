/*
 * Adds nothing to Gallery: its three constructors pass straight through, so inflation from a
 * layout and creation in code behave as for a plain Gallery.
 */
package com.dalroro.hzapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The strip of big photos in the gallery: a Gallery, one photo per item.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
