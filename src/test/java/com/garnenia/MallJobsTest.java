package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HeaderRecyclerAdapter;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.DealerDetailMallActivity;
import com.garnenia.activity.DealerMallActivity;
import com.garnenia.activity.EnterpriseWindowActivity;
import com.garnenia.activity.EquipmentDetailMallActivity;
import com.garnenia.activity.EquipmentMallActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.NewCarMallActivity;
import com.garnenia.activity.SecondCarMallActivity;
import com.garnenia.model.Car_mall;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The mall's browsing jobs against the replacement server (seed stubs/data/main.json). */
public class MallJobsTest extends ServerTest {

    // The 商城 tab lists new and used RVs; a phone number leaves a call-back request, a bad one is refused.
    @Test
    public void mallTabListsCarsAndTakesACallBackNumber() {
        context().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("isPrivate", "0").commit();
        Activity mall = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) mall.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> mall.findViewById(R.id.list_newcar) != null);
        ListView list = mall.findViewById(R.id.list_newcar);
        waitFor(() -> rows(list) == 4);
        assertEquals("宇通拖挂房车 T55", rowText(list, 0, R.id.txt_carmall_name));
        waitFor(() -> mall.findViewById(R.id.layout_brand) != null);
        ((ViewGroup) mall.findViewById(R.id.layout_brand)).getChildAt(0).performClick();
        assertEquals("大通", next(mall, NewCarMallActivity.class).getStringExtra("brand"));
        mall.findViewById(R.id.btn_secondcar).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals("2016款大通拖挂", rowText(list, 0, R.id.txt_carmall_name));

        ((EditText) mall.findViewById(R.id.edit_tel)).setText("12345");
        mall.findViewById(R.id.submit).performClick();
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        ((EditText) mall.findViewById(R.id.edit_tel)).setText("13912345678");
        mall.findViewById(R.id.submit).performClick();
        waitFor(() -> server.rows("leads").size() == 1);
        Map<String, Object> lead = server.rows("leads").get(0);
        assertEquals("reserve", lead.get("kind"));
        assertEquals("13912345678", lead.get("tel"));
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 二手房车 and then 新款房车 tapped before either reply: the list and the new-car cache hold only the new cars.
    @Test
    public void mallTabShowsOnlyTheLastTappedCategory() {
        context().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("isPrivate", "0").commit();
        Activity mall = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) mall.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> mall.findViewById(R.id.list_newcar) != null);
        ListView list = mall.findViewById(R.id.list_newcar);
        waitFor(() -> rows(list) == 4);
        synchronized (server) { // the server answers nothing until both taps are made
            mall.findViewById(R.id.btn_secondcar).performClick();
            mall.findViewById(R.id.btn_newcar).performClick();
        }
        awaitReplies();
        assertEquals(4, LitePal.where("t = ?", "newcar").find(Car_mall.class).size());
        assertEquals(4, rows(list));
        assertEquals("宇通拖挂房车 T55", rowText(list, 0, R.id.txt_carmall_name));
    }

    // The filter tabs narrow the new and the used RVs.
    @Test
    public void filtersNarrowNewAndUsedCars() {
        Activity newCars = launch(new Intent(context(), NewCarMallActivity.class).putExtra("brand", ""));
        ListView list = newCars.findViewById(R.id.list_car);
        TabLayout price = newCars.findViewById(R.id.tabLayout_price);
        waitFor(() -> rows(list) == 4 && price.getTabCount() == 4);
        select(price, "50万以上");
        waitFor(() -> rows(list) == 1);
        assertEquals("依维柯欧胜 C型房车", rowText(list, 0, R.id.txt_carmall_name));

        Activity usedCars = launch(new Intent(context(), SecondCarMallActivity.class).putExtra("brand", ""));
        ListView used = usedCars.findViewById(R.id.list_car);
        TabLayout tag = usedCars.findViewById(R.id.tabLayout_tip);
        waitFor(() -> rows(used) == 3 && tag.getTabCount() == 3);
        select(tag, "准新车");
        waitFor(() -> rows(used) == 2);
        assertEquals("2016款大通拖挂", rowText(used, 0, R.id.txt_carmall_name));
        assertEquals("2019款依维柯 C型 准新车", rowText(used, 1, R.id.txt_carmall_name));
    }

    // Opened with a brand (as the mall tab's brand chip does), the first page answering only after the brand
    // tab is built and selected: each of the brand's cars shows once.
    @Test
    public void brandPageShowsEachCarOnce() {
        Activity newCars;
        synchronized (LitePal.class) { // the first page's reply waits at its cache write until the tabs are built
            newCars = launch(new Intent(context(), NewCarMallActivity.class).putExtra("brand", "大通"));
            TabLayout brand = newCars.findViewById(R.id.tabLayout_brand);
            waitFor(() -> brand.getTabCount() > 1);
        }
        awaitReplies();
        ListView list = newCars.findViewById(R.id.list_car);
        assertEquals(2, rows(list));
        assertEquals("大通V90 B型房车 现车特惠", rowText(list, 0, R.id.txt_carmall_name));
        assertEquals("大通RV80 B型房车 新车促销", rowText(list, 1, R.id.txt_carmall_name));
    }

    // A mall RV's page shows the car; its company name opens the dealer's page with the dealer's cars.
    @Test
    public void carDetailShowsTheCarAndOpensItsDealer() {
        Activity car = launch(new Intent(context(), CarDetailMallActivity.class).putExtra("car_id", "1").putExtra("catid", 1));
        waitFor(() -> car.findViewById(R.id.txt_car_name) != null);
        assertEquals("大通RV80 B型房车 新车促销", text(car, R.id.txt_car_name));
        assertEquals("售价：35.8万", text(car, R.id.txt_website_price));
        assertEquals("北京房车之家", text(car, R.id.txt_company));

        car.findViewById(R.id.txt_company).performClick();
        Activity dealer = launch(next(car, DealerDetailMallActivity.class));
        RecyclerView page = dealer.findViewById(R.id.recycler_view);
        // dealer 1: new cars 3 and 1, used cars 7 and 6, rentals 14 and 12, four section titles, one news block
        waitFor(() -> page.getAdapter() != null && page.getAdapter().getItemCount() == 11);
        layout(page);
        assertEquals("在售新车", ((TextView) page.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("[新车促销]大通V90 B型房车 现车特惠",
                ((TextView) page.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("[新车促销]大通RV80 B型房车 新车促销",
                ((TextView) page.getChildAt(2).findViewById(R.id.txt_name)).getText().toString());
        // the news about its cars (posts 2 and 15 name its RV 1)
        assertEquals("商家资讯", ((TextView) page.getChildAt(9).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, ((ListView) page.getChildAt(10).findViewById(R.id.list_news)).getAdapter().getCount());
    }

    // The gear list opens a gear page, which shows the item's specs and opens its dealer.
    @Test
    public void gearListOpensTheItemAndItsDealer() {
        Activity gear = launch(new Intent(context(), EquipmentMallActivity.class));
        ListView list = gear.findViewById(R.id.list_car);
        waitFor(() -> rows(list) == 4);
        assertEquals("车顶帐篷", rowText(list, 0, R.id.txt_equipment_mall_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = next(gear, EquipmentDetailMallActivity.class);
        assertEquals("11", opened.getStringExtra("equipment_id"));

        Activity item = launch(opened);
        waitFor(() -> item.findViewById(R.id.txt_equipment_name) != null);
        assertEquals("车顶帐篷", text(item, R.id.txt_equipment_name));
        assertEquals("品牌名称： 探险家", text(item, R.id.txt_equipment_first));
        item.findViewById(R.id.txt_company).performClick();
        Intent dealer = next(item, DealerDetailMallActivity.class);
        assertEquals("3", dealer.getStringExtra("cs_id"));
        assertEquals("商家", dealer.getStringExtra("kind"));
    }

    // The gear page's list takes a replaced header and a removed one without losing count of its rows.
    @Test
    public void gearPageHeaderCanBeReplacedAndRemoved() {
        Activity item = launch(new Intent(context(), EquipmentDetailMallActivity.class).putExtra("equipment_id", "11"));
        waitFor(() -> item.findViewById(R.id.txt_equipment_name) != null);
        RecyclerView list = item.findViewById(R.id.recycler_view);
        HeaderRecyclerAdapter<?> adapter = (HeaderRecyclerAdapter<?>) list.getAdapter();
        TextView header = new TextView(item);
        adapter.setHeaderView(header);
        waitFor(() -> list.getChildAt(0) == header);
        adapter.setHeaderView(null);
        waitFor(() -> list.getChildCount() == adapter.getItemCount());
        assertNull(list.findViewById(R.id.txt_equipment_name));
    }

    // A gear page left before its detail arrives drops the reply; one opened after it still shows its item.
    @Test
    public void gearPageLeftBeforeItsDetailArrivesDropsTheReply() {
        synchronized (server) { // the server answers only once the page is gone
            Robolectric.buildActivity(EquipmentDetailMallActivity.class, new Intent(context(), EquipmentDetailMallActivity.class)
                    .putExtra("equipment_id", "11")).setup().pause().stop().destroy();
        }
        Activity item = launch(new Intent(context(), EquipmentDetailMallActivity.class).putExtra("equipment_id", "11"));
        waitFor(() -> item.findViewById(R.id.txt_equipment_name) != null);
    }

    // Dealers and companies are listed and filtered by region; a row opens the dealer's or company's page.
    @Test
    public void dealersAndCompaniesFilterAndOpenTheirPages() {
        Activity dealers = launch(new Intent(context(), DealerMallActivity.class).putExtra("id", ""));
        ListView list = dealers.findViewById(R.id.list_car);
        waitFor(() -> rows(list) == 3);
        select(dealers.findViewById(R.id.tabLayout_region), "上海");
        waitFor(() -> rows(list) == 1);
        assertEquals("上海旅居车商城", rowText(list, 0, R.id.txt_dealermall_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = next(dealers, DealerDetailMallActivity.class);
        assertEquals("2", shop.getStringExtra("cs_id"));
        assertEquals("商家", shop.getStringExtra("kind"));

        Activity companies = launch(new Intent(context(), EnterpriseWindowActivity.class));
        ListView companyList = companies.findViewById(R.id.list_car);
        waitFor(() -> rows(companyList) == 2);
        companyList.performItemClick(companyList.getChildAt(1), 1, 1);
        Intent company = next(companies, DealerDetailMallActivity.class);
        assertEquals("4", company.getStringExtra("cs_id"));
        Activity page = launch(company);
        RecyclerView content = page.findViewById(R.id.recycler_view);
        // company 4 has no listings: four (hidden) titles and the news block
        waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == 5);
    }

    // ---- helpers

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the given one started, which must be of the given class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Like await, but also lets the main looper's clock run (delayed posts, animations). */
    static void waitFor(BooleanSupplier cond) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cond.getAsBoolean();
        });
    }

    /** The data rows of a list (headers and footers not counted). */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    static String rowText(ListView list, int row, int id) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        View v = a.getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View v = tabs.getTabAt(i).getCustomView();
            if (title.equals(((TextView) v.findViewById(R.id.tv_txt)).getText().toString())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    static void layout(ViewGroup v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }
}
