/*
 * Lets a logged-in user pick between a minimum and a maximum number of their own photos for one
 * product, then adds that product to the cart. onCreate reads the product id, limits, options JSON
 * and price from the intent or saved state. onResume flattens the user's image folders into a list
 * of (folder index, file index) pairs and shows it in a two-column grid. The grid's checkboxes and
 * the select-all button all write to the shared checkedPositions set, which onAddToCart checks
 * against the limits. With cropping enabled and exactly one photo chosen, the crop screen runs
 * first and its result feeds addToCart; otherwise addToCart runs at once.
 */
package com.solrovia.yonatanhalperin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovia.yonatanhalperin.R;
import com.solrovia.yonatanhalperin.WZApplication;
import com.solrovia.yonatanhalperin.entity.ColorItem;
import com.solrovia.yonatanhalperin.entity.OptionInfo;
import com.solrovia.yonatanhalperin.entity.OptionPriceInfo;
import com.solrovia.yonatanhalperin.network.GetPropertiesTask;
import com.solrovia.yonatanhalperin.network.SaveProductInCartTask;
import com.solrovia.yonatanhalperin.utils.MyLog;
import com.solrovia.yonatanhalperin.utils.Pair;
import com.solrovia.yonatanhalperin.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Gallery for a product.
 */
public class UserGalleryForProductActivity extends BaseActivity {

	/**
	 * Request code for the crop screen; onActivityResult acts only on a result carrying this code.
	 */
	private final static int REQUEST_CROPPING_IMAGE = 1;

	/**
	 * Keys for intent extras; the product id, limits, options and price keys are also reused as
	 * saved-state keys in onSaveInstanceState.
	 */
	public static final String EXTRA_PRODUCT_ID = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_PRODUCT_ID";
	public static final String EXTRA_MIN_VAL = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_MIN_VAL";
	public static final String	EXTRA_MAX_VAL = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_MAX_VAL";
	public static final String EXTRA_NEED_CROPPING = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_NEED_CROPPING";
	public static final String EXTRA_CROPPING_PROPERTIES = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_CROPPING_PROPERTIES";

	public static final String EXTRA_JSON_OPTIONS = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_JSON_OPTIONS";
	public static final String EXTRA_TOTAL_PRICE = "com.solrovia.yonatanhalperin.activity.UserGalleryForProductActivity.EXTRA_TOTAL_PRICE";

	private Spinner spinnerFolder;

	private RecyclerView mProductsRecyclerView;

	private String mOptions;
	private TextView textSelectDescription;
	private String mSelectedDescription;
	private String mSelectedDescriptionHtmlFormat;
	private TextView textSelectedValue;
	private String mSelectedText;

	private Button btnSelectAll;


	private int mMinValue;
	private int mMaxValue;

	/**
	 * Each pair is (index into userInfo.images, index into that folder's files); a grid position
	 * is the index into this list.
	 */
	private List<Pair<Integer, Integer>> listImages;

	/**
	 * Price sent to the cart when no cropping happens; after cropping, the crop screen's
	 * finalPrice is sent instead.
	 */
	private double mTotalPrice;

	/**
	 * Adapter positions of the selected photos, used as indexes into listImages; being a set, a
	 * position is held at most once, so its size is the selected count.
	 */
	@NonNull
	private Set<Integer> checkedPositions = new HashSet<>();

	private long mProductId;

	private boolean mNeedCropping;
	private int mCroppingProperties;

	TopNavigationBar topNavigationBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(WZApplication.photographerInfo.isEnglishVersion()) {
			setContentView(R.layout.activity_gallery_for_product);
		}
		else {
			setContentView(R.layout.activity_gallery_for_product_rtl);
		}

		// Returning here skips all later setup, which reads userInfo.
		if (WZApplication.userInfo == null || !WZApplication.userInfo.isLogined()) {
			startOver();
			return;
		}

		// A fresh start reads the intent with defaults of -1 for the product, 0 for both limits
		// and 0 for the price; a recreated activity reads the values saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			mProductId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
			mMinValue = getIntent().getIntExtra(EXTRA_MIN_VAL, 0);
			mMaxValue = getIntent().getIntExtra(EXTRA_MAX_VAL, 0);
			mOptions = getIntent().getStringExtra(EXTRA_JSON_OPTIONS);
			mTotalPrice = getIntent().getDoubleExtra(EXTRA_TOTAL_PRICE, 0);
		} else {
			mProductId =  savedInstanceState.getLong(EXTRA_PRODUCT_ID);
			mMinValue =  savedInstanceState.getInt(EXTRA_MIN_VAL);
			mMaxValue =  savedInstanceState.getInt(EXTRA_MAX_VAL);
			mOptions = savedInstanceState.getString(EXTRA_JSON_OPTIONS);
			mTotalPrice = savedInstanceState.getDouble(EXTRA_TOTAL_PRICE, 0);
		}

		// The cropping flags are not saved in the bundle, so they are always read from the intent,
		// which the activity keeps across recreation.
		mNeedCropping = getIntent().getBooleanExtra(EXTRA_NEED_CROPPING, false);
		mCroppingProperties = getIntent().getIntExtra(EXTRA_CROPPING_PROPERTIES, 0);

		// -1 is the default used above when the intent carries no product id.
		if (mProductId == -1) {
			finish();
		}

		// The %s is filled with the selected count and rendered through Html.fromHtml, so the
		// label text appears in bold.
		mSelectedText = "<b>" + WZApplication.photographerInfo.txtSelected + ":</b> %s";

		topNavigationBar = findViewById(R.id.top_nav_bar);
		textSelectDescription = findViewById(R.id.text_select_description);
		textSelectedValue = findViewById(R.id.text_selected_value);
		mProductsRecyclerView = findViewById(R.id.folder_grid);
		btnSelectAll = findViewById(R.id.button_select_all);
		btnSelectAll.setText(WZApplication.photographerInfo.txtAll);

		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecyclerView.Adapter adapter = mProductsRecyclerView.getAdapter();
				if (adapter != null) {
					((GalleryRecyclerViewAdapter) adapter).selectAll();
				}
			}
		});

		spinnerFolder = findViewById(R.id.spinner_folder);
		((Button) findViewById(R.id.btn_add_cart)).setText(WZApplication.photographerInfo.txtAddToCart);

		// Two columns, scrolling vertically.
		mProductsRecyclerView.setLayoutManager(new GridLayoutManager(this,
				2,
				GridLayoutManager.VERTICAL, false));

		// Only the bar and spinner are set up here; the grid gets its adapter in refreshGallery,
		// called from onResume.
		initLayout();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_PRODUCT_ID, mProductId);
		outState.putInt(EXTRA_MIN_VAL, mMinValue);
		outState.putInt(EXTRA_MAX_VAL, mMaxValue);
		outState.putString(EXTRA_JSON_OPTIONS, mOptions);
		outState.putDouble(EXTRA_TOTAL_PRICE, mTotalPrice);

	}

	/**
	 * Example: two folders holding 3 and 2 files give (0,0),(0,1),(0,2),(1,0),(1,1), so the grid
	 * has five cells and position 3 maps to folder 1, file 0.
	 */
	private void refreshGallery() {

		listImages = new ArrayList<>();
		for (int key = 0; key < WZApplication.userInfo.images.size(); key++) {
			for (int picKey = 0; picKey < WZApplication.userInfo.images.get(key).files.size(); picKey++) {
				listImages.add(Pair.create(key, picKey));
			}
		}

		// A max of 0 means no upper limit was passed, so it becomes the photo count, 5 in the
		// example above; once set it is non-zero and is saved like that.
		if (mMaxValue == 0) {
			mMaxValue = listImages.size();
		}

		// The {min} and {max} placeholders are filled twice: as plain text for toasts and with
		// bold tags for the on-screen label.
		mSelectedDescription = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "" + mMinValue).replace("{max}", "" + mMaxValue);
		mSelectedDescriptionHtmlFormat = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "<b>" + mMinValue + "</b>").replace("{max}", "<b>" + mMaxValue + "</b>");
		
		textSelectDescription.setText(Html.fromHtml(mSelectedDescriptionHtmlFormat));

		textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, 0)));
		// A new adapter is built on every resume, but checkedPositions is kept, so earlier
		// selections reappear checked when the list is unchanged.
		mProductsRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), this.listImages));
	}

	public void initLayout() {
		topNavigationBar = findViewById(R.id.top_nav_bar);
		// The English layout puts the back arrow on the left and the drawer icon on the right; the
		// other layout swaps them.
		if (WZApplication.photographerInfo.isEnglishVersion()) {
			topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
			topNavigationBar.setRightImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
		} else {
			topNavigationBar.setLeftImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
			topNavigationBar.setRightImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
		}
		topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);

		// The spinner holds one fixed prompt entry and no folders.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[] { "Select folder..." });
		spinnerFolder.setAdapter(dataAdapter);

		onTopLeftClick(null);
	}

	@Override
	public void onTopRightClick(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		application.handleScreenTrackingAnalytics("UserGalleryForProductActivity");

		// Also runs after returning from the crop screen, before or after onActivityResult has
		// started the cart save.
		this.refreshGallery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crop rectangle and price default to 0 when missing, and the rectangle is packed as
		// x, y, width and height for the cart request.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CROPPING_IMAGE) {

			int cropWidth = data.getIntExtra("width", 0);
			int cropHeight = data.getIntExtra("height", 0);

			int cropx = data.getIntExtra("fromX", 0);
			int cropy = data.getIntExtra("fromY", 0);

			double finalPrice = data.getDoubleExtra("finalPrice", 0);

			final JSONObject croppingData = new JSONObject();
			try {
				croppingData.put("x", cropx);
				croppingData.put("y", cropy);
				croppingData.put("width", cropWidth);
				croppingData.put("height", cropHeight);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.addToCart(croppingData, finalPrice);

		}
	}

	/**
	 * Bounds are inclusive: with min 2 and max 5, selecting 1 or 6 photos shows the limits toast
	 * and nothing is sent.
	 */
	public void onAddToCart(View view) {
        int countSelected = checkedPositions.size();
		if (countSelected < mMinValue || countSelected > mMaxValue) {
			Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
			return;
		}

		// Cropping is offered only for a single photo; with several selected, the product goes to
		// the cart uncropped at mTotalPrice.
		if (mNeedCropping && countSelected == 1) {

			String urlFullImage = "";
            // The set's only element is the grid position, mapped through listImages to the stored
            // file string passed as the image.
            if (checkedPositions.iterator().hasNext()) {
                int key = checkedPositions.iterator().next();
                Pair<Integer, Integer> pair = listImages.get(key);
                urlFullImage = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
            }

			Intent intent = new Intent(this, ImageCroppingActivity.class);
			intent.putExtra("image", urlFullImage);
			intent.putExtra("croppingProperty", mCroppingProperties);
			intent.putExtra("productId", mProductId);
			intent.putExtra("positionProduct", 0);
			intent.putExtra("startPrice", mTotalPrice);

			startActivityForResult(intent, REQUEST_CROPPING_IMAGE);
		} else {
			this.addToCart(null, mTotalPrice);
		}
	}

	/**
	 * Two requests run in sequence: the properties fetch, then the cart save inside its callback.
	 * The fetched options, prices and colour are not used in the product JSON.
	 */
	private void addToCart(final JSONObject croppingData, final double finalPrice) {
		final int countSelected = checkedPositions.size();

		new GetPropertiesTask(getActivity(), mProductId, true, new GetPropertiesTask.OnGetPropertieslistener() {
			@Override
			public void onResponse(ArrayList<OptionInfo> optionInfos, ArrayList<OptionPriceInfo> opts,
					ColorItem colorSelected, double price) {

				JSONObject product = new JSONObject();
				try {
					product.put("uguid", WZApplication.userInfo.GUID);
					// The id is sent as a decimal string, not a number.
					product.put("productID", String.format("%d", mProductId));
					product.put("count", 1);
					product.put("totalPrice", finalPrice);
					product.put("variant", "{}");

					// The options extra is parsed into a nested object; a malformed string throws
					// and lands in the catch below.
					if (mOptions != null) {
						product.put("options", new JSONObject(mOptions));
					}

					// One photo goes in "picture" as a plain string; any other count, including
					// zero when min is 0, goes in "pictures" as the array text wrapped in braces,
					// e.g. {["a.jpg","b.jpg"]}.
					if (countSelected == 1) {
                        if (checkedPositions.iterator().hasNext()) {
                            int key = checkedPositions.iterator().next();
                            Pair<Integer, Integer> pair = listImages.get(key);
                            String imageName = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
                            product.put("picture", imageName);
                        }
 					} else {
						JSONArray images = new JSONArray();

						for (Integer position: checkedPositions) {
							Pair<Integer, Integer> pair = listImages.get(position);
							String imageName = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
							images.put(imageName);
						}
						product.put("pictures", "{" + images.toString() + "}");
					}

					if (croppingData != null) {
						product.put("croppingData", croppingData);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new SaveProductInCartTask(getActivity(), product, true, new SaveProductInCartTask.OnSaveProductInCartListner() {
					@Override
					public void OnSaveProductInCart(boolean success) {
						// Analytics logs the product id and mTotalPrice to two decimals, even when
						// the crop price was sent.
						application.handleEventTrackingAnalytics("UserProduct", "Add Product To Cart", String.format("ProductID: %s Price:%.2f", mProductId, mTotalPrice));

						// The success flag is not checked: the screen closes and the cart opens
						// either way.
						finish();
						Intent intent = new Intent(getActivity(), UserCartActivity.class);
						startActivity(intent);
					}
				}).execute();
			}
		}).execute();
	}

	/**
	 * Shows the flattened photo list, reading and changing the activity's selection set directly.
	 */
	private class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final Context mContext;
		/**
		 * The same list instance the activity holds, so positions agree with checkedPositions.
		 */
		private final List<Pair<Integer, Integer>> listImages;

		public GalleryRecyclerViewAdapter(Context context, List<Pair<Integer, Integer>> listImages) {
			this.mContext = context;
			this.listImages = listImages;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_gallery, parent, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			((ViewHolder) viewHolder).bind(listImages.get(position));
		}

		@Override
		public int getItemCount() {
			return (listImages == null) ? 0 : listImages.size();
		}

		/**
		 * Refuses when there are more photos than the max allows. Otherwise it toggles: if every
		 * photo is selected it clears them all, else it selects all of them. With 4 photos and max
		 * 5, the first tap selects 4 and the second clears.
		 */
		public void selectAll() {

			if (listImages.size() > mMaxValue) {
				Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
				return;
			}

			if (UserGalleryForProductActivity.this.checkedPositions.size() == listImages.size()) {
				UserGalleryForProductActivity.this.checkedPositions.clear();
			} else {
				for (int i = 0, size = listImages.size(); i < size; i++) {
					UserGalleryForProductActivity.this.checkedPositions.add(i);
				}
			}

			// Rebinding makes each holder set its checkbox from the updated set.
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			private final ImageView ivImage;
			private final CheckBox checked;
			private final View layoutContainer;

			public ViewHolder(View itemView) {
				super(itemView);
				ivImage = itemView.findViewById(R.id.image_view);
				checked = itemView.findViewById(R.id.checkbox);
				layoutContainer = itemView.findViewById(R.id.layout_container);

				// Tapping the image toggles the checkbox, but refuses to add once the set holds
				// max items; with max 3 and 3 chosen, tapping an unchecked photo only shows the
				// toast.
				ivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checked.isChecked() && checkedPositions.size() >= mMaxValue) {
							Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
							return;
						}

						// This fires onCheckedChanged, which updates the set, border and counter.
						checked.setChecked(!checked.isChecked());
					}
				});

				// A direct checkbox tap toggles it first, firing onCheckedChanged, and this
				// listener runs afterwards. With max 3 and 3 chosen, a fourth tap makes the set 4,
				// so the box is unchecked and the listener removes that position again.
				checked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (checked.isChecked() && checkedPositions.size() > mMaxValue) {
							Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
							checked.setChecked(false);// return to default
							return;
						}
					}
				});

				// Keeps the set, the cell border and the selected-count label in step with every
				// checked change, whether from a tap or from bind.
				checked.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						if (isChecked) {
							checkedPositions.add(getAdapterPosition());
                            layoutContainer.setBackgroundResource(R.drawable.green_border_rectangle_selected_images);
						} else {
							checkedPositions.remove(getAdapterPosition());
							layoutContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}

						textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));
					}
				});
			}

			public void bind(Pair<Integer, Integer> index) {
				// The pair is resolved through userInfo.images to the stored file string used as
				// the image URL.
				String imageUrl = WZApplication.userInfo.images.get(index.first).files.get(index.second);
				
				int pos = imageUrl.lastIndexOf(".");
				imageUrl = imageUrl.substring(0, pos) + imageUrl.substring(pos);

				MyLog.d("Image = %s", imageUrl);

				// The pair is stored on the item view as its tag.
				itemView.setTag(index);
				// A transparent placeholder fills the cell until Picasso loads the image.
				Picasso.with(mContext).load(imageUrl).placeholder(android.R.color.transparent).into(ivImage);

				// Restores the checkbox from the shared set; since setChecked fires the change
				// listener, the border and counter are refreshed too.
				if (checkedPositions.contains(getAdapterPosition())) {
					checked.setChecked(true);
				} else {
					checked.setChecked(false);
				}

			}
		}
	}
}
