package com.solrovia.yonatanhalperin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.yonatanhalperin.WZApplication;
import com.solrovia.yonatanhalperin.activity.BaseActivity;

/**
 * The screens' top bar: a left icon, the title and a right icon. A tap on an icon goes to the
 * screen's onTopLeftClick or onTopRightClick.
 */
public class TopNavigationBar extends LinearLayout implements View.OnClickListener {

	private final ImageView leftImage;
	private final TextView title;
	private final ImageView rightImage;

	public TopNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Left and right are the sides of the screen, also in a right-to-left layout.
		setLayoutDirection(LAYOUT_DIRECTION_LTR);
		setGravity(Gravity.CENTER_VERTICAL);

		leftImage = new ImageView(context);
		title = new TextView(context);
		rightImage = new ImageView(context);

		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTextColor(WZApplication.photographerInfo.titleFontColor);

		addView(leftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
	}

	public void setLeftImage(int drawable, int color) {
		leftImage.setImageResource(drawable);
		leftImage.setColorFilter(color);
	}

	public void setRightImage(int drawable, int color) {
		rightImage.setImageResource(drawable);
		rightImage.setColorFilter(color);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	@Override
	public void onClick(View view) {
		BaseActivity activity = (BaseActivity) getContext();
		if (view == leftImage) {
			activity.onTopLeftClick(view);
		} else {
			activity.onTopRightClick(view);
		}
	}
}
