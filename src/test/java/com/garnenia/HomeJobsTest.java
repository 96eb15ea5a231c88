/*
 * Drives the home-tab fragments and screens under Robolectric against a local server that serves
 * seeded rows, and checks what the screens show and which intents they start. Each test hosts a
 * screen in a bare FragmentActivity, then polls with waitFor, which moves the main looper clock
 * forward until the expected rows appear. Expected titles come from the server's own rows,
 * filtered the way each list should filter them and sorted by id with the highest first. Pull-up
 * loading and the no-more flag are reached through private SmartRefreshLayout fields by
 * reflection. Some tests stop the server, redirect the server system property or make every reply
 * non-JSON, to reach the cache and failure paths.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenia.activity.ArticleActivity;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.SearchActivity;
import com.garnenia.activity.VideoActivity;
import com.garnenia.activity.VideoUploadActivity;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.fragment.car.Fragment_car;
import com.garnenia.fragment.main.Fragment_main_article_all;
import com.garnenia.fragment.main.Fragment_main_article_newcar;
import com.garnenia.fragment.main.Fragment_main_camp_external;
import com.garnenia.fragment.main.Fragment_main_image;
import com.garnenia.fragment.main.Fragment_main_video_drive;
import com.garnenia.model.News;
import com.garnenia.views.FlowLayout;
import com.garnenia.views.HeadFootRecyclerView;
import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.article.fragment.AllVideoFragment;
import app.article.fragment.ArticleNewcarFragment;
import app.article.fragment.HomeTabsFragment;
import app.article.fragment.NewcarFragment;
import app.article.fragment.NewsFragment;
import app.article.fragment.RecommendFragment;
import app.article.fragment.TopicNewsFragment;
import app.article.fragment.VehicleNewsFragment;
import app.article.fragment.VideoFragment;

/** The 首页 jobs against the replacement server, seed stubs/data/main.json. */
public class HomeJobsTest extends ServerTest {

    /**
     * Base address that app links are expected to use; the browser test shows that an http link to
     * the same host is rewritten to it.
     */
    private static final String SITE = "https://www.sampleapp.example/";

    // 首页 opens on its page 推荐: banner and the latest news from the server, pull-up brings page 2, a row and the
    // banner open their page in the in-app browser, a new-car row opens the mall's car page.
    @Test
    public void recommendedFeedShowsTheServersRowsPagesAndOpensThem() {
        // The feed's list is R.id.list_newcar, and its expected rows are the featured posts,
        // highest id first.
        FragmentActivity home = host(new RecommendFragment());
        ListView list = waitForList(home, R.id.list_newcar);
        List<String> featured = titles(p -> "1".equals(p.get("is_featured")));
        // Page one holds 10 rows, so the first 10 featured titles must show in order.
        waitFor(() -> rows(list) == 10);
        assertEquals(featured.subList(0, 10), shownTitles(list));
        // getView is asked for the first position after the header views, so the banner header
        // does not shift the check.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(featured.get(0), ((TextView) row.findViewById(R.id.txt_title)).getText().toString());

        // The pull-up brings page two, and the list must then equal the whole featured list, so
        // the seed holds 12 featured posts.
        loadMore(home.findViewById(R.id.refreshLayout));
        waitFor(() -> rows(list) == 12);
        assertEquals(featured, shownTitles(list));

        int first = list.getHeaderViewsCount();
        // Item-click positions include headers. The first row is a video post, and it opens the
        // in-app browser with the video title.
        list.performItemClick(null, first, list.getAdapter().getItemId(first));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(SITE + "video.php?id=24", detail.getStringExtra("url"));
        assertEquals("视频详情", detail.getStringExtra("title"));
        // A row's click position is the header count plus its index in the featured list; this
        // new-car row opens the mall car page instead of the browser.
        int car = first + featured.indexOf("大通新款房车上市,售价下探");
        list.performItemClick(null, car, list.getAdapter().getItemId(car));
        Intent mall = shadowOf(home).getNextStartedActivity();
        assertEquals(CarDetailMallActivity.class.getName(), mall.getComponent().getClassName());

        Banner banner = home.findViewById(R.id.banner_focus);
        assertEquals(3, banner.getRealCount());
        BannerAdapter adapter = banner.getAdapter();
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // A banner page is created and bound by hand at position 1 and then clicked. The URL it
        // opens must be the link of the home-scope banner with the highest id.
        RecyclerView.ViewHolder page = adapter.onCreateViewHolder(pages, adapter.getItemViewType(1));
        adapter.onBindViewHolder(page, 1);
        page.itemView.performClick();
        Map<String, Object> newest = server.rows("banners").stream().filter(b -> "home".equals(b.get("scope")))
                .max((a, b) -> id(a) - id(b)).get();
        Intent focus = shadowOf(home).getNextStartedActivity();
        assertEquals(newest.get("link"), focus.getStringExtra("url"));
        assertEquals(WebViewActivity.class.getName(), focus.getComponent().getClassName());
    }

    // A tap on the feed's header row (banner and functions) opens nothing (and does not crash).
    @Test
    public void recommendedFeedHeaderTapOpensNothing() {
        FragmentActivity home = host(new RecommendFragment());
        ListView list = waitForList(home, R.id.list_newcar);
        waitFor(() -> rows(list) == 10);
        // Position 0 is the header row, so the click must start no activity.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // The search box opens the search screen: hot words from the server, a keyword lists the matching rows,
    // a row opens its page, a keyword without rows says so.
    @Test
    public void searchListsMatchingRowsAndSaysWhenNoneMatch() {
        FragmentActivity home = host(new HomeTabsFragment());
        // The search box starts SearchActivity with pageType news. Robolectric only records
        // started intents, so the test builds the activity itself from the same intent.
        home.findViewById(R.id.txt_search).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("news", open.getStringExtra("pageType"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();

        FlowLayout hot = search.findViewById(R.id.layout_hot);
        // The hot words come from the server; the seed gives 5 of them, and the first is 大通.
        waitFor(() -> hot.getChildCount() == 5);
        assertEquals("大通", ((TextView) hot.getChildAt(0)).getText().toString());

        ((EditText) search.findViewById(R.id.edit_search)).setText("营地");
        search.findViewById(R.id.txt_search_enter).performClick();
        ListView list = search.findViewById(R.id.list_search_news);
        waitFor(() -> rows(list) > 0);
        // A post matches if its title, author or category name contains the keyword. Video posts
        // without a video URL are left out, and page one shows at most 10 matches.
        List<String> expected = titles(p -> (!"video".equals(p.get("kind")) || has(p, "videourl"))
                && (p.get("title") + " " + p.get("author") + " " + p.get("catname")).contains("营地"));
        assertEquals(expected.subList(0, Math.min(10, expected.size())), shownTitles(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        // The browser must receive the clicked row's own link.
        assertEquals(((News) list.getAdapter().getItem(0)).getLink(), detail.getStringExtra("url"));

        ((EditText) search.findViewById(R.id.edit_search)).setText("潜水艇");
        search.findViewById(R.id.txt_search_enter).performClick();
        // A keyword with no matches hides the list and shows a dialog whose title is the
        // no-results message.
        waitFor(() -> list.getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("未查询到相关信息,请重试", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
    }

    // Page 资讯 lists the server's news, pages until the server has no more and says so; a category tag
    // opens the category screen.
    @Test
    public void newsPageListsPagesToTheEndAndOpensACategory() {
        FragmentActivity home = host(new HomeTabsFragment());
        ViewGroup tabs = home.findViewById(R.id.hsv_content);
        // The second child of the tab strip opens the news list, R.id.list_article.
        tabs.getChildAt(1).performClick();
        ListView list = waitForList(home, R.id.list_article);
        List<String> news = titles(p -> "资讯".equals(p.get("type")));
        waitFor(() -> rows(list) == 10);
        assertEquals(news.subList(0, 10), shownTitles(list));

        View layout = (View) list.getParent();
        // Pages hold 10 rows: the first pull-up adds 2, and the second finds none and sets the
        // no-more flag. The footer then shows the library's nothing-more string, and the list
        // holds every news title.
        loadMore(layout);
        waitFor(() -> rows(list) == 12);
        loadMore(layout);
        waitFor(() -> noMoreData(layout));
        assertEquals(news, shownTitles(list));
        assertEquals(footerText(layout, com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing),
                footerTitle(layout));

        FlowLayout tags = home.findViewById(R.id.layout_hot);
        // The fourth tag opens ArticleActivity with the category 厂商动态 as its topic extra.
        tags.getChildAt(3).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("厂商动态", category.getStringExtra("topic"));
    }

    // A category screen opens on its tab and lists that category; its rows open in the in-app browser.
    @Test
    public void categoryScreenListsItsCategoryAndOpensARow() {
        // The category arrives as the topic extra; the seed holds 2 posts in 厂商动态, and both are
        // listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("topic", "厂商动态");
        ArticleActivity screen = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        ListView list = waitForList(screen, R.id.list_factory);
        waitFor(() -> rows(list) == 2);
        assertEquals(titles(p -> "厂商动态".equals(p.get("catname"))), shownTitles(list));

        // Position 1 is the second post, id 5, which opens in the browser with the news-detail
        // title.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SITE + "news.php?id=5", detail.getStringExtra("url"));
        assertEquals("资讯详情", detail.getStringExtra("title"));
    }

    // Page 视频 lists the server's videos, says when there are no more, a row opens the video page, a tag
    // opens the video categories.
    @Test
    public void videoPageListsVideosAndOpensThem() {
        FragmentActivity host = host(new VideoFragment());
        ListView list = waitForList(host, R.id.list_video);
        List<String> videos = titles(p -> "video".equals(p.get("kind")) && has(p, "videourl"));
        // All video posts that have a URL show on the first load, so a pull-up only sets the
        // no-more flag and the count stays the same.
        waitFor(() -> rows(list) == videos.size());
        assertEquals(videos, shownTitles(list));

        View layout = (View) list.getParent();
        loadMore(layout);
        waitFor(() -> noMoreData(layout));
        assertEquals(videos.size(), rows(list));

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        // The newest video post, id 31, is at row 0.
        assertEquals(SITE + "video.php?id=31", detail.getStringExtra("url"));
        assertEquals("视频详情", detail.getStringExtra("title"));

        ((FlowLayout) host.findViewById(R.id.layout_hot)).getChildAt(1).performClick();
        Intent category = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("房车推荐", category.getStringExtra("topic"));
    }

    // A detail page loads in the in-app browser (https, with the user id when logged in), with the share icon
    // for the picture its list passes, and each kind of link in it goes where it belongs.
    @Test
    public void inAppBrowserLoadsThePageAndRoutesEachKindOfLink() {
        Context app = RuntimeEnvironment.getApplication();
        // A stored login state with id 3 makes the browser append lg_id=3 to the URL it loads.
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("loginState", "{\"id\":\"3\"}").commit();
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("id", "1").putExtra("title", "资讯详情")
                .putExtra("url", "http://www.sampleapp.example/news.php?id=1")
                .putExtra("img_url", "https://www.garnenia.com/uploadfile/1.jpg");
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.webview);
        // The http link is loaded as https on the expected host, with lg_id added as a second
        // query parameter.
        assertEquals(SITE + "news.php?id=1&lg_id=3", shadowOf(web).getLastLoadedUrl());
        assertEquals("资讯详情", ((TextView) browser.findViewById(R.id.txt_title)).getText().toString());
        // An img_url extra makes the share icon visible.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.img_right).getVisibility());
        browser.findViewById(R.id.img_right).performClick(); // the share panel (stand-in) opens nothing

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each kind of link goes through shouldOverrideUrlLoading and is checked by what it
        // starts. An exhibition page opens a new browser screen with its own title.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "zhanhui.php?id=13"));
        Intent page = shadowOf(browser).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("展会详情", page.getStringExtra("title"));

        client.shouldOverrideUrlLoading(web, SITE + "login.php?from=news");
        // The login link starts an activity for a result, with request code 100.
        assertEquals(100, shadowOf(browser).getNextStartedActivityForResult().requestCode);
        client.shouldOverrideUrlLoading(web, SITE + "wanghong.php?dk_id=2");
        // A wanghong link passes its dk_id on as an extra.
        assertEquals("2", shadowOf(browser).getNextStartedActivity().getStringExtra("dk_id"));
        client.shouldOverrideUrlLoading(web, "http://www.sampleapp.example/percenter_fabu.php?id=3&g=shiming");
        assertEquals(VideoUploadActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // A tel: link becomes an ACTION_VIEW intent that carries the same URI.
        client.shouldOverrideUrlLoading(web, "tel:4000000000");
        Intent call = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        client.shouldOverrideUrlLoading(web, "http://www.partner.example/route?id=7");
        // A link to another site stays in this WebView but is loaded over https.
        assertEquals("https://www.partner.example/route?id=7", shadowOf(web).getLastLoadedUrl());

        // index.php?exit=ok asks for a logout; confirming the dialog sets loginState to an empty
        // string.
        client.shouldOverrideUrlLoading(web, SITE + "index.php?exit=ok");
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("确定退出?", ((TextView) logout.findViewById(R.id.txt_title)).getText().toString());
        logout.findViewById(R.id.btn_confirm).performClick();
        assertEquals("", app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("loginState", ""));
    }

    // Offline, a list shows the rows it cached on its last visit; with nothing cached it says the network is gone.
    @Test
    public void offlineNewsPageShowsTheCachedRows() {
        // The first, online visit fills NewsFragment's cache with its first 10 rows.
        ListView online = waitForList(host(new NewsFragment()), R.id.list_article);
        waitFor(() -> rows(online) == 10);
        List<String> shown = shownTitles(online);

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline, and the server is stopped too, so
        // the rows can only come from the cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView offline = waitForList(host(new NewsFragment()), R.id.list_article);
        waitFor(() -> rows(offline) == 10);
        assertEquals(shown, shownTitles(offline));

        // VideoFragment was never loaded in this test, so it has nothing cached; it shows no rows
        // and toasts the lost-network message.
        ListView empty = waitForList(host(new VideoFragment()), R.id.list_video);
        // A single clock step is used, since the expected state is an empty list and there is no
        // condition to wait for.
        idle();
        assertEquals(0, rows(empty));
        assertEquals("网络走丢了，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    // A list whose server cannot be reached shows the failure view with its retry button.
    @Test
    public void unreachableServerShowsTheFailureView() {
        // The network is still reported up but the server is stopped, so the request fails and the
        // retry button must become visible over an empty list.
        server.stop();
        FragmentActivity host = host(new VideoFragment());
        View retry = waitForView(host, R.id.btn_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(host.findViewById(R.id.list_video)));
    }

    // A list whose server answers with a body that is not JSON shows the failure view with its retry button.
    @Test
    public void unreadableReplyShowsTheFailureView() throws Exception {
        // Every listed screen gets a non-JSON body and must show its own retry button; each is
        // hosted in a fresh activity.
        answerEveryRequestWithNonJson();
        for (Fragment screen : new Fragment[]{new AllVideoFragment(), new NewcarFragment(), new VehicleNewsFragment(),
                new Fragment_main_video_drive(), new ArticleNewcarFragment(), new NewsFragment(), new RecommendFragment(),
                new TopicNewsFragment(), new Fragment_car(), new Fragment_main_article_newcar(), new Fragment_main_image()}) {
            FragmentActivity host = host(screen);
            View retry = waitForView(host, R.id.btn_retry);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
        }
    }

    // A row inserted into the adapter of a list with a footer (the image list's) is drawn in its place.
    @Test
    public void footerListDrawsARowInsertedIntoItsAdapter() {
        // A plain two-row adapter, wrapped by HeadFootRecyclerView with one footer, checks that
        // the wrapper passes on inserts.
        Context context = RuntimeEnvironment.getApplication();
        List<String> items = new ArrayList<>(List.of("a", "b"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            public int getItemCount() {
                return items.size();
            }
        };
        int width = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        HeadFootRecyclerView list = new HeadFootRecyclerView(context, null);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(rows);
        list.addFooterView(new TextView(context));
        // An exact 500x1000 measure and layout lays out the rows without a window.
        list.measure(width, height);
        list.layout(0, 0, 500, 1000);
        // The insert at 0 reaches the wrapper only through its observer; after another layout
        // pass, position 0 must hold the new row.
        items.add(0, "new");
        rows.notifyItemInserted(0);
        list.measure(width, height);
        list.layout(0, 0, 500, 1000);
        assertEquals("new", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    // A pull-to-refresh started while a "查看更多" load is still pending leaves only the first page cached under the
    // list's tag.
    @Test
    public void refreshDuringLoadMoreCachesOnlyTheFirstPage() {
        FragmentActivity host = host(new Fragment_main_article_all());
        ListView list = waitForList(host, R.id.list_all);
        waitFor(() -> rows(list) - list.getFooterViewsCount() == 10);
        ListAdapter adapter = list.getAdapter();
        synchronized (server) { // the server answers nothing until both requests are sent
            // The footer is the adapter's last item, and clicking its view starts the next page
            // while the refresh also starts.
            adapter.getView(adapter.getCount() - 1, null, list).performClick(); // the footer 查看更多
            pull(list);
        }
        // Once both replies arrive, the rows cached under articleAll must be exactly the first 10
        // news titles. Both lists are sorted, so the order in the store is not checked.
        awaitReplies();
        List<String> cached = LitePal.where("t = ?", "articleAll").find(News.class).stream().map(News::getTitle)
                .sorted().collect(Collectors.toList());
        List<String> first = new ArrayList<>(titles(p -> "资讯".equals(p.get("type"))).subList(0, 10));
        first.sort(null);
        assertEquals(first, cached);
    }

    // A pull-to-refresh whose server cannot be reached shows the failure view and puts the list's header back, so
    // the list can be pulled again.
    @Test
    public void failedRefreshPutsTheListHeaderBack() throws Exception {
        FragmentActivity host = host(new Fragment_main_camp_external());
        ListView list = waitForList(host, R.id.list_external);
        waitFor(() -> host.findViewById(R.id.load_view).getVisibility() == View.GONE);
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) { // a port nothing listens on once closed
            System.setProperty("garnenia.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The pull must first open the header above zero height; after the failed request, the
        // same header view must be back at height 0.
        pull(list);
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(header.getLayoutParams().height > 0);
        View retry = waitForView(host, R.id.btn_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, header.getLayoutParams().height);
    }

    // A "查看更多" that fails is asked again by the next one, so no page is skipped.
    @Test
    public void failedLoadMoreAsksTheSamePageAgain() throws Exception {
        FragmentActivity host = host(new Fragment_main_article_all());
        ListView list = waitForList(host, R.id.list_all);
        waitFor(() -> rows(list) - list.getFooterViewsCount() == 10);
        // The last adapter item is the footer TextView with the text 查看更多.
        TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        answerEveryRequestWithNonJson();
        // With every reply non-JSON, the load fails and the footer text returns to 查看更多.
        more.performClick();
        waitFor(() -> "查看更多".equals(more.getText().toString()));
        // Points the property back at the live server. The next click must bring the 11th news
        // title at row index 10, so the failed page was not skipped.
        System.setProperty("garnenia.server", server.baseUrl());
        more.performClick();
        waitFor(() -> rows(list) - list.getFooterViewsCount() > 10);
        assertEquals(titles(p -> "资讯".equals(p.get("type"))).get(10),
                ((News) list.getAdapter().getItem(list.getHeaderViewsCount() + 10)).getTitle());
    }

    /**
     * Adds the fragment to a fully set-up bare FragmentActivity with commitNow, so its views exist
     * when this returns.
     */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The user pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        // Down at y 10, then a move to y 500 and release there: a 490 px downward drag from the
        // top of the list.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
    }

    private static void idle() {
        // Moves the main looper clock forward by 200 ms and runs every post that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits with the clock running, so delayed posts (the feed's 1 s delay) and layout passes happen too. */
    private static void waitFor(BooleanSupplier cond) {
        // Each poll first lets 200 ms pass on the main looper, so a condition that depends on a
        // delayed post can turn true.
        await(() -> {
            idle();
            return cond.getAsBoolean();
        });
    }

    private static <T extends View> T waitForView(android.app.Activity activity, int id) {
        // Polls until the view exists, then looks it up once more to return it typed.
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    private static ListView waitForList(android.app.Activity activity, int id) {
        return waitForView(activity, id);
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Subtracts only header views, so a footer still counts; callers subtract
        // getFooterViewsCount where the list has one.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount();
    }

    private static List<String> shownTitles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Item i is read at i plus the header count, and every counted item is cast to News.
            out.add(((News) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getTitle());
        }
        return out;
    }

    /** Titles of the server's posts that match, newest first (the server's list order). */
    private List<String> titles(Predicate<Map<String, Object>> filter) {
        // id(b) - id(a) puts higher ids first, so id 31 comes before id 24.
        return server.rows("posts").stream().filter(filter)
                .sorted((a, b) -> id(b) - id(a))
                .map(p -> String.valueOf(p.get("title"))).collect(Collectors.toList());
    }

    private static int id(Map<String, Object> row) {
        return Integer.parseInt(String.valueOf(row.get("id")));
    }

    private static boolean has(Map<String, Object> row, String key) {
        // A key counts only if it is present and its value is not the empty string.
        return row.get(key) != null && !"".equals(row.get(key));
    }

    /** The user pulls the list up. */
    private static void loadMore(View refreshLayout) {
        ((OnLoadMoreListener) field(refreshLayout, "mLoadMoreListener")).onLoadMore((SmartRefreshLayout) refreshLayout);
    }

    /**
     * Reads SmartRefreshLayout's private no-more flag, which is set once a load reports no more
     * data.
     */
    private static boolean noMoreData(View refreshLayout) {
        return (Boolean) field(refreshLayout, "mFooterNoMoreData");
    }

    private static String footerTitle(View refreshLayout) {
        View footer = ((SmartRefreshLayout) refreshLayout).getRefreshFooter().getView();
        return ((TextView) footer.findViewById(ClassicsAbstract.ID_TEXT_TITLE)).getText().toString();
    }

    private static String footerText(View view, int res) {
        return view.getContext().getString(res);
    }

    /**
     * Looks the field up on SmartRefreshLayout itself; if a field is renamed, the test fails with
     * an AssertionError.
     */
    private static Object field(Object target, String name) {
        try {
            Field f = SmartRefreshLayout.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
