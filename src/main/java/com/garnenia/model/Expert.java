/*
 * Holds one content record that Gson fills from JSON and that LitePal can store as a table row,
 * because the class extends LitePalSupport. Gson writes the public fields directly and matches
 * JSON keys to field names, except "id", which lands in expertId; LitePal then maps each String
 * field to a column. The getters and setters only read or assign the field of the same name, with
 * no checks or defaults, so a key missing from the JSON leaves both the field and its column null.
 */
package com.garnenia.model;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

/**
 * Inheriting from LitePalSupport gives instances save and delete. The row id LitePal assigns is
 * its own and separate from expertId, so finding a record by the server's id means querying the
 * expertId column.
 */
public class Expert extends LitePalSupport {

    /**
     * c_type : 栏目id
     * mbr_id : 公众id
     * c_title : 标题
     * c_time : 时间
     * c_date : 时间搓
     * c_create : 创建时间
     * c_timelong : 时长
     * check_status : 审核 status 0自动发布  1到资源中心 2待发布
     * check_num : 审核次数
     * etime : 开始结束时间
     * c_hits : 点击
     * z_hits : 转发
     * v_id : 直播id
     * x_id 直播id
     * d_id 大爆炸 id
     */

    @SerializedName("id")
    public String expertId;
    /**
     * Every field is a String, including the ones the comment above treats as counts or times.
     * Parse c_hits or z_hits with Integer.parseInt only after checking for null or empty text,
     * because either one throws.
     */
    public String c_type;
    public String mbr_id;
    public String c_title;
    public String c_time;
    public String c_date;
    public String c_create;
    public String c_timelong;
    public String c_comment;//描述
    public String url;
    public String c_hits;
    public String z_hits;
    public String z_id;
    public String v_id;
    /**
     * thumb, thumb2 and thumb3 are independent columns; nothing here links them or fills one from
     * another.
     */
    public String thumb;
    public String thumb2;
    public String thumb3;
    public String nickname;//来源
    public String zh_type;
    public String timer;
    /**
     * The codes listed above arrive as strings. Comparing this field to "1" with == compares
     * references and can be false even when the text matches, so use equals, as in
     * "1".equals(check_status).
     */
    public String check_status;
    public String etime;
    /**
     * status is a separate field from check_status and tj_status, and nothing here ties their
     * values together.
     */
    public String status;
    public String check_num;
    public String tj_status;
    public String n_id;
    public String k_id;
    public String x_id;
    public String d_id;
    public String hd_image;

    public String getC_comment() {
        return c_comment;
    }

    public String getC_create() {
        return c_create;
    }

    public String getC_date() {
        return c_date;
    }

    public String getC_hits() {
        return c_hits;
    }

    public String getC_time() {
        return c_time;
    }

    public String getC_timelong() {
        return c_timelong;
    }

    public String getC_title() {
        return c_title;
    }

    public String getC_type() {
        return c_type;
    }

    public String getCheck_num() {
        return check_num;
    }

    public String getCheck_status() {
        return check_status;
    }

    public String getD_id() {
        return d_id;
    }

    public String getEtime() {
        return etime;
    }

    /**
     * getExpertId and setExpertId pair with the renamed field, so code that reads the server's id
     * must use these or expertId, not a field named id.
     */
    public String getExpertId() {
        return expertId;
    }

    public String getHd_image() {
        return hd_image;
    }

    public String getK_id() {
        return k_id;
    }

    public String getMbr_id() {
        return mbr_id;
    }

    public String getN_id() {
        return n_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb2() {
        return thumb2;
    }

    public String getThumb3() {
        return thumb3;
    }

    public String getTimer() {
        return timer;
    }

    public String getTj_status() {
        return tj_status;
    }

    public String getUrl() {
        return url;
    }

    public String getV_id() {
        return v_id;
    }

    public String getX_id() {
        return x_id;
    }

    public String getZ_hits() {
        return z_hits;
    }

    public String getZ_id() {
        return z_id;
    }

    public String getZh_type() {
        return zh_type;
    }

    /**
     * The setters only change the in-memory field; with LitePal, the database row changes only
     * when save or update is called afterwards.
     */
    public void setC_comment(String c_comment) {
        this.c_comment = c_comment;
    }

    public void setC_create(String c_create) {
        this.c_create = c_create;
    }

    public void setC_date(String c_date) {
        this.c_date = c_date;
    }

    public void setC_hits(String c_hits) {
        this.c_hits = c_hits;
    }

    public void setC_time(String c_time) {
        this.c_time = c_time;
    }

    public void setC_timelong(String c_timelong) {
        this.c_timelong = c_timelong;
    }

    public void setC_title(String c_title) {
        this.c_title = c_title;
    }

    public void setC_type(String c_type) {
        this.c_type = c_type;
    }

    public void setCheck_num(String check_num) {
        this.check_num = check_num;
    }

    public void setCheck_status(String check_status) {
        this.check_status = check_status;
    }

    public void setD_id(String d_id) {
        this.d_id = d_id;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public void setHd_image(String hd_image) {
        this.hd_image = hd_image;
    }

    public void setK_id(String k_id) {
        this.k_id = k_id;
    }

    public void setMbr_id(String mbr_id) {
        this.mbr_id = mbr_id;
    }

    public void setN_id(String n_id) {
        this.n_id = n_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public void setThumb3(String thumb3) {
        this.thumb3 = thumb3;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public void setTj_status(String tj_status) {
        this.tj_status = tj_status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    public void setX_id(String x_id) {
        this.x_id = x_id;
    }

    public void setZ_hits(String z_hits) {
        this.z_hits = z_hits;
    }

    public void setZ_id(String z_id) {
        this.z_id = z_id;
    }

    public void setZh_type(String zh_type) {
        this.zh_type = zh_type;
    }
}
