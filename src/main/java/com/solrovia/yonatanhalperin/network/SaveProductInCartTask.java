/*
 * POSTs the product JSON to the cart path. It reports true to the listener only when the answer
 * parses and holds "success": true. A failed request or any other answer reports false, so
 * failures still reach the listener, unlike in GetPropertiesTask.
 */
package com.solrovia.yonatanhalperin.network;

import android.content.Context;

import org.json.JSONObject;

/**
 * Saves a product in the customer's cart on the shop server.
 */
public class SaveProductInCartTask extends ShopServerTask {

	public interface OnSaveProductInCartListner {
		void OnSaveProductInCart(boolean success);
	}

	private final OnSaveProductInCartListner listener;

	public SaveProductInCartTask(Context context, JSONObject product, boolean showProgress, OnSaveProductInCartListner listener) {
		super(context, "cart", product.toString(), showProgress);
		this.listener = listener;
	}

	@Override
	protected void onAnswer(JSONObject answer) {
		listener.OnSaveProductInCart(answer != null && answer.optBoolean("success"));
	}
}
