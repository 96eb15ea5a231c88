/*
 * Holds one summary record parsed from JSON by Gson, with each value as a String in a public field
 * plus a getter and setter that only read or assign it. It is also the element type of like_list
 * in EquipmentDetail_mall, so the same parsing rules apply there.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

public class Equipment_mall {

    /**
     * The JSON key "id" fills eId. Every other field matches the key of the same spelling, and a
     * key absent from the JSON leaves its field null.
     */
    @SerializedName("id")
    public String eId;
    public String m_cname;
    public String m_name;
    public String m_press;
    public String m_pname;
    public String m_value;
    public String m_sort;
    public String m_publish_time;
    public String m_image;
    public String b_name;
    public String cs_sname;

    public String getB_name() {
        return b_name;
    }

    public String getCs_sname() {
        return cs_sname;
    }

    public String getM_cname() {
        return m_cname;
    }

    public String getM_image() {
        return m_image;
    }

    public String getM_name() {
        return m_name;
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

    public String getM_value() {
        return m_value;
    }

    /**
     * geteId keeps the lowercase e of the field name, so bean tools see the property as eId.
     */
    public String geteId() {
        return eId;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public void setCs_sname(String cs_sname) {
        this.cs_sname = cs_sname;
    }

    public void setM_cname(String m_cname) {
        this.m_cname = m_cname;
    }

    public void setM_image(String m_image) {
        this.m_image = m_image;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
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

    public void setM_value(String m_value) {
        this.m_value = m_value;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}
