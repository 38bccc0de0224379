/*
 * Drives UserGalleryForProductActivity under Robolectric against the shop server, which is started
 * as a separate Java process. The tests check the screen's texts, selection limits, top bar, crop
 * flow and what the gallery saves in the cart. The server prints each saved body on a "cart: "
 * line, and a reader thread copies it into a queue that the tests poll. Each test resets the
 * photographer settings and signs in the customer with two folders before opening the screen.
 * Network answers and Picasso loads finish off the main thread, so the tests pump the main looper
 * between short sleeps until a condition holds.
 */
package com.solrovia.yonatanhalperin.activity;

import static com.solrovia.yonatanhalperin.StartExample.image;
import static com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.yonatanhalperin.R;
import com.solrovia.yonatanhalperin.StartExample;
import com.solrovia.yonatanhalperin.WZApplication;
import com.solrovia.yonatanhalperin.entity.PhotographerInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserGalleryForProductActivityTest {

	/**
	 * Started once before the first test of the class and destroyed after its last one.
	 */
	private static Process shopServer;
	/** The products that the shop server put in the cart. */
	private static final BlockingQueue<String> cart = new LinkedBlockingQueue<>();

	private UserGalleryForProductActivity gallery;

	@BeforeClass
	public static void startShopServer() throws Exception {
		// Launches the single source file with the running JDK's java binary; the relative path
		// needs the project root as the working directory, and stderr is merged so that one reader
		// sees all output.
		shopServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShopServer.java").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(shopServer.getInputStream()));
		// Blocks until the first line, which the server prints only after it starts listening, so
		// no test runs before the port is open.
		assertTrue(out.readLine().startsWith("Shop server on port"));
		// The thread keeps draining the output for the whole run; substring(6) strips the "cart: "
		// prefix and leaves only the JSON body.
		new Thread(() -> out.lines().filter(line -> line.startsWith("cart: ")).forEach(line -> cart.add(line.substring(6)))).start();
	}

	@AfterClass
	public static void stopShopServer() {
		shopServer.destroy();
	}

	@Before
	public void signIn() {
		// Drops lines left by an earlier test so they cannot be polled here.
		cart.clear();
		// Tests such as rightToLeftSwapsTheTopBarIcons change these shared static settings, so a
		// fresh object brings back the English defaults.
		WZApplication.photographerInfo = new PhotographerInfo();
		StartExample.signIn();
	}

	private static Intent product(long productId, int min, int max) {
		// Every product carries a size option and a total price of 22.5; the cart tests check that
		// both come back unchanged.
		return new Intent(RuntimeEnvironment.getApplication(), UserGalleryForProductActivity.class)
				.putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_MIN_VAL, min).putExtra(EXTRA_MAX_VAL, max)
				.putExtra(EXTRA_JSON_OPTIONS, "{\"size\":\"10x15\"}").putExtra(EXTRA_TOTAL_PRICE, 22.5);
	}

	private ActivityController<UserGalleryForProductActivity> open(Intent intent) {
		// setup runs create, start, postCreate, resume and visible, and idling the looper then
		// runs what those steps posted.
		ActivityController<UserGalleryForProductActivity> controller = Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup();
		gallery = controller.get();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 20 ms sleep and 100 ms of looper time: about 2 seconds real and 10
		// seconds on the looper's clock before the assert fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	private String text(int id) {
		return ((TextView) gallery.findViewById(id)).getText().toString();
	}

	private View tile(int position, int id) {
		// The images sit at adapter positions 0 to 2 in folder order: red, blue, green.
		return ((RecyclerView) gallery.findViewById(R.id.folder_grid)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	private View topBar(int index) {
		// Index 0 is the left icon, 1 the title and 2 the right icon, in the order
		// TopNavigationBar adds them.
		return ((ViewGroup) gallery.findViewById(R.id.top_nav_bar)).getChildAt(index);
	}

	private int topBarIcon(int index) {
		// Robolectric's bitmap shadow records which drawable resource the icon was decoded from.
		return shadowOf(((BitmapDrawable) ((ImageView) topBar(index)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private JSONObject addToCart() throws Exception {
		gallery.findViewById(R.id.btn_add_cart).performClick();
		// Finishing marks that the save succeeded; the cart line then gets up to 5 seconds to
		// arrive from the server.
		waitFor(gallery::isFinishing);
		assertEquals(UserCartActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		return new JSONObject(cart.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void showsEveryImageOfTheSignedInCustomer() throws Exception {
		// The pause and resume give the screen a second onResume, which the test expects to log a
		// second analytics screen entry.
		open(product(1, 1, 2)).pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Shopping cart", ((TextView) topBar(1)).getText().toString());
		assertEquals("Select from 1 to 2", text(R.id.text_select_description));
		assertEquals("Selected: 0", text(R.id.text_selected_value));
		assertEquals("All", text(R.id.button_select_all));
		assertEquals("Add to cart", text(R.id.btn_add_cart));
		// Both folders' images, 2 plus 1, are expected in a single grid.
		assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.folder_grid)).getAdapter().getItemCount());
		ImageView blue = (ImageView) tile(1, R.id.image_view);
		waitFor(() -> blue.getDrawable() instanceof BitmapDrawable);
		// The blue image is 30 by 40 pixels, which the crop tests rely on as well.
		assertEquals(30, ((BitmapDrawable) blue.getDrawable()).getBitmap().getWidth());
		assertEquals(2, ShadowLog.getLogsForTag("yonatanhalperin").stream().filter(log -> log.msg.equals("Analytics screen: UserGalleryForProductActivity")).count());
	}

	@Test
	public void closesWithoutProductOrCustomer() {
		// An id of -1 counts as no product, and the screen is expected to finish during create.
		Intent noProduct = product(1, 1, 2).putExtra(EXTRA_PRODUCT_ID, -1L);
		assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class, noProduct).create().get().isFinishing());
		// Without a signed-in customer the screen is also expected to finish during create.
		WZApplication.userInfo = null;
		assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class, product(1, 1, 2)).create().get().isFinishing());
	}

	@Test
	public void rightToLeftSwapsTheTopBarIcons() {
		// Any language other than "en" makes isEnglishVersion false, so "he" takes the
		// right-to-left path.
		WZApplication.photographerInfo.language = "he";
		open(product(1, 1, 2));
		assertEquals(View.LAYOUT_DIRECTION_RTL, gallery.findViewById(R.id.folder_grid).getLayoutDirection());
		// The bar itself stays left to right, so in this mode the drawer icon is expected on the
		// left and the back arrow on the right.
		assertEquals(R.drawable.ic_button_drawer, topBarIcon(0));
		assertEquals(R.drawable.back_arrow, topBarIcon(2));
		assertTrue(topBar(0).getLeft() < topBar(2).getLeft());
	}

	@Test
	public void selectsUpToTheMaximum() {
		// With min 1 and max 1, one selection reaches the limit.
		open(product(1, 1, 1));
		tile(0, R.id.image_view).performClick();
		assertEquals("Selected: 1", text(R.id.text_selected_value));
		assertEquals(R.drawable.green_border_rectangle_selected_images, shadowOf(tile(0, R.id.layout_container).getBackground()).getCreatedFromResId());

		// A second image past the maximum is refused with a toast that repeats the select-from
		// text.
		tile(1, R.id.image_view).performClick();
		assertEquals("Select from 1 to 1", ShadowToast.getTextOfLatestToast());
		// The checkbox is refused the same way, so the count stays at 1.
		tile(1, R.id.checkbox).performClick();
		assertEquals("Selected: 1", text(R.id.text_selected_value));

		// Clicking the checkbox of a selected tile deselects it.
		tile(0, R.id.checkbox).performClick();
		assertEquals("Selected: 0", text(R.id.text_selected_value));
	}

	@Test
	public void allTogglesAFullSelection() {
		// The test expects max 0 to stand for the image count, 3, so All selects all three and a
		// second click clears them.
		open(product(1, 0, 0));
		for (String selected : new String[] { "Selected: 3", "Selected: 0" }) {
			gallery.findViewById(R.id.button_select_all).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(selected, text(R.id.text_selected_value));
		}
		// With max 2 and three images, selecting all would pass the limit, so only the toast is
		// expected.
		open(product(1, 0, 2));
		gallery.findViewById(R.id.button_select_all).performClick();
		assertEquals("Select from 0 to 2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsTheProductToTheCart() throws Exception {
		open(product(1, 1, 2));
		tile(0, R.id.image_view).performClick();
		JSONObject product = addToCart();
		// The server saves the body as sent: the GUID as uguid, the id as a string, one image as
		// picture and the options from the intent.
		assertEquals("customer-1", product.getString("uguid"));
		assertEquals("1", product.getString("productID"));
		assertEquals(1, product.getInt("count"));
		assertEquals(22.5, product.getDouble("totalPrice"), 0);
		assertEquals("{}", product.getString("variant"));
		assertEquals("10x15", product.getJSONObject("options").getString("size"));
		assertEquals(image("red.png"), product.getString("picture"));
	}

	@Test
	public void addsSeveralImagesAsPictures() throws Exception {
		// With min 2 and max 3, tiles 0 and 2 (red and green) are sent together under pictures,
		// not picture.
		open(product(1, 2, 3));
		tile(0, R.id.image_view).performClick();
		tile(2, R.id.image_view).performClick();
		// A HashSet of 0 and 2 gives them in that order.
		assertEquals("{" + new JSONArray(List.of(image("red.png"), image("green.png"))) + "}", addToCart().getString("pictures"));
	}

	@Test
	public void savesNothingOutsideTheCountOrForAnUnknownProduct() throws Exception {
		// Nothing is selected against a minimum of 1, so the click only toasts; no dialog means no
		// request was made.
		open(product(1, 1, 2));
		gallery.findViewById(R.id.btn_add_cart).performClick();
		assertEquals("Select from 1 to 2", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Product 99 is unknown to the server, so its request fails; the screen is expected to
		// stay open and nothing reaches the cart.
		open(product(99, 1, 2));
		tile(0, R.id.image_view).performClick();
		gallery.findViewById(R.id.btn_add_cart).performClick();
		// The dialog closing marks the end of the request; a one-second poll then confirms that no
		// cart line came.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(cart.poll(1, TimeUnit.SECONDS));
		assertFalse(gallery.isFinishing());
	}

	/** Selects the blue image, 30 by 40 pixels, and opens the crop screen as the gallery does. */
	private void crop(boolean confirm) throws Exception {
		// Cropping is required and max is 1, so Add to cart opens the crop screen for a result
		// instead of saving.
		open(product(1, 1, 1).putExtra(EXTRA_NEED_CROPPING, true));
		tile(1, R.id.image_view).performClick();
		gallery.findViewById(R.id.btn_add_cart).performClick();
		// Robolectric does not run started activities, so the crop screen is built from the
		// gallery's intent and its result is fed back with receiveResult.
		Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
		ImageCroppingActivity cropping = Robolectric.buildActivity(ImageCroppingActivity.class, crop).setup().get();
		ImageView image = cropping.findViewById(R.id.image_cropping);
		// Waits for Picasso, since onConfirm ignores the click until a bitmap is shown.
		waitFor(() -> image.getDrawable() != null);
		if (confirm) {
			((ViewGroup) image.getParent()).getChildAt(1).performClick();
		} else {
			// Back finishes without setResult, so the gallery receives RESULT_CANCELED and no
			// data.
			cropping.onBackPressed();
		}
		shadowOf(gallery).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
	}

	@Test
	public void addsTheCropToTheCart() throws Exception {
		crop(true);
		JSONObject product = addToCart();
		// The full crop of the 30 by 40 blue image arrives as x 0, y 0, width 30, height 40, and
		// the price passes through unchanged.
		assertEquals("{\"x\":0,\"y\":0,\"width\":30,\"height\":40}", product.getJSONObject("croppingData").toString());
		assertEquals(22.5, product.getDouble("totalPrice"), 0);
	}

	@Test
	public void backingOutOfTheCropSavesNothing() throws Exception {
		// After the cancelled crop, the test expects no request dialog and the selection kept.
		crop(false);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("Selected: 1", text(R.id.text_selected_value));
	}

	@Test
	public void rightIconClosesTheScreen() {
		open(product(1, 1, 2));
		// The right icon is expected to finish the gallery.
		topBar(2).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void recreatedScreenKeepsTheProduct() throws Exception {
		Bundle state = new Bundle();
		open(product(2, 1, 0)).saveInstanceState(state);
		// The new intent has no extras, so product, limits, options and price can only come from
		// the saved state.
		gallery = Robolectric.buildActivity(UserGalleryForProductActivity.class, new Intent(gallery, UserGalleryForProductActivity.class)).setup(state).get();
		ShadowLooper.idleMainLooper();
		// Max 0 is shown as 3, the number of images.
		assertEquals("Select from 1 to 3", text(R.id.text_select_description));

		tile(0, R.id.image_view).performClick();
		JSONObject product = addToCart();
		// The id, options and price of product 2 all survive the recreation.
		assertEquals("2", product.getString("productID"));
		assertEquals("10x15", product.getJSONObject("options").getString("size"));
		assertEquals(22.5, product.getDouble("totalPrice"), 0);
	}
}
