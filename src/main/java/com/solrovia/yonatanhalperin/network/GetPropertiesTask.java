/*
 * Requests properties?productID=N from the shop server and turns the JSON answer into two lists,
 * an optional colour and a price for the listener. The request runs through ShopServerTask, so
 * onAnswer runs on the main thread once the progress dialog is dismissed. A null answer ends the
 * call without notifying the listener.
 */
package com.solrovia.yonatanhalperin.network;

import android.content.Context;

import com.solrovia.yonatanhalperin.entity.ColorItem;
import com.solrovia.yonatanhalperin.entity.OptionInfo;
import com.solrovia.yonatanhalperin.entity.OptionPriceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a product's properties from the shop server. The listener is not called when the
 * request fails.
 */
public class GetPropertiesTask extends ShopServerTask {

	public interface OnGetPropertieslistener {
		void onResponse(ArrayList<OptionInfo> optionInfos, ArrayList<OptionPriceInfo> opts, ColorItem colorSelected, double price);
	}

	private final OnGetPropertieslistener listener;

	public GetPropertiesTask(Context context, long productId, boolean showProgress, OnGetPropertieslistener listener) {
		super(context, "properties?productID=" + productId, null, showProgress);
		this.listener = listener;
	}

	@Override
	protected void onAnswer(JSONObject answer) {
		if (answer == null) {
			return;
		}
		ArrayList<OptionInfo> optionInfos = new ArrayList<>();
		JSONArray options = answer.optJSONArray("options");
		// A missing array leaves the list empty rather than failing; the same holds for
		// "optionPrices" below.
		for (int i = 0; options != null && i < options.length(); i++) {
			optionInfos.add(new OptionInfo(options.optJSONObject(i)));
		}
		ArrayList<OptionPriceInfo> optionPrices = new ArrayList<>();
		JSONArray prices = answer.optJSONArray("optionPrices");
		for (int i = 0; prices != null && i < prices.length(); i++) {
			optionPrices.add(new OptionPriceInfo(prices.optJSONObject(i)));
		}
		JSONObject color = answer.optJSONObject("color");
		// A missing "color" passes null, and a missing "price" passes NaN.
		listener.onResponse(optionInfos, optionPrices, color == null ? null : new ColorItem(color), answer.optDouble("price"));
	}
}
