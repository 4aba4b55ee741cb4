/*
 * Static helpers with no state beyond the weekday table: one checks for a connected network, one
 * downloads a picture over HTTP into a Bitmap, one names a date's weekday in Chinese, and one
 * encodes a Bitmap as PNG bytes.
 */
package com.evronex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

//公用工具函数
public class Util
{
	/**
	 * Sunday sits at index 0, so that Calendar.DAY_OF_WEEK minus one indexes the array directly.
	 */
	private static final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	
	//检查网络是否连接
	public static boolean checkNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	//下载网络图片，失败返回null
	public static Bitmap getHttpBitmap(String strUrl)
	{
		Bitmap bitmap = null;
		if (strUrl != null)
		{
			try
			{
				HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Only a 200 answer is decoded. Any other status, or an exception, leaves the
				// result null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
				conn.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	//取得日期对应的星期
	public static String getDayweek(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Monday gives 2 - 1 = 1, which
		// is "星期一".
		return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
	
	//图片转为PNG字节
	public static byte[] Bitmap2Bytes(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
