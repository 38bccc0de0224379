package com.solrovia.yonatanhalperin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrovia.yonatanhalperin.WZApplication;

public class BaseActivity extends Activity {

	protected WZApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (WZApplication) getApplication();
	}

	public Activity getActivity() {
		return this;
	}

	/** Closes this screen and every screen below it, so the app starts over. */
	public void startOver() {
		finishAffinity();
	}

	/** Called by the TopNavigationBar's left icon. */
	public void onTopLeftClick(View view) {
	}

	/** Called by the TopNavigationBar's right icon. */
	public void onTopRightClick(View view) {
	}
}
