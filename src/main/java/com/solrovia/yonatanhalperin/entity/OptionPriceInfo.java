/*
 * Reads an option price from JSON; a missing price gives NaN, a missing id 0.
 */
package com.solrovia.yonatanhalperin.entity;

import org.json.JSONObject;

public class OptionPriceInfo {

	public int id;
	public double price;

	public OptionPriceInfo(JSONObject json) {
		id = json.optInt("id");
		price = json.optDouble("price");
	}
}
