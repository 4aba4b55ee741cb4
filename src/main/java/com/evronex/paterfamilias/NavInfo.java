/*
 * One navigation grid entry: an icon drawable id, a label string id and the intent started when
 * the entry is tapped.
 */
package com.evronex.paterfamilias;

import android.content.Intent;

final class NavInfo {
	public int imageId = 0;
	public int textId = 0;
	public Intent dstIntent = null;
	
	public NavInfo() {}
	public NavInfo(int imageId, int textId, Intent dstIntent) {
		this.imageId = imageId;
		this.textId = textId;
		this.dstIntent = dstIntent;
	}
}
