/*
 * Row of the following or fans list, parsed by Gson and stored with LitePal. Every field is a
 * String, count and sum included, and the JSON id is held in followId. The class has getters only.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * A row of my following / fans list (app_guanzhu).
 */
public class Follow extends LitePalSupport {

    @SerializedName("id")
    private String followId;
    private String dk_id;
    private String nickname;
    private String thumb;
    private String status;
    private String count;
    private String sum;

    public String getFollowId() {
        return followId;
    }

    public String getDk_id() {
        return dk_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStatus() {
        return status;
    }

    public String getCount() {
        return count;
    }

    public String getSum() {
        return sum;
    }
}
