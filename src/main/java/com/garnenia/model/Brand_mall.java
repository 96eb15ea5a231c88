package com.garnenia.model;

import org.litepal.crud.LitePalSupport;

/**
 * A brand entry of the mall home; cached in LitePal.
 */
public class Brand_mall extends LitePalSupport {

    /**
     * Each public field is stored as a LitePal column.
     */
    public String brand;
    public String link;
    public String logo;
}
