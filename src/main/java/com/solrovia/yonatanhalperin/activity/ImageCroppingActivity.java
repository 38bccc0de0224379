/*
 * Loads the image whose URL arrives in the "image" extra with Picasso. On confirm, it finishes
 * with RESULT_OK and a crop that starts at 0,0 and spans the whole bitmap. The "startPrice" extra
 * comes back unchanged as "finalPrice".
 */
package com.solrovia.yonatanhalperin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solrovia.yonatanhalperin.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image to crop. Confirming returns the crop, the whole image, and the final price.
 */
public class ImageCroppingActivity extends BaseActivity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_cropping);
		imageView = findViewById(R.id.image_cropping);
		// Picasso loads asynchronously, so the bitmap appears later; that is why onConfirm checks
		// the drawable first.
		Picasso.with(this).load(getIntent().getStringExtra("image")).into(imageView);
	}

	public void onConfirm(View view) {
		// Nothing to crop until the image has loaded.
		if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
			return;
		}
		Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		Intent data = new Intent();
		// The crop is the full bitmap: a 30 by 40 image gives fromX 0, fromY 0, width 30, height
		// 40.
		data.putExtra("fromX", 0);
		data.putExtra("fromY", 0);
		data.putExtra("width", image.getWidth());
		data.putExtra("height", image.getHeight());
		// With no "startPrice" extra, the final price is 0.
		data.putExtra("finalPrice", getIntent().getDoubleExtra("startPrice", 0));
		setResult(RESULT_OK, data);
		finish();
	}
}
