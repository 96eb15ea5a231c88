/*
 * Receives one item's detail record from JSON through Gson and exposes it through public String
 * fields with matching getters and setters. Gson sets the fields by reflection and matches each
 * JSON key to the field of the same name, except "id", which goes to eId; absent keys leave fields
 * null and unknown keys are ignored. Besides scalar text, the record carries a list of strings and
 * a list of nested Equipment_mall records. Gson parses each nested record with that class's own
 * rules, so a nested "id" lands in its eId.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EquipmentDetail_mall {

    /**
     * Without the annotation the JSON key would have to be eId; any other spelling leaves the
     * field null.
     */
    @SerializedName("id")
    public String eId;
    /**
     * Every scalar value, including any numeric-looking text, stays as the text received. Parsing
     * is left to the caller, and methods such as Integer.parseInt throw on null or empty input.
     */
    public String m_name;
    public String m_pname;
    public String b_name;
    public String m_content;
    public String m_sort;
    public String m_bz_size;
    public String m_wz_size;
    public String m_press;
    public String m_publish_time;
    public String m_kaiben;
    public String m_value;
    public String m_author;
    public String m_paper;
    public String m_zhijia;
    public String m_mianliao;
    public String m_diyong;
    public String m_taozhuang;
    public String z_hits;
    public String m_chicun;
    public String cs_name;
    public String lx_tel;
    public String cs_address;
    public String cs_map;
    public String m_package;
    public String m_zhangdi;
    public String lx_name;
    public String m_zhongliang;
    public String m_peijian;
    public String cs_id;
    /**
     * Filled from a JSON array of strings in array order. An empty array gives an empty list and a
     * missing key gives null, so check for null before iterating.
     */
    public List<String> focus;
    /**
     * Each array element becomes an Equipment_mall. Keys present in the element but not declared
     * in that class are dropped, so only the fields it declares survive.
     */
    public List<Equipment_mall> like_list;
    public String m_isbn;
    public String p_name;

    /**
     * The accessors below read or assign the public field of the same name and nothing else, so
     * using the field directly is equivalent.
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

    public String getCs_name() {
        return cs_name;
    }

    public List<String> getFocus() {
        return focus;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this record.
     */
    public List<Equipment_mall> getLike_list() {
        return like_list;
    }

    public String getLx_name() {
        return lx_name;
    }

    public String getLx_tel() {
        return lx_tel;
    }

    public String getM_author() {
        return m_author;
    }

    public String getM_bz_size() {
        return m_bz_size;
    }

    public String getM_chicun() {
        return m_chicun;
    }

    public String getM_content() {
        return m_content;
    }

    public String getM_diyong() {
        return m_diyong;
    }

    public String getM_isbn() {
        return m_isbn;
    }

    public String getM_kaiben() {
        return m_kaiben;
    }

    public String getM_mianliao() {
        return m_mianliao;
    }

    public String getM_name() {
        return m_name;
    }

    public String getM_package() {
        return m_package;
    }

    public String getM_paper() {
        return m_paper;
    }

    public String getM_peijian() {
        return m_peijian;
    }

    public String getM_pname() {
        return m_pname;
    }

    public String getM_press() {
        return m_press;
    }

    public String getM_publish_time() {
        return m_publish_time;
    }

    public String getM_sort() {
        return m_sort;
    }

    public String getM_taozhuang() {
        return m_taozhuang;
    }

    public String getM_value() {
        return m_value;
    }

    public String getM_wz_size() {
        return m_wz_size;
    }

    public String getM_zhangdi() {
        return m_zhangdi;
    }

    public String getM_zhijia() {
        return m_zhijia;
    }

    public String getP_name() {
        return p_name;
    }

    public String getZ_hits() {
        return z_hits;
    }

    /**
     * geteId and seteId keep the field's lowercase first letter after get and set, so bean tools
     * see the property as eId.
     */
    public String geteId() {
        return eId;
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

    public void setCs_name(String cs_name) {
        this.cs_name = cs_name;
    }

    public void setFocus(List<String> focus) {
        this.focus = focus;
    }

    /**
     * Keeps the caller's list object, so later edits to that list are visible through this record.
     */
    public void setLike_list(List<Equipment_mall> like_list) {
        this.like_list = like_list;
    }

    public void setLx_name(String lx_name) {
        this.lx_name = lx_name;
    }

    public void setLx_tel(String lx_tel) {
        this.lx_tel = lx_tel;
    }

    public void setM_author(String m_author) {
        this.m_author = m_author;
    }

    public void setM_bz_size(String m_bz_size) {
        this.m_bz_size = m_bz_size;
    }

    public void setM_chicun(String m_chicun) {
        this.m_chicun = m_chicun;
    }

    public void setM_content(String m_content) {
        this.m_content = m_content;
    }

    public void setM_diyong(String m_diyong) {
        this.m_diyong = m_diyong;
    }

    public void setM_isbn(String m_isbn) {
        this.m_isbn = m_isbn;
    }

    public void setM_kaiben(String m_kaiben) {
        this.m_kaiben = m_kaiben;
    }

    public void setM_mianliao(String m_mianliao) {
        this.m_mianliao = m_mianliao;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }

    public void setM_package(String m_package) {
        this.m_package = m_package;
    }

    public void setM_paper(String m_paper) {
        this.m_paper = m_paper;
    }

    public void setM_peijian(String m_peijian) {
        this.m_peijian = m_peijian;
    }

    public void setM_pname(String m_pname) {
        this.m_pname = m_pname;
    }

    public void setM_press(String m_press) {
        this.m_press = m_press;
    }

    public void setM_publish_time(String m_publish_time) {
        this.m_publish_time = m_publish_time;
    }

    public void setM_sort(String m_sort) {
        this.m_sort = m_sort;
    }

    public void setM_taozhuang(String m_taozhuang) {
        this.m_taozhuang = m_taozhuang;
    }

    public void setM_value(String m_value) {
        this.m_value = m_value;
    }

    public void setM_wz_size(String m_wz_size) {
        this.m_wz_size = m_wz_size;
    }

    public void setM_zhangdi(String m_zhangdi) {
        this.m_zhangdi = m_zhangdi;
    }

    public void setM_zhijia(String m_zhijia) {
        this.m_zhijia = m_zhijia;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public void setZ_hits(String z_hits) {
        this.z_hits = z_hits;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}
