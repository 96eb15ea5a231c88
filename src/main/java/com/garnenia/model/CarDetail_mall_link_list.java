/*
 * Gson-filled row of a related RV list; the field names match the JSON keys, except id, which is
 * read into mId.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

/**
 * A related RV in CarDetail_mall.link_list.
 */
public class CarDetail_mall_link_list {

    @SerializedName("id")
    public String mId;
    public String m_name;
    public String m_image;
    public String m_cname;
    public String m_type;
    public String m_pailiang;
    public String m_value;
    public String m_price;
    public String m_date;
    public String b_name;
    public String cs_sname;
    public String s_title;
}
