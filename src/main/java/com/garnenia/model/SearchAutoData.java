package com.garnenia.model;

/**
 * One search-history entry shown under the search box.
 */
public class SearchAutoData {

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Returns this, so an entry can be created and filled in one expression.
     */
    public SearchAutoData setContent(String content) {
        this.content = content;
        return this;
    }
}
