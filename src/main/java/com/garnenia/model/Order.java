/*
 * Holds one order record as flat strings, filled by Gson from JSON whose keys match the field
 * names, except the key "id", which lands in oId. Each getter and setter only reads or writes the
 * public field of the same name, so direct field access and accessor calls see the same state.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

public class Order {
	
	/**
	 * Gson takes the JSON key "id" into this field; the accessors keep the field name, hence
	 * getoId and setoId rather than getId.
	 */
	@SerializedName("id")
	public String oId;
	/**
	 * Values such as car_price stay strings, so callers must parse them before any arithmetic; a
	 * key absent from the JSON leaves its field null.
	 */
	public String car_dingjin;
	public String car_id;
	public String car_price;
	public String car_type;
	public String cs_name;
	public String dealer_id;
	public String m_image;
	public String m_name;
	public String out_trade_no;
	public String s_title;
	public String zf_status;
	
	public String getCar_dingjin() {
		return car_dingjin;
	}
	
	public String getCar_id() {
		return car_id;
	}
	
	public String getCar_price() {
		return car_price;
	}
	
	public String getCar_type() {
		return car_type;
	}
	public String getCs_name() {
		return cs_name;
	}
	public String getDealer_id() {
		return dealer_id;
	}
	public String getM_image() {
		return m_image;
	}
	public String getM_name() {
		return m_name;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public String getS_title() {
		return s_title;
	}
	public String getZf_status() {
		return zf_status;
	}
	public String getoId() {
		return oId;
	}
	
	public void setCar_dingjin(String car_dingjin) {
		this.car_dingjin = car_dingjin;
	}
	
	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}
	public void setCar_price(String car_price) {
		this.car_price = car_price;
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}
	
	public void setCs_name(String cs_name) {
		this.cs_name = cs_name;
	}
	
	public void setDealer_id(String dealer_id) {
		this.dealer_id = dealer_id;
	}
	public void setM_image(String m_image) {
		this.m_image = m_image;
	}
	public void setM_name(String m_name) {
		this.m_name = m_name;
	}
	
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public void setS_title(String s_title) {
		this.s_title = s_title;
	}
	public void setZf_status(String zf_status) {
		this.zf_status = zf_status;
	}
	
	
	public void setoId(String oId) {
		this.oId = oId;
	}
}
