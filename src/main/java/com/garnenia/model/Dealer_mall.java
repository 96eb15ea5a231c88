/*
 * Holds one record that Gson can fill from JSON and that LitePal can save as a database row, since
 * the class extends LitePalSupport and its String fields map to columns.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

public class Dealer_mall extends LitePalSupport {

    /**
     * The server's "id" goes into cs_id, an ordinary column kept apart from the row id that
     * LitePal assigns itself.
     */
    @SerializedName("id")
    public String cs_id;
    public String cs_logo;
    public String cs_name;
    public String cs_address;
    public String xs_tel;

    public String getCs_address() {
        return cs_address;
    }

    public String getCs_id() {
        return cs_id;
    }

    public String getCs_logo() {
        return cs_logo;
    }

    public String getCs_name() {
        return cs_name;
    }

    public String getXs_tel() {
        return xs_tel;
    }

    public void setCs_address(String cs_address) {
        this.cs_address = cs_address;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public void setCs_logo(String cs_logo) {
        this.cs_logo = cs_logo;
    }

    public void setCs_name(String cs_name) {
        this.cs_name = cs_name;
    }

    public void setXs_tel(String xs_tel) {
        this.xs_tel = xs_tel;
    }
}
