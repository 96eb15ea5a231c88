package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * A car picture set of the picture list; cached in LitePal.
 */
public class CarImage extends LitePalSupport {

    /**
     * The JSON key "id" goes to imgId, apart from LitePal's own row id.
     */
    @SerializedName("id")
    private String imgId;
    private String thumb;
    private String model;

    public String getImgId() {
        return imgId;
    }

    public String getThumb() {
        return thumb;
    }

    public String getModel() {
        return model;
    }
}
