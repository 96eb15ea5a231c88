/*
 * Carousel picture parsed by Gson and stored with LitePal, exposed through getters only; the JSON
 * id is held in imgId.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * A picture of the home carousel; cached in LitePal.
 */
public class FocusImage extends LitePalSupport {

    @SerializedName("id")
    private String imgId;
    private String thumb;
    private String stitle;
    private String link;

    public String getImgId() {
        return imgId;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStitle() {
        return stitle;
    }
}
