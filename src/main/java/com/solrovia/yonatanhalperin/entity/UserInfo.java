package com.solrovia.yonatanhalperin.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer and the folders of the customer's images.
 */
public class UserInfo {

	public String GUID;
	public List<Folder> images = new ArrayList<>();

	public boolean isLogined() {
		return GUID != null;
	}

	public static class Folder {
		/** The URL of each image. */
		public List<String> files = new ArrayList<>();
	}
}
