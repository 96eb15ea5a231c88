package com.garnenia.model;

import org.litepal.crud.LitePalSupport;

/**
 * A picture of the mall home carousel; cached in LitePal.
 */
public class Focus_mall extends LitePalSupport {

    /**
     * The only field, so each cached row holds just the thumb.
     */
    private String thumb;

    public String getThumb() {
        return thumb;
    }
}
