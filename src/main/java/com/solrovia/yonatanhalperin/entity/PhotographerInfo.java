package com.solrovia.yonatanhalperin.entity;

import android.graphics.Color;

/**
 * The photographer's settings: the texts the screens show, their colour and language.
 */
public class PhotographerInfo {

	public String language = "en";
	public String txtSelected = "Selected";
	public String txtAll = "All";
	public String txtAddToCart = "Add to cart";
	public String txtselectUpFrom = "Select from {min} to {max}";
	public String txtShoppingCart = "Shopping cart";
	public int titleFontColor = Color.WHITE;

	public boolean isEnglishVersion() {
		return "en".equals(language);
	}
}
