/*
 * Opens a news item, focus image or expert entry in WebViewActivity. Each method reads the item at
 * the given position, which must be a valid index into data. It builds the image URL by prefixing
 * the site root to the thumbnail path and picks a page title from which known page path the item's
 * link contains. It then starts the activity with the id, link, image URL and title.
 */
package com.garnenia.utils;

import android.content.Context;

import com.garnenia.activity.WebViewActivity;
import com.garnenia.model.Expert;
import com.garnenia.model.FocusImage;
import com.garnenia.model.News;

import java.util.List;

public class WebViewLauncher {

        public static void openNewsDetail(int position, List<News> data, Context context) {
            String url = data.get(position).getLink();
            String img = "https://www.garnenia.com/"+data.get(position).getThumb1();
            String id= data.get(position).getNewsId();
            String typename = data.get(position).getLink();
            String title="";
            // The link is checked against the page paths in order and the first match wins. A link
            // with "/video.php" gets the video detail title, and a link matching none of them
            // keeps the empty title.
            if (typename.contains("/news.php")){
                title="资讯详情";
            }
            else if (typename.contains("/video.php")){
                title="视频详情";
            }
            else if (typename.contains("/luyingdi.php")){
                title="营地详情";
            }
            else if (typename.contains("/zhanhui.php")){
                title="展会详情";
            }
            else if (typename.contains("/dakaxiu.php?a=dk_wz_list")){
                title="人物详情";
            }
            else if (typename.contains("/zijiaxianlu.php")){
                title="文章详情";
            }
            WebViewActivity.start(context,id,url,img,title);
        }
        public static void openFocusDetail(int position, List<FocusImage> data, Context context) {
        String url = data.get(position).getLink();
        String img = "https://www.garnenia.com/" + data.get(position).getThumb();
        String id = data.get(position).getImgId();
            // Focus images take their title from the same link that is opened, with the same path
            // checks as news items.
            String typename = data.get(position).getLink();
            String title="";
            if (typename.contains("/news.php")){
                title="资讯详情";
            }
            else if (typename.contains("/video.php")){
                title="视频详情";
            }
            else if (typename.contains("/luyingdi.php")){
                title="营地详情";
            }
            else if (typename.contains("/zhanhui.php")){
                title="展会详情";
            }
            else if (typename.contains("/dakaxiu.php?a=dk_wz_list")){
                title="人物详情";
            }
            else if (typename.contains("/zijiaxianlu.php")){
                title="文章详情";
            }
        WebViewActivity.start(context,id,url,img,title);
        }
        public static void openExpertDetail(int position, List<Expert> data, Context context) {
        // Experts take their link from getUrl and their id from getN_id, but otherwise follow the
        // same steps as the other two methods.
        String url = data.get(position).getUrl();
        String img = "https://www.garnenia.com/" + data.get(position).getThumb();
        String id = data.get(position).getN_id();
        String typename = data.get(position).getUrl();
        String title="";
            // These checks and titles are the same as in the other two methods, so a new page type
            // has to be added in all three places.
            if (typename.contains("/news.php")){
                title="资讯详情";
            }
            else if (typename.contains("/video.php")){
                title="视频详情";
            }
            else if (typename.contains("/luyingdi.php")){
                title="营地详情";
            }
            else if (typename.contains("/zhanhui.php")){
                title="展会详情";
            }
            else if (typename.contains("/dakaxiu.php?a=dk_wz_list")){
                title="人物详情";
            }
            else if (typename.contains("/zijiaxianlu.php")){
                title="文章详情";
            }
        WebViewActivity.start(context,id,url,img,title);
        }

}
