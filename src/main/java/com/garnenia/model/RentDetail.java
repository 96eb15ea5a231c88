/*
 * Holds one listing's detail record, filled by Gson from a JSON object: plain string fields by
 * matching name, "id" into rId, a string array into focus and an array of objects into like_list,
 * each parsed as a Rent. Getters hand back the stored references and setters replace them, with no
 * copying or checks, so a list obtained through getFocus or getLike_list is the object's own list.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RentDetail {
	public String cs_address;
	public String cs_id;
	public String cs_map;
	public String z_hits;
	public String cs_name;
	public String cs_position;
	/**
	 * Gson builds this list from a JSON array of strings; if the key is absent the field stays
	 * null, so check before iterating.
	 */
	public List<String> focus;
	public String m_biansuxiang;
	public String m_chuangwei;
	public String m_cname;
	public String m_content;
	public String m_dipan;
	public String m_hezai;
	public String m_name;
	public String m_paizhao;
	public String m_pname;
	public String m_type;
	public String m_value;
	public String s_title;
	/**
	 * As in Rent, the JSON key "id" maps to rId here, so both the detail and its like_list entries
	 * expose their ids as rId.
	 */
	@SerializedName("id")
	public String rId;
	public String xs_name;
	public String xs_tel;
	public String fb_name;
	public String b_name;
	/**
	 * Each element is a Rent, which lacks many of this class's fields, m_content, xs_tel and the
	 * cs_ fields among them.
	 */
	public List<Rent> like_list;
	
	public String getB_name() {
		return b_name;
	}
	public String getCs_address() {
		return cs_address;
	}
	public String getCs_id() {
		return cs_id;
	}
	public String getCs_map() {
		return cs_map;
	}
	public String getCs_name() {
		return cs_name;
	}
	public String getCs_position() {
		return cs_position;
	}
	public String getFb_name() {
		return fb_name;
	}
	public List<String> getFocus() {
		// Returns the held list itself; adding to or removing from it changes this object.
		return focus;
	}
	public List<Rent> getLike_list() {
		return like_list;
	}
	public String getM_biansuxiang() {
		return m_biansuxiang;
	}
	public String getM_chuangwei() {
		return m_chuangwei;
	}
	public String getM_cname() {
		return m_cname;
	}
	public String getM_content() {
		return m_content;
	}
	public String getM_dipan() {
		return m_dipan;
	}
	public String getM_hezai() {
		return m_hezai;
	}
	public String getM_name() {
		return m_name;
	}
	public String getM_paizhao() {
		return m_paizhao;
	}
	public String getM_pname() {
		return m_pname;
	}
	public String getM_type() {
		return m_type;
	}
	public String getM_value() {
		return m_value;
	}
	public String getS_title() {
		return s_title;
	}
	public String getXs_name() {
		return xs_name;
	}
	public String getXs_tel() {
		return xs_tel;
	}
	public String getZ_hits() {
		return z_hits;
	}
	public String getrId() {
		return rId;
	}
	
	
	
	public void setB_name(String b_name) {
		this.b_name = b_name;
	}
	public void setCs_address(String cs_address) {
		this.cs_address = cs_address;
	}
	
	
	public void setCs_id(String cs_id) {
		this.cs_id = cs_id;
	}
	public void setCs_map(String cs_map) {
		this.cs_map = cs_map;
	}
	
	public void setCs_name(String cs_name) {
		this.cs_name = cs_name;
	}
	public void setCs_position(String cs_position) {
		this.cs_position = cs_position;
	}
	public void setFb_name(String fb_name) {
		this.fb_name = fb_name;
	}
	/**
	 * Stores the given list reference as is; null is accepted and later returned by getFocus.
	 */
	public void setFocus(List<String> focus) {
		this.focus = focus;
	}
	/**
	 * As with setFocus, the reference is kept, not copied.
	 */
	public void setLike_list(List<Rent> like_list) {
		this.like_list = like_list;
	}
	
	
	public void setM_biansuxiang(String m_biansuxiang) {
		this.m_biansuxiang = m_biansuxiang;
	}
	
	public void setM_chuangwei(String m_chuangwei) {
		this.m_chuangwei = m_chuangwei;
	}
	public void setM_cname(String m_cname) {
		this.m_cname = m_cname;
	}
	public void setM_content(String m_content) {
		this.m_content = m_content;
	}
	public void setM_dipan(String m_dipan) {
		this.m_dipan = m_dipan;
	}
	public void setM_hezai(String m_hezai) {
		this.m_hezai = m_hezai;
	}
	public void setM_name(String m_name) {
		this.m_name = m_name;
	}
	public void setM_paizhao(String m_paizhao) {
		this.m_paizhao = m_paizhao;
	}
	public void setM_pname(String m_pname) {
		this.m_pname = m_pname;
	}
	public void setM_type(String m_type) {
		this.m_type = m_type;
	}
	public void setM_value(String m_value) {
		this.m_value = m_value;
	}
	public void setS_title(String s_title) {
		this.s_title = s_title;
	}
	
	
	public void setXs_name(String xs_name) {
		this.xs_name = xs_name;
	}
	public void setXs_tel(String xs_tel) {
		this.xs_tel = xs_tel;
	}
	
	public void setZ_hits(String z_hits) {
		this.z_hits = z_hits;
	}
	public void setrId(String rId) {
		this.rId = rId;
	}

}
