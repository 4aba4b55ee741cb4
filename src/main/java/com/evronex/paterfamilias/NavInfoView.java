/*
 * A grid cell that inflates nav_info_view directly into itself and shows one icon and one label,
 * both set from resource ids.
 */
package com.evronex.paterfamilias;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavInfoView extends LinearLayout {
	private ImageView imageView = null;
	private TextView textView = null;
	
	public NavInfoView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.nav_info_view, this, true);
		textView = (TextView) findViewById(R.id.title_textview);
		imageView = (ImageView) findViewById(R.id.icon_imageview);
	}
	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}
	public void setTextResource(int resId) {
		textView.setText(resId);
	}
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		imageView.setOnClickListener(l);
	}
}
