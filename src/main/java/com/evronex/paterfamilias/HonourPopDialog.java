/*
 * A themed dialog that shows one honour: its cut-out image, its name and its description, with a
 * close icon that dismisses it. Callers must call setHonour before show, because Dialog.onCreate
 * runs on the first show and is the only place updateUI is called. An honour set after that is not
 * drawn.
 */
package com.evronex.paterfamilias;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evronex.common.Rect;
import com.evronex.paterfamilias.core.Honour;
import com.evronex.ui.WebImageView;

public class HonourPopDialog extends Dialog {
	private WebImageView honourImageView = null;
	private ImageView closeImageView = null;
	private TextView nameTextview = null;
	private TextView descriptionTextview = null;
	
	/**
	 * While this stays null, updateUI leaves every view as the layout defines it.
	 */
	private Honour honour =  null;
	
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public HonourPopDialog(Context context) {
		super(context, R.style.Theme_HonourPopDialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honour_pop);
		nameTextview = (TextView)findViewById(R.id.honour_name_textView);
		descriptionTextview = (TextView)findViewById(R.id.honour_description_textview);
		honourImageView = (WebImageView)findViewById(R.id.honour_imageview);
		closeImageView = (ImageView)findViewById(R.id.close_imageview);
		closeImageView.setOnClickListener(mCloseListener);
		
		updateUI();
	}
	
	public void setHonour(Honour honour)
	{
		this.honour = honour;
	}
	
	private void updateUI()
	{
		if(this.honour != null)
		{
			// cut the honour out of the sprite image; the image view fetches it on its own
			// thread, so the dialog shows at once and the cut-out appears when it arrives
			Rect subRect = honour.getSubImageRect();
			// Fixed at 80 by 80, unlike the activity's grid, which sizes images from the table
			// width.
			int newWidth = 80, newHeight = 80;
			honourImageView.setImageUrl(honour.getStrImageUrl(), 
					(int)subRect.getOrigin().getX(), 
					(int)subRect.getOrigin().getY(), 
					(int)subRect.getSize().getWidth(), 
					(int)subRect.getSize().getHeight(), newWidth, newHeight);
			
			// Cleared first, so a null name leaves the view blank rather than showing the layout's
			// text.
			nameTextview.setText("");
			String name = honour.getStrName();
			if(name != null)
			{
				nameTextview.setText(name);
			}
			
			// The description follows the same rule: cleared, then set only when the honour's info
			// is non-null.
			descriptionTextview.setText("");
			String descName = honour.getStrInfo();
			if(descName != null)
			{
				descriptionTextview.setText(descName);
			}
		}
	}
}
