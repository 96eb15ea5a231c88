/*
 * Brand of the car index, filled by Gson from JSON and stored with LitePal; the fields are exposed
 * through getters only.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * A brand of the car database index (app_car_brand).
 */
public class CarBrand extends LitePalSupport {

    /**
     * The JSON id is held in brandId, apart from the row id that LitePal manages.
     */
    @SerializedName("id")
    private String brandId;
    private String brand;
    private String initial;
    private String logo;

    public String getBrand() {
        return brand;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getInitial() {
        return initial;
    }

    public String getLogo() {
        return logo;
    }
}
