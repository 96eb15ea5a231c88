/*
 * Holds one contact record as five public String fields with plain getters and setters; no value
 * is checked or derived, and an unset field stays null.
 */
package com.garnenia.model;

import java.io.Serializable;

/**
 * Serializable holds because every field is a String; with no serialVersionUID declared, the JVM
 * derives one from the fields, so changing them breaks reading older serialized copies.
 */
public class AddressMail implements Serializable {

    /**
     * lx_cname : 联系人姓名
     * lx_tel : 联系人电话
     * lx_pname : 省
     * lx_address : 详细地址
     */

    public String lx_cname;
    public String lx_tel;
    public String lx_pname;
    public String lx_address;
    public String lx_name;

    public String getLx_address() {
        return lx_address;
    }

    public String getLx_cname() {
        return lx_cname;
    }

    public String getLx_name() {
        return lx_name;
    }

    public String getLx_pname() {
        return lx_pname;
    }

    public String getLx_tel() {
        return lx_tel;
    }

    public void setLx_address(String lx_address) {
        this.lx_address = lx_address;
    }

    public void setLx_cname(String lx_cname) {
        this.lx_cname = lx_cname;
    }

    public void setLx_name(String lx_name) {
        this.lx_name = lx_name;
    }

    public void setLx_pname(String lx_pname) {
        this.lx_pname = lx_pname;
    }

    public void setLx_tel(String lx_tel) {
        this.lx_tel = lx_tel;
    }
}
