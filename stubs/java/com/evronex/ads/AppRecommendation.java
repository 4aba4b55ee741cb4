// Stand-in for the app-recommendation (ad) service that fills the "more apps" screen. The real
// service and its catalogue cannot be had here; this puts one plain placeholder row in the
// container instead.
package com.evronex.ads;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppRecommendation {
	public static final String PLACEHOLDER = "应用推荐服务不可用，暂无推荐应用";

	public static void fillContainer(ViewGroup container) {
		TextView placeholder = new TextView(container.getContext());
		placeholder.setText(PLACEHOLDER);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setPadding(20, 40, 20, 40);
		container.addView(placeholder);
	}
}
