/*
 * Checks rules and error paths of several screens against the stub server. Each test builds one
 * activity from an intent with its extras, drives it through its views, and checks toasts, list
 * counts, returned results and the server's tables. The base class stores consent first and
 * supplies the waits. later() runs before each tap of a throttled button so a tap is not ignored,
 * and settle() lets any request land before a table is checked.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenia.activity.AskForPriceActivity;
import com.garnenia.activity.CarListActivity;
import com.garnenia.activity.CelebrityTestActivity;
import com.garnenia.activity.CitySelectActivity;
import com.garnenia.activity.ProvinceSelectActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules and error paths the sections' jobs rest on. */
public class SectionsRulesTest extends SectionsServerTest {

    // An enquiry without a phone number, or with a malformed one, is refused before anything is sent.
    @Test
    public void priceEnquiryNeedsAValidPhone() {
        // flag 0 and the model name are extras the screen reads, and the name reappears in the
        // title asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskForPriceActivity.class)
                .putExtra("car_id", "12").putExtra("chexi_name", "大通 EG10 2023款 拖挂").putExtra("flag", 0);
        AskForPriceActivity ask = Robolectric.buildActivity(AskForPriceActivity.class, intent).setup().get();
        assertEquals("大通 EG10 2023款 拖挂 | 询问底价", ((TextView) ask.findViewById(R.id.txt_car_name_title)).getText().toString());
        ((TextView) ask.findViewById(R.id.edit_username)).setText("张三");

        // Waits out the click throttle so that this submit tap is handled.
        later();
        ask.findViewById(R.id.submit).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) ask.findViewById(R.id.edit_userphone)).setText("1391234");
        later();
        ask.findViewById(R.id.submit).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        // Gives any request that might have gone out time to reach the server before the leads
        // table is checked for emptiness.
        settle();
        assertTrue(server.rows("leads").isEmpty());
    }

    // A brand's models come 10 a page; the page after the last ends the paging with a notice.
    @Test
    public void modelListPagesToTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)
                .putExtra("brand_id", "1").putExtra("brand_name", "大通").putExtra("brand_img", "uploadfile/brand/1.png")
                .putExtra("price", "").putExtra("jibie", "").putExtra("pailiang", "").putExtra("biansuxiang", "")
                .putExtra("dipan", "");
        CarListActivity models = Robolectric.buildActivity(CarListActivity.class, intent).setup().get();
        ListView list = models.findViewById(R.id.list_car);
        // The first page holds 10 rows.
        await(() -> list.getAdapter().getCount() == 10);

        SmartRefreshLayout refresh = models.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // The second load adds the 2 remaining models of brand 1: 10 + 2 = 12.
        await(() -> list.getAdapter().getCount() == 12);
        refresh.autoLoadMore();
        // A third load finds nothing more and shows the notice, and the count stays at 12.
        await(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
    }

    // The picker lists the provinces of assets/jsAddress.json, then that province's cities without 市,
    // and hands back both under the caller's result code.
    @Test
    public void provinceAndCityPickerReturnsThePlace() {
        // The result code both screens must hand back is this extra, not the code Robolectric
        // records for startActivityForResult.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProvinceSelectActivity.class)
                .putExtra("requestCode", 1003);
        ProvinceSelectActivity provinces = Robolectric.buildActivity(ProvinceSelectActivity.class, start).setup().get();
        ListView list = provinces.findViewById(R.id.list_province);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("浙江", list.getAdapter().getItem(1));
        clickRow(list, 1);

        // Builds the city screen from the intent that the province click started.
        CitySelectActivity cities = next(provinces, CitySelectActivity.class);
        ListView cityList = cities.findViewById(R.id.list_city);
        assertEquals(3, cityList.getAdapter().getCount());
        assertEquals("宁波", cityList.getAdapter().getItem(1));
        clickRow(cityList, 1);
        assertEquals(1003, shadowOf(cities).getResultCode());
        Intent picked = shadowOf(cities).getResultIntent();

        // Robolectric does not pass a result between activities, so the city screen's result
        // intent is delivered to the province screen by hand. The province screen must then finish
        // with the same code and both extras.
        shadowOf(provinces).receiveResult(shadowOf(provinces).getNextStartedActivityForResult().intent, 1003, picked);
        assertTrue(provinces.isFinishing());
        assertEquals(1003, shadowOf(provinces).getResultCode());
        assertEquals("浙江", shadowOf(provinces).getResultIntent().getStringExtra("province"));
        assertEquals("宁波", shadowOf(provinces).getResultIntent().getStringExtra("city"));
    }

    // A guest who taps follow is asked to log in; nothing is sent and the button keeps its label.
    @Test
    public void guestIsAskedToLogInToFollow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CelebrityTestActivity.class)
                .putExtra("dk_id", "3").putExtra("gz_id", "");
        Activity profile = Robolectric.buildActivity(CelebrityTestActivity.class, intent).setup().get();
        // Waits for the profile to load before tapping, so that the tap is not made on an empty
        // screen.
        await(() -> "露营家小美".equals(((TextView) profile.findViewById(R.id.txt_username)).getText().toString()));
        Button follow = profile.findViewById(R.id.btn_guanzhu);
        // The row count taken before the tap lets the test show that no follow was stored.
        int follows = server.rows("follows").size();
        follow.performClick();
        // Runs what the click posted so the login dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("+ 关注", follow.getText().toString());
        assertEquals(follows, server.rows("follows").size());
        // gz_num is never written for a guest.
        assertEquals("", prefs().getString("gz_num", ""));
    }
}
