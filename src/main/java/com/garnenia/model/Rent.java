/*
 * Holds one listing entry as strings, filled by Gson from JSON by field name; it is also the
 * element type of RentDetail.like_list, so the nested objects there parse with these same
 * mappings. Accessors only read or write the public fields.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

public class Rent {

	/**
	 * A key absent from the JSON leaves its field null.
	 */
	public String b_name;
	public String fb_name;
	public String m_biansuxiang;
	public String m_cname;
	public String m_hezai;
	public String m_image;
	public String m_name;
	public String m_value;
	public String s_title;
	/**
	 * The JSON key "id" goes into rId, including for each like_list entry inside a RentDetail; the
	 * accessors are getrId and setrId.
	 */
	@SerializedName("id")
	public String rId;

	public String getB_name() {
		return b_name;
	}

	public String getFb_name() {
		return fb_name;
	}

	public String getM_biansuxiang() {
		return m_biansuxiang;
	}

	public String getM_cname() {
		return m_cname;
	}

	public String getM_hezai() {
		return m_hezai;
	}

	public String getM_image() {
		return m_image;
	}

	public String getM_name() {
		return m_name;
	}

	public String getM_value() {
		return m_value;
	}

	public String getS_title() {
		return s_title;
	}

	public String getrId() {
		return rId;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public void setFb_name(String fb_name) {
		this.fb_name = fb_name;
	}

	public void setM_biansuxiang(String m_biansuxiang) {
		this.m_biansuxiang = m_biansuxiang;
	}

	public void setM_cname(String m_cname) {
		this.m_cname = m_cname;
	}

	public void setM_hezai(String m_hezai) {
		this.m_hezai = m_hezai;
	}

	public void setM_image(String m_image) {
		this.m_image = m_image;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public void setM_value(String m_value) {
		this.m_value = m_value;
	}

	public void setS_title(String s_title) {
		this.s_title = s_title;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}

}
