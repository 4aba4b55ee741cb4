package com.evronex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evronex.common.Util;

public class WebImageView extends ImageView {
	private Handler handler = new Handler();

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call starts its own thread and posts through a handler bound to the thread that built
	 * the view. A null download result is still posted and clears the image; overlapping calls may
	 * finish out of order.
	 */
	public void setImageUrl(final String webImageUrl) {
		if (null != webImageUrl) {
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bitmap = Util.getHttpBitmap(webImageUrl);
					handler.post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Crops x,y,width,height, then scales: cropping 100x100 at 10,10 and scaling to 50x50 halves
	 * it. Nothing is posted if the download fails, the rectangle does not lie inside the picture
	 * or either scale size is zero or less, so the previous image stays.
	 */
	public void setImageUrl(final String webImageUrl, final int x, final int y, final int width, final int height, final int nScaleWidth, final int nScaleHeight) {
		if (null != webImageUrl) {
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap = Util.getHttpBitmap(webImageUrl);
					if (bitmap != null && x >= 0 && y >= 0 && x + width <= bitmap.getWidth() && y + height <= bitmap.getHeight()) {
						Bitmap dstBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
						if (dstBitmap != null && nScaleWidth > 0 && nScaleHeight > 0) {
							dstBitmap = Bitmap.createScaledBitmap(dstBitmap, nScaleWidth, nScaleHeight, false);

							final Bitmap finalBitmap = dstBitmap;
							handler.post(new Runnable() {
								public void run() {
									setImageBitmap(finalBitmap);
								}
							});
						}
					}
				}
			}).start();
		}
	}
}
