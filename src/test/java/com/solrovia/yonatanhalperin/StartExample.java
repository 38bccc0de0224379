package com.solrovia.yonatanhalperin;

import static com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity;
import com.solrovia.yonatanhalperin.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric is the app's host. With the shop server of stubs/ running, this signs a
 * customer in, opens the gallery for a product, prints what it shows and writes target/gallery.png:
 *   mvn test -Dtest=StartExample [-Dproduct=1 -Dmin=1 -Dmax=0 -Dprice=20 -Doptions={} -Dcrop=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	/** The sign-in stand-in: a customer with two folders of images on the shop server. */
	public static void signIn() {
		WZApplication.userInfo = new UserInfo();
		WZApplication.userInfo.GUID = "customer-1";
		for (String[] files : new String[][] { { "red.png", "blue.png" }, { "green.png" } }) {
			UserInfo.Folder folder = new UserInfo.Folder();
			for (String file : files) {
				folder.files.add(image(file));
			}
			WZApplication.userInfo.images.add(folder);
		}
	}

	public static String image(String name) {
		return RuntimeEnvironment.getApplication().getString(R.string.server_url) + "images/" + name;
	}

	@Test
	public void start() throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGalleryForProductActivity.class)
				.putExtra(EXTRA_PRODUCT_ID, Long.getLong("product", 1)).putExtra(EXTRA_MIN_VAL, Integer.getInteger("min", 1))
				.putExtra(EXTRA_MAX_VAL, Integer.getInteger("max", 0)).putExtra(EXTRA_TOTAL_PRICE, Double.parseDouble(System.getProperty("price", "20")))
				.putExtra(EXTRA_JSON_OPTIONS, System.getProperty("options", "{}")).putExtra(EXTRA_NEED_CROPPING, Boolean.getBoolean("crop"));
		Activity gallery = Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup().get();
		// The images arrive when the main looper runs, Picasso's after a delay on Robolectric's clock.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		for (int id : new int[] { R.id.text_select_description, R.id.text_selected_value }) {
			System.out.println(((TextView) gallery.findViewById(id)).getText());
		}
		System.out.println("Title: " + ((TextView) ((ViewGroup) gallery.findViewById(R.id.top_nav_bar)).getChildAt(1)).getText());
		System.out.println("Tiles: " + ((RecyclerView) gallery.findViewById(R.id.folder_grid)).getChildCount());

		View window = gallery.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
