package com.evronex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The grouped list used by the account and settings screens; its rounded look comes from the
 * layout's background.
 */
public class CornerListView extends ListView {
	public CornerListView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this two-argument constructor, so it must stay for XML use.
	 */
	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
