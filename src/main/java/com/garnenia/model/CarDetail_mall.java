/*
 * Receives one item's detail record as Gson builds it from JSON, and hands its values to callers
 * through public fields or the matching getters and setters. Gson writes the fields directly by
 * reflection, so the accessors play no part in parsing; a JSON key that matches no field is
 * dropped, and a field whose key is absent stays null. Every scalar value is kept as a String,
 * including ones that look numeric, so any arithmetic or comparison needs parsing by the caller.
 * Two fields hold lists: one of plain strings and one of nested records of another type.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarDetail_mall {

    /**
     * The JSON key "id" lands in mId; without this annotation Gson would look for a key named mId
     * and the value would stay null. The other fields carry no annotation, so under Gson's default
     * naming each one matches the JSON key spelled exactly like the field; for example, the key
     * m_price fills m_price.
     */
    @SerializedName("id")
    public String mId;
    /**
     * Values stay as the text received: m_price arriving as "12.5" stays the String "12.5".
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on an empty
     * string, so check before parsing.
     */
    public String m_name;
    public String m_price;
    public String m_dingjin;
    public String m_xinghao;
    public String m_type;
    public String lx_tel;
    public String xs_tel;
    public String cs_name;
    public String m_content;
    public String b_name;
    public String cs_sname;
    public String p_name;
    public String m_chicun;
    public String m_pname;
    public String m_fadongji;
    public String m_dipan;
    public String m_zhouju;
    public String m_pailiang;
    public String m_zhiliang;
    public String m_tag;
    public String m_lunju;
    public String m_mileage;
    public String cs_address;
    public String cs_position;
    public String m_level;
    public String m_age;
    public String m_value;//评分
    public String m_date;//发布时间
    public String m_times;//更新时间
    public String lx_name;
    public String cs_map;
    public String m_gonglv;
    public String m_luntai;
    public String z_hits;
    public String cs_id;
    public String m_biansuxiang;
    public String m_ranliao;
    public String m_qianxuan;
    public String s_title;
    /**
     * Filled from a JSON array of strings in array order. An empty array gives an empty list,
     * while an absent key or JSON null leaves the field null, so code that iterates it must check
     * for null first.
     */
    public List<String> focus;
    /**
     * Each element of this JSON array is parsed into a CarDetail_mall_link_list by the same
     * field-name rules; Gson takes the element type from the field's generic signature.
     */
    public List<CarDetail_mall_link_list> link_list;

    /**
     * The getters and setters below only read or assign the public field of the same name and add
     * no checks, copies or defaults, so reading the field directly gives the same result.
     */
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

    public String getCs_sname() {
        return cs_sname;
    }

    /**
     * Returns the same list object the field holds, so changes made through it show up in this
     * record.
     */
    public List<String> getFocus() {
        return focus;
    }

    public List<CarDetail_mall_link_list> getLink_list() {
        return link_list;
    }

    public String getLx_name() {
        return lx_name;
    }

    public String getLx_tel() {
        return lx_tel;
    }

    public String getM_age() {
        return m_age;
    }

    public String getM_biansuxiang() {
        return m_biansuxiang;
    }

    public String getM_chicun() {
        return m_chicun;
    }

    public String getM_content() {
        return m_content;
    }

    public String getM_date() {
        return m_date;
    }

    public String getM_dingjin() {
        return m_dingjin;
    }

    public String getM_dipan() {
        return m_dipan;
    }

    public String getM_fadongji() {
        return m_fadongji;
    }

    public String getM_gonglv() {
        return m_gonglv;
    }

    public String getM_level() {
        return m_level;
    }

    public String getM_lunju() {
        return m_lunju;
    }

    public String getM_luntai() {
        return m_luntai;
    }

    public String getM_mileage() {
        return m_mileage;
    }

    public String getM_name() {
        return m_name;
    }

    public String getM_pailiang() {
        return m_pailiang;
    }

    public String getM_pname() {
        return m_pname;
    }

    public String getM_price() {
        return m_price;
    }

    public String getM_qianxuan() {
        return m_qianxuan;
    }

    public String getM_ranliao() {
        return m_ranliao;
    }

    public String getM_tag() {
        return m_tag;
    }

    public String getM_times() {
        return m_times;
    }

    public String getM_type() {
        return m_type;
    }

    public String getM_value() {
        return m_value;
    }

    public String getM_xinghao() {
        return m_xinghao;
    }

    public String getM_zhiliang() {
        return m_zhiliang;
    }

    public String getM_zhouju() {
        return m_zhouju;
    }

    public String getP_name() {
        return p_name;
    }

    public String getS_title() {
        return s_title;
    }

    public String getXs_tel() {
        return xs_tel;
    }

    public String getZ_hits() {
        return z_hits;
    }

    /**
     * getmId and setmId follow bean naming for a field whose second letter is upper case, so
     * bean-based tools see the property as mId, not MId.
     */
    public String getmId() {
        return mId;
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

    public void setCs_sname(String cs_sname) {
        this.cs_sname = cs_sname;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list are seen
     * here.
     */
    public void setFocus(List<String> focus) {
        this.focus = focus;
    }

    public void setLink_list(List<CarDetail_mall_link_list> link_list) {
        this.link_list = link_list;
    }

    public void setLx_name(String lx_name) {
        this.lx_name = lx_name;
    }

    public void setLx_tel(String lx_tel) {
        this.lx_tel = lx_tel;
    }

    public void setM_age(String m_age) {
        this.m_age = m_age;
    }

    public void setM_biansuxiang(String m_biansuxiang) {
        this.m_biansuxiang = m_biansuxiang;
    }

    public void setM_chicun(String m_chicun) {
        this.m_chicun = m_chicun;
    }

    public void setM_content(String m_content) {
        this.m_content = m_content;
    }

    public void setM_date(String m_date) {
        this.m_date = m_date;
    }

    public void setM_dingjin(String m_dingjin) {
        this.m_dingjin = m_dingjin;
    }

    public void setM_dipan(String m_dipan) {
        this.m_dipan = m_dipan;
    }

    public void setM_fadongji(String m_fadongji) {
        this.m_fadongji = m_fadongji;
    }

    public void setM_gonglv(String m_gonglv) {
        this.m_gonglv = m_gonglv;
    }

    public void setM_level(String m_level) {
        this.m_level = m_level;
    }

    public void setM_lunju(String m_lunju) {
        this.m_lunju = m_lunju;
    }

    public void setM_luntai(String m_luntai) {
        this.m_luntai = m_luntai;
    }

    public void setM_mileage(String m_mileage) {
        this.m_mileage = m_mileage;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }

    public void setM_pailiang(String m_pailiang) {
        this.m_pailiang = m_pailiang;
    }

    public void setM_pname(String m_pname) {
        this.m_pname = m_pname;
    }

    public void setM_price(String m_price) {
        this.m_price = m_price;
    }

    public void setM_qianxuan(String m_qianxuan) {
        this.m_qianxuan = m_qianxuan;
    }

    public void setM_ranliao(String m_ranliao) {
        this.m_ranliao = m_ranliao;
    }

    public void setM_tag(String m_tag) {
        this.m_tag = m_tag;
    }

    public void setM_times(String m_times) {
        this.m_times = m_times;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public void setM_value(String m_value) {
        this.m_value = m_value;
    }

    public void setM_xinghao(String m_xinghao) {
        this.m_xinghao = m_xinghao;
    }

    public void setM_zhiliang(String m_zhiliang) {
        this.m_zhiliang = m_zhiliang;
    }

    public void setM_zhouju(String m_zhouju) {
        this.m_zhouju = m_zhouju;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
    }

    public void setXs_tel(String xs_tel) {
        this.xs_tel = xs_tel;
    }

    public void setZ_hits(String z_hits) {
        this.z_hits = z_hits;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
