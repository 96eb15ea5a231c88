package com.garnenia;

import static com.garnenia.MallJobsTest.context;
import static com.garnenia.MallJobsTest.launch;
import static com.garnenia.MallJobsTest.next;
import static com.garnenia.MallJobsTest.rowText;
import static com.garnenia.MallJobsTest.rows;
import static com.garnenia.MallJobsTest.text;
import static com.garnenia.MallJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.activity.CarOrderActivity;
import com.garnenia.activity.CarOrderFinishActivity;
import com.garnenia.activity.EquipmentDetailMallActivity;
import com.garnenia.activity.OrderActivity;
import com.garnenia.activity.OrderDetailActivity;
import com.garnenia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Orders and payment against the replacement server: user 1 of stubs/data/main.json has one paid order. */
public class MallOrderTest extends ServerTest {

    @After
    public void unpaidAgain() {
        PayTask.setPaidForTest(false);
    }

    // A deposit order is created on the server; the Alipay stand-in answers unpaid, so the order stays unpaid,
    // and the open My orders list, told by the pay-state broadcast, shows it with a pay button.
    @Test
    public void depositOrderIsCreatedAndStaysUnpaid() {
        logIn();
        Activity mine = launch(new Intent(context(), OrderActivity.class).putExtra("type", "我的订单").putExtra("topic", "全部"));
        ListView all = visibleList(mine);
        waitFor(() -> rows(all) == 1);

        Activity order = orderFromCarPage();
        ((RadioButton) order.findViewById(R.id.rbtn_alipay)).setChecked(true);
        order.findViewById(R.id.txt_pay).performClick();
        waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> created = newOrder();
        assertEquals("1", created.get("uid"));
        assertEquals("xinche", created.get("car_type"));
        assertEquals("5000", created.get("fee"));
        assertEquals("未支付", created.get("zf_status"));

        waitFor(() -> rows(all) == 2);
        assertEquals("去支付", rowText(all, 0, R.id.btn_pay));
        assertEquals("已支付", rowText(all, 1, R.id.btn_pay));

        // the 未支付 tab, opened by name, lists the unpaid order alone
        Activity unpaid = launch(new Intent(context(), OrderActivity.class).putExtra("type", "我的订单").putExtra("topic", "未支付"));
        ViewPager pager = unpaid.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        ListView shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.list_all);
        waitFor(() -> rows(shown) == 1);
        assertEquals("去支付", rowText(shown, 0, R.id.btn_pay));
    }

    // Gear: the order page shows the saved address, which EditAddressMail changes on the server; the number
    // bought sets what the order costs.
    @Test
    public void gearOrderUsesTheAddressAndTheNumber() {
        logIn();
        Activity tent = launch(new Intent(context(), EquipmentDetailMallActivity.class).putExtra("equipment_id", "10"));
        waitFor(() -> tent.findViewById(R.id.btn_dingdan) != null);
        tent.findViewById(R.id.btn_dingdan).performClick();
        Activity order = launch(next(tent, CarOrderActivity.class));
        waitFor(() -> text(order, R.id.txt_address).equals("北京 北京 朝阳区望京街1号 张三 13800000001"));

        order.findViewById(R.id.img_address_edit).performClick();
        Intent edit = shadowOf(order).getNextStartedActivityForResult().intent;
        Activity address = launch(edit);
        ((EditText) address.findViewById(R.id.edit_address_detail)).setText("海淀区中关村1号");
        address.findViewById(R.id.btn_save).performClick();
        waitFor(() -> address.isFinishing());
        assertEquals(100, shadowOf(address).getResultCode());
        assertEquals("海淀区中关村1号", server.rows("addresses").get(0).get("lx_address"));
        shadowOf(order).receiveResult(edit, 100, null);
        waitFor(() -> text(order, R.id.txt_address).startsWith("北京 北京 海淀区中关村1号"));

        order.findViewById(R.id.txt_plus).performClick();
        assertEquals("¥1198.00", text(order, R.id.txt_earnest_sure));
        ((RadioButton) order.findViewById(R.id.rbtn_alipay)).setChecked(true);
        order.findViewById(R.id.txt_pay).performClick();
        waitFor(() -> server.rows("orders").size() == 2);
        assertEquals("2", newOrder().get("buy_num"));
        assertEquals("1198", newOrder().get("fee"));
    }

    // WeChat: WXPayEntryActivity, handed a success response, shows the order as the server reports it once this
    // test's own call has set it paid; before that the server answers unpaid.
    @Test
    public void weChatCallbackShowsTheServersOrder() {
        prefs().edit().putString("WXorder", "202403010930001234").commit();
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        wx.onResp(resp);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        server.setPaidForTest("202403010930001234");
        wx.onResp(resp);
        waitFor(() -> "大通RV80 B型".equals(text(wx, R.id.txt_carname)));
        assertEquals("支付成功", text(wx, R.id.txt_result));
        assertEquals("5000元", text(wx, R.id.txt_fee));
        assertEquals("订单编号:202403010930001234", text(wx, R.id.txt_order_code));
    }

    // Gear: with the number field emptied, minus and plus say the number can't be below 1.
    @Test
    public void emptiedNumberIsRefusedByMinusAndPlus() {
        logIn();
        Activity tent = launch(new Intent(context(), EquipmentDetailMallActivity.class).putExtra("equipment_id", "10"));
        waitFor(() -> tent.findViewById(R.id.btn_dingdan) != null);
        tent.findViewById(R.id.btn_dingdan).performClick();
        Activity order = launch(next(tent, CarOrderActivity.class));
        ((EditText) order.findViewById(R.id.edit_count)).setText("");
        order.findViewById(R.id.txt_minus).performClick();
        order.findViewById(R.id.txt_plus).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("购买数量不能少于1", ShadowToast.getTextOfLatestToast());
    }

    // Logged out on another screen, the gear page asks to log in again when the user comes back to it.
    @Test
    public void gearPageSeesALogOutMadeElsewhere() {
        logIn();
        ActivityController<EquipmentDetailMallActivity> tent = Robolectric.buildActivity(EquipmentDetailMallActivity.class,
                new Intent(context(), EquipmentDetailMallActivity.class).putExtra("equipment_id", "10")).setup();
        waitFor(() -> tent.get().findViewById(R.id.btn_dingdan) != null);
        tent.pause();
        prefs().edit().remove("loginState").commit();
        tent.resume();
        tent.get().findViewById(R.id.btn_dingdan).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(tent.get()).getNextStartedActivity());
    }

    // Gear without pictures can be ordered too: the order page opens with no thumbnail.
    @Test
    public void gearWithoutPicturesCanBeOrdered() {
        logIn();
        server.rows("listings").stream().filter(l -> "10".equals(String.valueOf(l.get("id")))).findFirst().get().remove("focus");
        Activity tent = launch(new Intent(context(), EquipmentDetailMallActivity.class).putExtra("equipment_id", "10"));
        waitFor(() -> tent.findViewById(R.id.btn_dingdan) != null);
        tent.findViewById(R.id.btn_dingdan).performClick();
        assertEquals("", next(tent, CarOrderActivity.class).getStringExtra("thumb"));
    }

    // My orders lists the user's order; 查看 opens its detail and 删除 (confirmed) deletes it on the server.
    @Test
    public void anOrderOpensAndCanBeDeleted() {
        logIn();
        Activity mine = launch(new Intent(context(), OrderActivity.class).putExtra("type", "我的订单").putExtra("topic", "全部"));
        ListView all = visibleList(mine);
        waitFor(() -> rows(all) == 1);
        View row = all.getAdapter().getView(0, null, all);
        row.findViewById(R.id.btn_show).performClick();
        Activity detail = launch(next(mine, OrderDetailActivity.class));
        RecyclerView rowsView = detail.findViewById(R.id.recycler_view);
        waitFor(() -> rowsView.getAdapter() != null && rowsView.getChildCount() > 3);
        assertEquals("订单号: 202403010930001234",
                ((TextView) rowsView.getChildAt(3).findViewById(R.id.txt_text)).getText().toString());

        row.findViewById(R.id.btn_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> server.rows("orders").isEmpty());
        TextView notice = ((View) all.getParent().getParent()).findViewById(R.id.txt_notice);
        waitFor(() -> "暂无订单".equals(notice.getText().toString()));
    }

    // The deposit needs a login: logged out, it asks to log in and opens no order.
    @Test
    public void depositAsksToLogInFirst() {
        Activity car = launch(new Intent(context(), CarDetailMallActivity.class).putExtra("car_id", "1").putExtra("catid", 1));
        waitFor(() -> car.findViewById(R.id.btn_dingjin) != null);
        car.findViewById(R.id.btn_dingjin).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(car).getNextStartedActivity());
    }

    // A payment counts only once the server confirms it: a paid Alipay answer (set by this test) alone leaves the
    // order unpaid; once this test's own call has set the order paid, paying it again (as 去支付 does) is confirmed,
    // the server marks it paid and the finish page opens.
    @Test
    public void paidAlipayAnswerIsConfirmedByTheServer() {
        logIn();
        PayTask.setPaidForTest(true);
        Activity order = orderFromCarPage();
        ((RadioButton) order.findViewById(R.id.rbtn_alipay)).setChecked(true);
        order.findViewById(R.id.txt_pay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> created = newOrder();
        assertEquals("未支付", created.get("zf_status"));

        String number = (String) created.get("out_trade_no");
        server.setPaidForTest(number);
        Activity again = launch(new Intent(order.getIntent()).putExtra("out_trade_no", number));
        ((RadioButton) again.findViewById(R.id.rbtn_alipay)).setChecked(true);
        again.findViewById(R.id.txt_pay).performClick();
        waitFor(() -> "已支付".equals(newOrder().get("zf_status")));
        assertEquals(2, server.rows("orders").size());
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent finish = next(again, CarOrderFinishActivity.class);
        assertEquals("success", finish.getStringExtra("status"));
        assertEquals(number, finish.getStringExtra("out_trade_no"));
    }

    // Without a payment method, or with WeChat (no WeChat app here), nothing is ordered.
    @Test
    public void noOrderWithoutAUsablePaymentMethod() {
        logIn();
        Activity order = orderFromCarPage();
        order.findViewById(R.id.txt_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((RadioButton) order.findViewById(R.id.rbtn_wxpay)).setChecked(true);
        order.findViewById(R.id.txt_pay).performClick();
        assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(1, server.rows("orders").size());
    }

    // A WeChat response other than success says the payment failed and closes the page.
    @Test
    public void failedWeChatPaymentClosesThePage() {
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        wx.onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
    }

    // ---- helpers

    /** The car page of RV 1, its deposit button, and the order page it opens. */
    private Activity orderFromCarPage() {
        Activity car = launch(new Intent(context(), CarDetailMallActivity.class).putExtra("car_id", "1").putExtra("catid", 1));
        waitFor(() -> car.findViewById(R.id.btn_dingjin) != null);
        car.findViewById(R.id.btn_dingjin).performClick();
        Intent intent = next(car, CarOrderActivity.class);
        assertEquals("5000", intent.getStringExtra("sale_dingjin"));
        return launch(intent);
    }

    private Map<String, Object> newOrder() {
        List<Map<String, Object>> orders = server.rows("orders");
        return orders.get(orders.size() - 1);
    }

    private static ListView visibleList(Activity orders) {
        waitFor(() -> orders.findViewById(R.id.list_all) != null);
        return orders.findViewById(R.id.list_all);
    }

    private static android.content.SharedPreferences prefs() {
        return context().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    private static void logIn() {
        prefs().edit().putString("loginState", "{\"id\":\"1\",\"zh_type\":\"1\",\"tel\":\"13800000001\",\"nickname\":\"房车小白\"}").commit();
    }
}
