package com.garnenia.model;

import java.util.List;

/**
 * A dealer's page: its new cars, used cars, rentals and news.
 */
public class DealerDetail_mall {

    /**
     * Extends nothing, so unlike the row types it is not stored in LitePal.
     */
    public List<Car_mall> model_list;
    public List<Car_mall> esc_list;
    public List<Car_mall> zulin_list;
    public List<News> news_list;
}
