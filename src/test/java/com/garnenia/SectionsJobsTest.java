/*
 * Drives the app's home sections end to end under Robolectric: each test opens MainActivity on one
 * page of the home strip through homePage, follows list rows and topic tags into the next screens,
 * and checks what those screens show, what the test server stored in its tables, or what LitePal
 * cached. Waiting is done by polling: await and awaitReplies idle the main looper until a
 * condition holds or every OkHttp call has finished, so assertions never run ahead of the
 * asynchronous replies. Holding the server's monitor or LitePal's class monitor in a synchronized
 * block holds back replies or cache access, which lets a test fix the order of events that would
 * otherwise race.
 */
package com.garnenia;

import static com.garnenia.HomeJobsTest.host;
import static com.garnenia.HomeJobsTest.pull;
import static com.garnenia.MallJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnenia.activity.AskForPriceActivity;
import com.garnenia.activity.BigShotActivity;
import com.garnenia.activity.CampActivity;
import com.garnenia.activity.CarDetailActivity;
import com.garnenia.activity.CarListActivity;
import com.garnenia.activity.CelebrityTestActivity;
import com.garnenia.activity.ExhibitionActivity;
import com.garnenia.activity.FilterActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.RouteActivity;
import com.garnenia.activity.SearchActivity;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.fragment.bigshot.Fragment_bigshot_influentialman;
import com.garnenia.fragment.camp.CampAllFragment;
import com.garnenia.fragment.camp.CampGuideFragment;
import com.garnenia.fragment.camp.CampInformationFragment;
import com.garnenia.fragment.camp.Fragment_camp_all;
import com.garnenia.fragment.camp.Fragment_camp_guide;
import com.garnenia.fragment.camp.Fragment_camp_information;
import com.garnenia.fragment.exhibition.Fragment_exhibition_trends;
import com.garnenia.fragment.mine.CollectionLikeAllFragment;
import com.garnenia.fragment.route.Fragment_route_classical;
import com.garnenia.fragment.route.Fragment_route_friend;
import com.garnenia.fragment.route.RouteClassicalFragment;
import com.garnenia.fragment.route.RouteFriendFragment;
import com.garnenia.model.News;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.views.XListView;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The home sections' jobs from their home page, against the replacement server
 * (seed stubs/data/main.json).
 */
public class SectionsJobsTest extends SectionsServerTest {

    // Brands by initial with the side bar -> a brand's models -> a model's sheet -> a price enquiry.
    @Test
    public void findsACarModelAndAsksForItsPrice() {
        Activity main = homePage(2);
        ListView brands = main.findViewById(R.id.list_brand);
        // HeaderViewListAdapter counts the header row too, so row 0 is the header and row 1 the
        // first brand; the adapter is null until the brand page builds it, hence the null check
        // first.
        await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 6);
        // the header, then the brands with an initial, sorted by it; the side bar finds a letter's first row
        assertEquals("B", text(row(brands, 1), R.id.catalog));
        assertEquals("奔驰", text(row(brands, 1), R.id.txt_brand_name));
        assertEquals("大通", text(row(brands, 2), R.id.txt_brand_name));
        // Expects the letter heading hidden on row 5, the sign that this row does not start a new
        // initial.
        assertEquals(View.GONE, row(brands, 5).findViewById(R.id.catalog).getVisibility());
        // ListView wraps its adapter once a header is added, so the SectionIndexer is reached
        // through getWrappedAdapter; the 4 it returns is a position in the wrapped adapter, which
        // has no header row.
        assertEquals(4, ((android.widget.SectionIndexer) ((android.widget.HeaderViewListAdapter) brands.getAdapter())
                .getWrappedAdapter()).getPositionForSection('Y'));

        // Row 2 is the second brand after the header; the model list it opens shows that brand's
        // name in txt_car.
        clickRow(brands, 2);
        CarListActivity models = next(main, CarListActivity.class);
        assertEquals("大通", text(models, R.id.txt_car));
        ListView list = models.findViewById(R.id.list_car);
        // The models come from a later reply, so the count of ten is polled before row 0 is read.
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("大通 EG10 2023款 拖挂", text(row(list, 0), R.id.txt_car_name));

        clickRow(list, 0);
        CarDetailActivity sheet = next(models, CarDetailActivity.class);
        assertEquals("大通 EG10 2023款 拖挂", text(sheet, R.id.txt_car_name));
        assertEquals("品牌: 大通", text(sheet, R.id.txt_car_brand));
        assertEquals("级别: 拖挂", text(sheet, R.id.txt_car_jibie));

        sheet.findViewById(R.id.btn_AskForPrice).performClick();
        AskForPriceActivity ask = next(sheet, AskForPriceActivity.class);
        ((TextView) ask.findViewById(R.id.edit_username)).setText("张三");
        ((TextView) ask.findViewById(R.id.edit_userphone)).setText("13912345678");
        later();
        ask.findViewById(R.id.submit).performClick();
        // The enquiry reaches the server asynchronously; polling its leads table until a row
        // exists keeps the field checks from running too early.
        await(() -> !server.rows("leads").isEmpty());
        Map<String, Object> lead = server.rows("leads").get(0);
        assertEquals("car_baoming", lead.get("kind"));
        // The compared value is the String "12", so the stored model id must be a string, not a
        // number.
        assertEquals("12", lead.get("modelid"));
        assertEquals("13912345678", lead.get("tel"));
        assertEquals("张三", lead.get("name"));
        // The success toast can trail the server write, so it is polled rather than asserted at
        // once.
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // A tap on the brand list's header row opens nothing (and does not crash).
    @Test
    public void brandListHeaderTapOpensNothing() {
        Activity main = homePage(2);
        ListView brands = main.findViewById(R.id.list_brand);
        await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 6);
        // Position 0 is the header row; the click must start no activity and throw nothing.
        clickRow(brands, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The filter screen's options come from the server; a chosen level narrows the model list.
    @Test
    public void filterNarrowsTheModelList() {
        Activity main = homePage(2);
        main.findViewById(R.id.relay_select_car).performClick();
        FilterActivity filter = next(main, FilterActivity.class);
        RadioGroup levels = filter.findViewById(R.id.layout_jibie);
        // The level buttons are added when the filter reply arrives: the default 不限 plus the
        // server's levels make four.
        await(() -> levels.getChildCount() == 4);
        assertEquals("不限", ((RadioButton) levels.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) levels.getChildAt(0)).isChecked());
        // The C型 button is found by its text because its index follows the server's order; if no
        // button matched, cType stays null and the click throws NullPointerException.
        RadioButton cType = null;
        for (int i = 0; i < levels.getChildCount(); i++) {
            if (((RadioButton) levels.getChildAt(i)).getText().toString().equals("C型")) cType = (RadioButton) levels.getChildAt(i);
        }
        cType.performClick();
        later();
        filter.findViewById(R.id.btn_submit).performClick();
        CarListActivity models = next(filter, CarListActivity.class);
        // Reached from the filter, the model list hides layout_car, which the brand route fills
        // with the brand name.
        assertEquals(View.GONE, models.findViewById(R.id.layout_car).getVisibility());
        ListView list = models.findViewById(R.id.list_car);
        await(() -> list.getAdapter().getCount() == 6);
        // Each of the six rows must end with the chosen level, so a row of any other level fails
        // the loop.
        for (int i = 0; i < 6; i++) {
            assertTrue(text(row(list, i), R.id.txt_car_name).endsWith("C型"));
        }
    }

    // The 车展 page lists the show news; a topic opens the show screen on that tab, a row its page.
    @Test
    public void browsesShowNewsByTopic() {
        Activity main = homePage(4);
        ListView list = main.findViewById(R.id.list_exhibition);
        await(() -> list.getAdapter().getCount() == 3);
        // The topic decides which tab of the show screen opens; the pager index is checked below.
        clickTag(list, "观展指南");
        ExhibitionActivity shows = next(main, ExhibitionActivity.class);
        ListView guide = shows.findViewById(R.id.list_guide);
        await(() -> guide != null && guide.getAdapter() != null && guide.getAdapter().getCount() == 1);
        // 观展指南 is expected to select pager index 2 of the show screen.
        assertEquals(2, ((ViewPager) shows.findViewById(R.id.viewpager)).getCurrentItem());
        clickRow(guide, 0);
        // The intent is read from the shadow instead of starting WebViewActivity, so only its
        // target class and extras are checked.
        Intent page = shadowOf(shows).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("展会详情", page.getStringExtra("title"));
        // Only the tail of the url is compared, so the check holds whatever base address the
        // server has.
        assertTrue(page.getStringExtra("url").endsWith("zhanhui.php?id=14"));
    }

    // The 营地 page lists camp news; 营地导航 lists the camp guide, which a region narrows.
    @Test
    public void browsesCampsByRegion() {
        Activity main = homePage(5);
        ListView list = main.findViewById(R.id.list_camp);
        await(() -> list.getAdapter().getCount() == 4);
        clickTag(list, "营地导航");
        CampActivity camps = next(main, CampActivity.class);
        TabLayout regions = camps.findViewById(R.id.tabLayout_region);
        ListView guide = camps.findViewById(R.id.list_guide);
        // Tabs and guide rows both arrive asynchronously, so both counts are polled in one await.
        await(() -> regions.getTabCount() == 3 && guide.getAdapter().getCount() == 2);
        settle();
        selectTab(regions, "浙江");
        // Picking 浙江 must narrow the guide to one row; the count is checked again after settle so
        // that a late reply cannot refill the list unnoticed.
        await(() -> guide.getAdapter().getCount() == 1);
        settle();
        assertEquals(1, guide.getAdapter().getCount());
        // getItem yields the News model, so the title is read from the data rather than from the
        // row view.
        assertEquals("千岛湖房车营地:湖边的星空露营", ((com.garnenia.model.News) guide.getAdapter().getItem(0)).getTitle());
    }

    // The 达人 page lists expert posts; 达人秀 lists celebrities; following one is stored and shown.
    @Test
    public void followsACelebrity() {
        // A stored login with id 4 makes the follow below go out as follower 4.
        prefs().edit().putString("loginState", "{\"id\":\"4\",\"zh_type\":\"2\"}").commit();
        Activity main = homePage(6);
        ListView experts = main.findViewById(R.id.list_bigshot);
        await(() -> experts.getAdapter().getCount() == 2);
        clickTag(experts, "达人秀");
        BigShotActivity bigShot = next(main, BigShotActivity.class);
        ListView celebrities = bigShot.findViewById(R.id.list_celebrity);
        await(() -> celebrities != null && celebrities.getAdapter().getCount() == 2);
        assertEquals("露营家小美", text(row(celebrities, 0), R.id.txt_celebrity_name));

        clickRow(celebrities, 0);
        CelebrityTestActivity profile = next(bigShot, CelebrityTestActivity.class);
        Button follow = profile.findViewById(R.id.btn_guanzhu);
        // The profile loads asynchronously; the button's first text is checked only once the name
        // has arrived.
        await(() -> "露营家小美".equals(text(profile, R.id.txt_username)));
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        // The label changes as the click runs, before any reply, and both the body and the toolbar
        // buttons must show it.
        assertEquals("已关注", follow.getText().toString());
        assertEquals("已关注", ((Button) profile.findViewById(R.id.btn_guanzhu_toolbar)).getText().toString());
        // The follow row must link follower 4, the logged-in user, to target 3, the celebrity
        // opened from row 0.
        await(() -> server.rows("follows").stream()
                .anyMatch(f -> "4".equals(f.get("follower_uid")) && "3".equals(f.get("target_uid"))));
        // gz_num is read with "" as the fallback, so an unset count never matches "2"; it is
        // polled in case it is written after the click returns.
        await(() -> "2".equals(prefs().getString("gz_num", "")));
    }

    // The 自驾 page lists routes; 经典线路 lists the classic routes, each once, which a region narrows.
    @Test
    public void browsesClassicRoutesByRegion() {
        Activity main = homePage(7);
        ListView list = main.findViewById(R.id.list_route);
        await(() -> list.getAdapter().getCount() == 4);
        clickTag(list, "经典线路");
        // Declared outside the synchronized block so they can still be used after it.
        RouteActivity routes;
        TabLayout regions;
        // The first page's reply waits for the cache (LitePal's lock) until the tab rows are built, as a slow one would.
        synchronized (LitePal.class) {
            routes = next(main, RouteActivity.class);
            regions = routes.findViewById(R.id.tabLayout_region);
            await(() -> regions.getTabCount() == 3);
        }
        ListView classical = routes.findViewById(R.id.list_classical);
        // Two rows, each once, show that the tab row's own first pick did not load page one a
        // second time.
        await(() -> classical.getAdapter().getCount() == 2);
        settle();
        assertEquals(2, classical.getAdapter().getCount());
        selectTab(regions, "青海");
        // Picking 青海 must narrow the list to its single route; the recheck after settle catches a
        // reply that arrives late.
        await(() -> classical.getAdapter().getCount() == 1);
        settle();
        assertEquals(1, classical.getAdapter().getCount());
        assertEquals("青甘大环线房车自驾路书", ((com.garnenia.model.News) classical.getAdapter().getItem(0)).getTitle());
    }

    // Two region tabs picked back to back, before either reply: only the last region's routes show, each once.
    @Test
    public void classicRoutesShowOnlyTheLastPickedRegion() {
        Activity main = homePage(7);
        ListView list = main.findViewById(R.id.list_route);
        await(() -> list.getAdapter().getCount() == 4);
        clickTag(list, "经典线路");
        RouteActivity routes = next(main, RouteActivity.class);
        TabLayout regions = routes.findViewById(R.id.tabLayout_region);
        ListView classical = routes.findViewById(R.id.list_classical);
        // The first page and the tabs must be in place before the race is set up, or their replies
        // would mix with the two tab picks.
        await(() -> regions.getTabCount() == 3 && classical.getAdapter().getCount() == 2);
        synchronized (server) { // the server answers nothing until both tabs are picked
            selectTab(regions, "海南");
            selectTab(regions, "青海");
        }
        // Both region requests are answered here; 海南's reply, whichever comes first, must leave no
        // trace in the list.
        awaitReplies();
        assertEquals(1, classical.getAdapter().getCount());
        assertEquals("青甘大环线房车自驾路书", ((com.garnenia.model.News) classical.getAdapter().getItem(0)).getTitle());
    }

    // The region tabs come while page 1 is pending (its reply waits for the cache): the tab row's own first pick
    // asks for nothing more, so each camp guide and travel note shows once.
    @Test
    public void regionTabsArrivingBeforePageOneShowEachRowOnce() {
        // Each entry pairs a fragment with the id of its list; the two travel-note fragments share
        // R.id.list_friend.
        Object[][] pages = {{new Fragment_camp_guide(), R.id.list_guide}, {new RouteFriendFragment(), R.id.list_friend},
                {new Fragment_route_friend(), R.id.list_friend}};
        for (Object[] page : pages) {
            FragmentActivity host;
            LitePal.deleteAll(News.class); // no cached page 1
            synchronized (LitePal.class) {
                // Hosting under the lock leaves the page-one reply waiting on the cache while the
                // region tabs are built first.
                host = host((Fragment) page[0]);
                TabLayout regions = host.findViewById(R.id.tabLayout_region);
                await(() -> regions.getTabCount() > 1);
            }
            awaitReplies();
            settle();
            ListView rows = host.findViewById((Integer) page[1]);
            List<Object> titles = new java.util.ArrayList<>();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                // Only News items are collected, so other items in the adapter do not count as
                // titles.
                if (rows.getAdapter().getItem(i) instanceof News) titles.add(((News) rows.getAdapter().getItem(i)).getTitle());
            }
            // The message names the fragment and its titles; the check fails on an empty list and
            // on any repeated title.
            assertTrue(page[0] + " " + titles, !titles.isEmpty() && titles.stream().distinct().count() == titles.size());
        }
    }

    // A page left before its region tabs arrive builds them off screen without a crash.
    @Test
    public void regionTabsArrivingAfterThePageIsLeftDoNotCrash() {
        // Each fragment is hosted and removed while the server is held, so its region-tab replies
        // only arrive after removal; the test passes if nothing throws.
        Fragment[] pages = {new Fragment_camp_guide(), new Fragment_camp_information(), new CampGuideFragment(),
                new CampInformationFragment(), new Fragment_route_classical(), new Fragment_route_friend(),
                new RouteClassicalFragment(), new RouteFriendFragment()};
        for (Fragment page : pages) {
            synchronized (server) {
                host(page).getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            }
            awaitReplies();
            settle();
        }
    }

    // A failed search (no server) dismisses the progress dialog and ends the load-more; a reply that is not JSON
    // shows each list's failure view (retry), and a load-more that fails the same way ends its spinner.
    @Test
    public void failedRepliesShowTheFailureViewAndEndTheSpinners() throws Exception {
        // With the server stopped, the search fails at the connection rather than at parsing.
        server.stop();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pageType", "news")).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("营地");
        search.findViewById(R.id.txt_search_enter).performClick();
        // The progress dialog is showing when the tap returns and must close once the failure
        // comes back.
        assertTrue(ProgressDialogUtil.isProgressShowing());
        waitFor(() -> !ProgressDialogUtil.isProgressShowing());
        SmartRefreshLayout results = search.findViewById(R.id.refreshLayout);
        // autoLoadMore returns true when it starts a load; the failed load must bring the state
        // back to None.
        assertTrue(results.autoLoadMore());
        waitFor(() -> results.getState() == RefreshState.None);

        // From here every request gets a 200 reply with a non-JSON body, so the failures come from
        // parsing, not from the connection.
        answerEveryRequestWithNonJson();
        Bundle liked = new Bundle();
        liked.putString("type", "我的获赞");
        Fragment collections = new CollectionLikeAllFragment();
        collections.setArguments(liked);
        // Each entry pairs a fragment with the view that loads more, an XListView or a
        // SmartRefreshLayout, told apart by the instanceof check below.
        Object[][] pages = {{new Fragment_bigshot_influentialman(), R.id.list_influentialman},
                {new CampAllFragment(), R.id.refreshLayout}, {new Fragment_exhibition_trends(), R.id.list_trends},
                {collections, R.id.refreshLayout}};
        for (Object[] page : pages) {
            FragmentActivity host = host((Fragment) page[0]);
            // The retry view must show once the first page's reply fails to parse.
            waitFor(() -> host.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
            View list = host.findViewById((Integer) page[1]);
            if (list instanceof XListView) {
                TextView footer = footer((XListView) list);
                // Tapping the footer starts a load-more that shows 正在加载...; after the non-JSON
                // reply the footer must go back to 查看更多.
                footer.performClick();
                assertEquals("正在加载...", footer.getText().toString());
                waitFor(() -> "查看更多".equals(footer.getText().toString()));
            } else {
                assertTrue(((SmartRefreshLayout) list).autoLoadMore());
                waitFor(() -> ((SmartRefreshLayout) list).getState() == RefreshState.None);
            }
        }
    }

    // A search refresh that now finds nothing ends its spinner as it says so.
    @Test
    public void searchRefreshThatFindsNothingEndsTheSpinner() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pageType", "news")).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("营地");
        search.findViewById(R.id.txt_search_enter).performClick();
        waitFor(() -> !ProgressDialogUtil.isProgressShowing());
        // Blanking these fields on every post means the refresh's query for 营地 can match no post.
        server.rows("posts").forEach(p -> { p.put("title", ""); p.put("author", ""); p.put("catname", ""); });
        SmartRefreshLayout results = search.findViewById(R.id.refreshLayout);
        // The refresh must still end with the state back at None even though it finds nothing.
        assertTrue(results.autoRefresh());
        waitFor(() -> results.getState() == RefreshState.None);
    }

    // A search that finds nothing, answered after the page is left, shows no dialog on the page.
    @Test
    public void searchFindingNothingAfterThePageIsLeftShowsNoDialog() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pageType", "news")).setup();
        // The search goes out and the activity is destroyed while the server is held, so the empty
        // reply arrives after the page is gone.
        synchronized (server) {
            ((EditText) search.get().findViewById(R.id.edit_search)).setText("无此关键字");
            search.get().findViewById(R.id.txt_search_enter).performClick();
            search.pause().stop().destroy();
        }
        awaitReplies();
        settle();
        // Whatever dialog was shown last, including the search's progress dialog, must not be
        // showing once the late reply has been handled.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    // A refresh pulled while page 1 of the camp news is pending, then a 查看更多 tap, before either reply: the
    // cache tagged campAll holds exactly page 1's rows.
    @Test
    public void campNewsCacheHoldsOnlyPageOne() {
        FragmentActivity host = host(new Fragment_camp_all());
        XListView list = host.findViewById(R.id.list_all);
        // Headers and footers are subtracted so that only data rows are counted; page one has
        // four.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        // The expected cache content: the 营地生活 posts, sorted with the highest id first, which is
        // the order the cached rows must come back in.
        List<String> pageOne = server.rows("posts").stream().filter(p -> "营地生活".equals(p.get("type")))
                .sorted((a, b) -> Integer.parseInt(String.valueOf(b.get("id"))) - Integer.parseInt(String.valueOf(a.get("id"))))
                .map(p -> String.valueOf(p.get("title"))).collect(Collectors.toList());
        synchronized (server) { // the server answers nothing until both requests are out
            pull(list);
            footer(list).performClick();
        }
        awaitReplies();
        // The cache rows tagged campAll must equal page one exactly, so rows of page two or a
        // second copy from the refresh fail the check.
        assertEquals(pageOne, LitePal.where("t = ?", "campAll").find(News.class).stream()
                .map(News::getTitle).collect(Collectors.toList()));
    }

    // ---- helpers

    /** The XListView's 查看更多 footer, its last row. */
    private static TextView footer(XListView list) {
        // The view at the adapter's last position is the 查看更多 footer; the caller clicks it and
        // reads its text.
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The app started and the home strip turned to the given page (2 车型, 4 车展, 5 营地, 6 达人, 7 自驾). */
    static Activity homePage(int page) {
        // setup takes the activity through create, start and resume and makes it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.hsv_content)).getChildAt(page).performClick();
        // Running the posted work builds the page's views before returning; replies may still be
        // pending, so callers await their lists.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks the topic of that text on the home page that holds the list. */
    static void clickTag(View list, String topic) {
        View page = list;
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        ViewGroup tags = page.findViewById(R.id.layout_hot);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals(topic)) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        // The message names the topic that could not be found.
        throw new AssertionError("no topic " + topic);
    }

    /**
     * Matches a tab by the tv_txt text in its custom view, so every tab before the match needs a
     * custom view; getCustomView returns null otherwise and the lookup throws.
     */
    static void selectTab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView text = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_txt);
            if (text.getText().toString().equals(title)) {
                tabs.getTabAt(i).select();
                // Idling runs what the selection posted to the main thread before control returns
                // to the test.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
