/*
 * Holds one order's full record as strings, filled by Gson from JSON by field name, with the key
 * "id" mapped to oId. It repeats several fields of Order but is a separate class with no shared
 * parent, so adding a field to one leaves the other unchanged. The accessors only read or write
 * the public fields.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

public class OrderDetail {
	
	/**
	 * Gson puts the JSON key "id" here; every other field must match its JSON key exactly, and a
	 * key absent from the JSON leaves its field null.
	 */
	@SerializedName("id")
	public String oId;
	public String out_trade_no;
	public String m_image;
	public String m_name;
	public String cs_name;
	public String buy_time;
	public String buy_from;
	public String pay_type;
	public String car_dingjin;
	public String car_price;
	/**
	 * car_type and s_title have no getter or setter in this class, so code reaches them through
	 * the public fields.
	 */
	public String car_type;
	public String s_title;
	/**
	 * trade_no and out_trade_no are separate fields with separate accessors, each filled from its
	 * own JSON key.
	 */
	public String trade_no;
	public String tidan_time;
	public String zf_status;
	
	
	public String getBuy_from() {
		return buy_from;
	}
	
	public String getBuy_time() {
		return buy_time;
	}
	
	public String getCar_dingjin() {
		return car_dingjin;
	}
	
	
	public String getCar_price() {
		return car_price;
	}
	
	public String getCs_name() {
		return cs_name;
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
	
	public String getPay_type() {
		return pay_type;
	}
	
	public String getTidan_time() {
		return tidan_time;
	}
	
	
	public String getTrade_no() {
		return trade_no;
	}
	
	public String getZf_status() {
		return zf_status;
	}
	
	public String getoId() {
		return oId;
	}
	
	public void setBuy_from(String buy_from) {
		this.buy_from = buy_from;
	}
	
	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}
	
	public void setCar_dingjin(String car_dingjin) {
		this.car_dingjin = car_dingjin;
	}
	
	public void setCar_price(String car_price) {
		this.car_price = car_price;
	}
	
	public void setCs_name(String cs_name) {
		this.cs_name = cs_name;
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
	
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	
	
	public void setTidan_time(String tidan_time) {
		this.tidan_time = tidan_time;
	}
	
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
	
	public void setZf_status(String zf_status) {
		this.zf_status = zf_status;
	}
	
	public void setoId(String oId) {
		this.oId = oId;
	}
	
	
	
}
