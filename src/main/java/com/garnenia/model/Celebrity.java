/*
 * Celebrity entry parsed by Gson and stored with LitePal, readable only through getters; the JSON
 * id is held in celebrityId, and zh_type keeps its JSON key name.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * A celebrity of the list; cached in LitePal.
 */
public class Celebrity extends LitePalSupport {

    @SerializedName("id")
    private String celebrityId;
    private String nickname;
    private String image;
    private String content;
    private String date;
    private String zh_type;

    public String getCelebrityId() {
        return celebrityId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getZh_type() {
        return zh_type;
    }
}
