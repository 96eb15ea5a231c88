/*
 * Tests the rentals tab of MainActivity and the RentDetailActivity it leads to, against the test
 * server's seeded rentals. rentTab launches the app, switches the TabHost to index 3, and stores
 * the rentals fragment's root view in the tab field. Each test then uses that view to find the
 * list and the two filter TabLayouts. Tests wait with await for the adapter count each filter
 * choice should produce, then follow a rental into its detail screen and contact dialog, checking
 * the intents started through Robolectric shadows. isPrivate is written before every test, and a
 * login only where the path under test needs one.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnenia.activity.LoginActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.RentDetailActivity;
import com.garnenia.model.Rent;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rentals: the 租赁 tab's filter rows, a rental's detail and its contact dialog (seed: rentals 12-14 of main.json). */
public class RentListJobsTest extends ServerTest {

    /**
     * Set by rentTab to the rentals fragment's root view; it is null until rentTab runs.
     */
    private View tab;

    @Before
    public void consentGiven() {
        // Written before any activity is built, so the app already sees it at launch.
        prefs().edit().putString("isPrivate", "0").commit();
    }

    // Each filter row narrows the list; a rental opens its detail, whose contact dialog dials the lessor.
    @Test
    public void filtersNarrowTheRentalsAndTheDetailsContactDialogDials() {
        // User 1 is logged in, so the contact button later opens the contact dialog instead of
        // asking for a login as in the second test.
        prefs().edit().putString("loginState", "{\"id\":\"1\"}").commit();
        MainActivity main = rentTab();
        ListView list = tab.findViewById(R.id.list_rent);
        // With no filter chosen, the list holds all three seeded rentals.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        TabLayout province = tab.findViewById(R.id.tabLayout_car_location);
        // The province row is ready once it has three tabs. In these tests tab 1 is 北京 and tab 2
        // is 上海.
        await(() -> province.getTabCount() == 3);
        assertEquals("北京", ((TextView) province.getTabAt(1).getCustomView().findViewById(R.id.tv_txt)).getText());
        province.getTabAt(1).select();
        // Each filter narrows the previous result: 3 rentals, then 2 for 北京, then 1 once 黄牌 is
        // added.
        await(() -> list.getAdapter().getCount() == 2);
        TabLayout licence = tab.findViewById(R.id.tabLayout_driving_license);
        licence.getTabAt(2).select(); // 黄牌
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("拖挂房车出租 营地交付", ((Rent) list.getAdapter().getItem(0)).s_title);

        // A null view is enough here: the click at position 0 opens the only remaining rental.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RentDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is built from the captured intent so that it receives the same extras the
        // list passed.
        RentDetailActivity detail = Robolectric.buildActivity(RentDetailActivity.class, open).setup().get();
        // text returns "" until the header view exists, so this waits for the detail's data to
        // load.
        await(() -> !text(detail, R.id.txt_car_name).isEmpty());
        assertEquals("拖挂房车出租 营地交付", text(detail, R.id.txt_car_name));
        assertEquals("500元/日", text(detail, R.id.txt_website_price));
        assertEquals("联系方式：销售顾问张,13900000001", text(detail, R.id.txt_tel));

        detail.findViewById(R.id.btn_contact_information).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        Button tel = contact.findViewById(R.id.btn_tel);
        assertEquals("13900000001", tel.getText().toString());
        tel.performClick();
        // Without the privacy box checked, tapping the number only shows a toast and starts
        // nothing.
        assertEquals("请阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) contact.findViewById(R.id.chk_private)).setChecked(true);
        tel.performClick();
        // The tap opens a confirmation dialog, and only its confirm button starts the dial intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    // Filters that match nothing show the notice; logged out, 联系 asks for a login instead of the contact dialog.
    @Test
    public void noMatchShowsTheNoticeAndContactAsksLoggedOutUsersToLogIn() {
        // No login is stored in this test, so the detail's contact button takes the logged-out
        // path.
        rentTab();
        TabLayout province = tab.findViewById(R.id.tabLayout_car_location);
        await(() -> province.getTabCount() == 3);
        province.getTabAt(2).select(); // 上海
        ListView list = tab.findViewById(R.id.list_rent);
        // 上海 alone leaves one rental; adding 黄牌 leaves none, which makes the notice visible.
        await(() -> list.getAdapter().getCount() == 1);
        ((TabLayout) tab.findViewById(R.id.tabLayout_driving_license)).getTabAt(2).select(); // 黄牌
        TextView notice = tab.findViewById(R.id.txt_notice);
        await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("暂无相关信息", notice.getText().toString());

        RentDetailActivity detail = Robolectric.buildActivity(RentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RentDetailActivity.class).putExtra("rent_id", "13")).setup().get();
        await(() -> !text(detail, R.id.txt_car_name).isEmpty());
        detail.findViewById(R.id.btn_contact_information).performClick();
        // The confirm button of the dialog shown to a logged-out user leads to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    // 北京 and then 黄牌 tapped before either reply: only the last filter's rental shows.
    @Test
    public void twoQuickFilterTapsShowOnlyTheLastFiltersRentals() {
        rentTab();
        ListView list = tab.findViewById(R.id.list_rent);
        TabLayout province = tab.findViewById(R.id.tabLayout_car_location);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && province.getTabCount() == 3);
        // Both selects run while the lock is held, so both filter requests are in flight together.
        // The list must then reflect the later selection, 北京 plus 黄牌, whichever reply arrives
        // last.
        synchronized (server) { // the server answers nothing until both taps are made
            province.getTabAt(1).select(); // 北京
            ((TabLayout) tab.findViewById(R.id.tabLayout_driving_license)).getTabAt(2).select(); // 黄牌
        }
        // Lets the held requests finish before the count is read.
        awaitReplies();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("拖挂房车出租 营地交付", ((Rent) list.getAdapter().getItem(0)).s_title);
    }

    /** The app started and its 租赁 tab chosen. */
    private MainActivity rentTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by its tag 租赁, and its root view is kept for the tests'
        // lookups.
        tab = main.getSupportFragmentManager().findFragmentByTag("租赁").getView();
        return main;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /** The text of a view on screen ("" while it isn't there yet, e.g. the detail's header before it loads). */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns "" instead of failing when the view is not in the layout yet.
        return view == null ? "" : view.getText().toString();
    }
}
