/*
 * Holds one profile record parsed from JSON by Gson, with every value kept as a String in a public
 * field plus a plain getter and setter for each. Gson fills the fields directly and matches each
 * key to the field of the same name, except the key "id", which is redirected to celebrityId; a
 * missing key leaves its field null.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

public class CelebrityDetail {

    public String content;
    public String zh_type;
    public String nickname;
    public String thumb;
    /**
     * hits, fs_num, dz_num and gz_num are text, not numbers; Integer.parseInt throws on null or
     * empty values, so guard before parsing.
     */
    public String hits;
    public String fs_num;
    public String dz_num;
    public String gz_id;
    public String gz_num;
    public String gz_status;
    /**
     * Without this annotation Gson would expect a key named celebrityId and leave the value null.
     */
    @SerializedName("id")
    public String celebrityId;

    public String getCelebrityId() {
        return celebrityId;
    }

    public String getContent() {
        return content;
    }

    public String getDz_num() {
        return dz_num;
    }

    public String getFs_num() {
        return fs_num;
    }

    public String getGz_id() {
        return gz_id;
    }

    public String getGz_num() {
        return gz_num;
    }

    public String getGz_status() {
        return gz_status;
    }

    public String getHits() {
        return hits;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getZh_type() {
        return zh_type;
    }

    public void setCelebrityId(String celebrityId) {
        this.celebrityId = celebrityId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDz_num(String dz_num) {
        this.dz_num = dz_num;
    }

    public void setFs_num(String fs_num) {
        this.fs_num = fs_num;
    }

    public void setGz_id(String gz_id) {
        this.gz_id = gz_id;
    }

    public void setGz_num(String gz_num) {
        this.gz_num = gz_num;
    }

    public void setGz_status(String gz_status) {
        this.gz_status = gz_status;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setZh_type(String zh_type) {
        this.zh_type = zh_type;
    }
}
