package com.solrovia.yonatanhalperin;

import android.app.Application;

import com.solrovia.yonatanhalperin.entity.PhotographerInfo;
import com.solrovia.yonatanhalperin.entity.UserInfo;
import com.solrovia.yonatanhalperin.utils.MyLog;

public class WZApplication extends Application {

	/** The photographer's settings; English until they are replaced. */
	public static PhotographerInfo photographerInfo = new PhotographerInfo();

	/** The signed-in customer, or null. Sign-in is a service of its own, not part of this app. */
	public static UserInfo userInfo;

	// The analytics service is not part of this app: its stand-in logs what it would send.
	public void handleScreenTrackingAnalytics(String screenName) {
		MyLog.d("Analytics screen: %s", screenName);
	}

	public void handleEventTrackingAnalytics(String category, String action, String label) {
		MyLog.d("Analytics event: %s, %s, %s", category, action, label);
	}
}
