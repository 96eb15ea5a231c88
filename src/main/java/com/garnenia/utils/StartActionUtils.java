/*
 * Opens detail screens for the list item at index i. A video item goes to SuperPlayerActivity with
 * its fields in a Bundle. News and focus-image items go to WebViewActivity with an id, a link, a
 * thumbnail and a page title. The title is picked from fixed groups: by news category for news
 * items, and by the path in the link for focus images. An unmatched value gives an empty title.
 */
package com.garnenia.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnenia.activity.SuperPlayerActivity;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.model.FocusImage;
import com.garnenia.model.News;

import java.util.List;

public class StartActionUtils {


    public static void startVideoPlayDetail(int i, List<News> lists, Context mContext) {
        String vuid = lists.get(i).getVid();
        String title = lists.get(i).getTitle();
        String time = lists.get(i).getDate();
        String type = lists.get(i).getType();
        String from = lists.get(i).getFrom();
        String content = lists.get(i).getContent();
        String author = lists.get(i).getAuthor();
        // Without a video id nothing is started, so items with no video are silently ignored.
        if (!TextUtils.isEmpty(vuid)) {
            Bundle bundle = new Bundle();
            bundle.putString("vuid", vuid);
            bundle.putString("title", title);
            bundle.putString("time", time);
            bundle.putString("type", type);
            bundle.putString("from", from);
            bundle.putString("content", content);
            bundle.putString("author", author);
            SuperPlayerActivity.actionStart(mContext, bundle);
        }
    }


    public static void startNewsWebDetail(int i, List<News> lists, Context mContext) {
        String link = lists.get(i).getLink();
        // The item's thumbnail path is appended to a fixed site prefix to form a full address.
        String thumb1 = "http://www.news-portal.example/" + lists.get(i).getThumb1();
        String news_id = lists.get(i).getNewsId();
        String newsType = lists.get(i).getType();
        String item_title = "";
        // Each category group maps to one title and the first matching group wins; for example
        // "展会动态" gives "展会详情". A category in no group keeps the empty title, and a null category
        // throws NullPointerException.
        if (newsType.equals("房车焦点") || newsType.equals("厂商动态") ||
                newsType.equals("新车评测") || newsType.equals("政策动态") || newsType.equals("用车改装")) {
            item_title = "资讯详情";
        } else if (newsType.equals("房车课堂") || newsType.equals("评测导购") || newsType.equals("新车推荐") ||
                newsType.equals("自驾生活") || newsType.equals("人物访谈")) {
            item_title = "视频详情";
        } else if (newsType.equals("国内营地") || newsType.equals("国外营地") ||
                newsType.equals("营地生活") || newsType.equals("营地知识") || newsType.equals("营地导航")) {
            item_title = "营地详情";
        } else if (newsType.equals("展会动态") || newsType.equals("观展指南")) {
            item_title = "展会详情";
        } else if (newsType.equals("风云人物") || newsType.equals("房车达人") || newsType.equals("人物详情")) {
            item_title = "人物详情";
        } else if (newsType.equals("线路特色") || newsType.equals("沿途风景") ||
                newsType.equals("沿途风物") || newsType.equals("自驾攻略") || newsType.equals("车友游记")||newsType.equals("经典线路")) {
            item_title = "文章详情";
        }
        // Passes the text of the whole list to LogUtils.e before the screen starts.
        LogUtils.e("1233ddds",lists.toString());
        WebViewActivity.start(mContext, news_id, link, thumb1, item_title);
    }

    public static void startFocusImageWebDetail(int i, List<FocusImage> focusImages, Context mContext) {
        String link = focusImages.get(i).getLink();
        String f_thumb = focusImages.get(i).getThumb();
        String f_imgId = focusImages.get(i).getImgId();
        // The category is read from the link itself, so the title depends on which path the link
        // contains.
        String f_type = focusImages.get(i).getLink();
        String item_title = "";
        // Paths are matched by substring in this order, and a link containing none of them keeps
        // the empty title.
        if (f_type.contains("/news.php")) {
            item_title = "资讯详情";
        } else if (f_type.contains("/video.php")) {
            item_title = "视频详情";
        } else if (f_type.contains("/luyingdi.php")) {
            item_title = "营地详情";
        } else if (f_type.contains("/zhanhui.php")) {
            item_title = "展会详情";
        } else if (f_type.contains("/dakaxiu.php?a=dk_wz_list")) {
            item_title = "人物详情";
        } else if (f_type.contains("/zijiaxianlu.php")) {
            item_title = "文章详情";
        }
        WebViewActivity.start(mContext, f_imgId, link, f_thumb, item_title);
    }
}
