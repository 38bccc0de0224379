/*
 * Reads an option's id and name from JSON; missing keys give 0 and an empty name.
 */
package com.solrovia.yonatanhalperin.entity;

import org.json.JSONObject;

public class OptionInfo {

	public int id;
	public String name;

	public OptionInfo(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
	}
}
