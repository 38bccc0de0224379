/*
 * Reads a colour's id and name from JSON; missing keys give 0 and an empty name.
 */
package com.solrovia.yonatanhalperin.entity;

import org.json.JSONObject;

public class ColorItem {

	public int id;
	public String name;

	public ColorItem(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
	}
}
