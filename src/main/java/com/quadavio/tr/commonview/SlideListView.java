package com.quadavio.tr.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The device list on the main screen.
 */
public class SlideListView extends ListView {

	/**
	 * This is the constructor used when the view is inflated from a layout.
	 */
	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
