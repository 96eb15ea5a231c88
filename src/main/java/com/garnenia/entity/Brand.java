/*
 * Plain data holder for one brand entry, filled through one of five constructors or the setters
 * and read back through the getters. Each constructor sets a different subset of fields and leaves
 * the others null. No constructor sets list, so it stays null until setList is called.
 */
package com.garnenia.entity;

import java.util.HashMap;
import java.util.List;

/**
 * 品牌 品牌图标
 */
public class Brand {
		
	/**
	 * Joins all seven fields into one line; null fields print as the word null, and list prints
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "Brand [brand_img=" + brand_img + ", brand_name=" + brand_name
				+ ", brand_id=" + brand_id + ", brand_letter=" + brand_letter
				+ ", brand_country=" + brand_country + ", letter=" + letter
				+ ", list=" + list + "]";
	}

	/**
	 * Sets only the icon and letter; name, id, brand_letter, country and list remain null.
	 */
	public Brand(String brand_img, String letter) {
		this.brand_img=brand_img;
		this.letter=letter;
	}

	public Brand(String brand_img, String brand_name, String letter) {
		this.brand_img=brand_img;
		this.brand_name=brand_name;
		this.letter=letter;
	}

	public Brand(String brand_img, String brand_name, String brand_id,
			String letter) {
		this.brand_img=brand_img;
		this.brand_name=brand_name;
		this.brand_id=brand_id;
		this.letter=letter;
	}

	/**
	 * Sets every field except list.
	 */
	public Brand(String brand_img, String brand_name, String brand_id,
			String brand_letter, String brand_country, String letter) {
		this.brand_img=brand_img;
		this.brand_name=brand_name;
		this.brand_id=brand_id;
		this.brand_letter=brand_letter;
		this.brand_country=brand_country;
		this.letter=letter;
	}

	/**
	 * Same as the six-argument form but without letter, which stays null until setLetter is
	 * called.
	 */
	public Brand(String brand_img, String brand_name, String brand_id,
			String brand_letter, String brand_country) {
		this.brand_img=brand_img;
		this.brand_name=brand_name;
		this.brand_id=brand_id;
		this.brand_letter=brand_letter;
		this.brand_country=brand_country;
	}

	public String getBrand_img() {
		return brand_img;
	}

	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_letter() {
		return brand_letter;
	}

	public void setBrand_letter(String brand_letter) {
		this.brand_letter = brand_letter;
	}

	public String getBrand_country() {
		return brand_country;
	}

	public void setBrand_country(String brand_country) {
		this.brand_country = brand_country;
	}
	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by this object.
	 */
	public List<HashMap<String,Object>> getList() {
		return list;
	}

	public void setList(List<HashMap<String,Object>> list) {
		this.list = list;
	}
	private String brand_img;//品牌图标
	private String brand_name;//品牌名称
	private String brand_id;//品牌ID
	private String brand_letter;//品牌首字母
	private String brand_country;//品牌国别
	private String letter;//首字母
	private List<HashMap<String,Object>> list;//品牌列表
}
