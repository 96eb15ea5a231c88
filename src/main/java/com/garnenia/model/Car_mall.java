/*
 * RV row filled by Gson from the mall list JSON and stored with LitePal; the JSON id goes to mId,
 * and the other fields keep their JSON key names.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * An RV row of the mall lists; t is the LitePal cache tag.
 */
public class Car_mall extends LitePalSupport {

    @SerializedName("id")
    public String mId;
    public String m_name;
    public String m_image;
    public String m_cname;
    public String m_type;
    public String m_value;
    public String m_price;
    public String m_pailiang;
    public String m_mileage;
    public String m_time;
    public String m_date;
    public String b_name;
    public String cs_sname;
    public String s_title;
    public String catname;
    /**
     * setT is the only method in this class that writes t.
     */
    public String t;

    public void setT(String t) {
        this.t = t;
    }
}
