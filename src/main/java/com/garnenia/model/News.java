/*
 * Article or video row parsed by Gson from news list JSON and stored with LitePal. Every field
 * except t has a getter. Only simpleDate and t have setters, so they are the fields that can be
 * changed after parsing. The JSON key id maps to newsId and from maps to source.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;
import org.litepal.crud.LitePalSupport;

/**
 * An article or video row of every news list (JSON keys as the server sends them); t is the LitePal cache tag, simpleDate the time it was cached.
 */
public class News extends LitePalSupport {

    /**
     * Kept in newsId so that it stays apart from the row id that LitePal manages for each saved
     * model.
     */
    @SerializedName("id")
    private String newsId;
    private String title;
    private String link;
    private String type;
    private String tag;
    private String smode;
    private String thumb1;
    private String thumb2;
    private String thumb3;
    private String author;
    private String date;
    private String hits;
    private String dk_name;
    private String xcid;
    private String escid;
    private String zlid;
    private String content;
    private String vid;
    // "from" is an SQL keyword, so the column has another name
    @SerializedName("from")
    private String source;
    /**
     * No getter; written only through setT.
     */
    private String t;
    /**
     * Written through setSimpleDate and read back through getSimpleDate.
     */
    private String simpleDate;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getSmode() {
        return smode;
    }

    public String getThumb1() {
        return thumb1;
    }

    public String getThumb2() {
        return thumb2;
    }

    public String getThumb3() {
        return thumb3;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getHits() {
        return hits;
    }

    public String getDk_name() {
        return dk_name;
    }

    public String getXcid() {
        return xcid;
    }

    public String getEscid() {
        return escid;
    }

    public String getZlid() {
        return zlid;
    }

    public String getContent() {
        return content;
    }

    public String getVid() {
        return vid;
    }

    /**
     * The getter keeps the JSON key's name, from, while the field is named source.
     */
    public String getFrom() {
        return source;
    }

    public String getSimpleDate() {
        return simpleDate;
    }

    public void setSimpleDate(String simpleDate) {
        this.simpleDate = simpleDate;
    }

    public void setT(String t) {
        this.t = t;
    }
}
