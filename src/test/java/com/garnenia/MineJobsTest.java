/*
 * Drives the app's profile tab and the screens it opens under Robolectric, against the stub server
 * that ServerTest provides, and checks both the views and the server's tables. Each test seeds the
 * "share_data" preferences (the consent flag in consentGiven, the login in loggedIn) and starts
 * MainActivity through mine() or mineLoggedIn(). It then clicks views by id and follows each
 * started screen with next(), which records that screen's intent in lastIntent. The server side is
 * read back through smsCode, user and follows. Network replies are waited for with await, the tap
 * throttle with pastThrottle, and delayed work on the main thread with later() or looper idling.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.SpinnerAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnenia.activity.CelebrityActivity;
import com.garnenia.activity.ChangeInfoActivity;
import com.garnenia.activity.CollectionLikeActivity;
import com.garnenia.activity.FansActivity;
import com.garnenia.activity.FindPwdActivity;
import com.garnenia.activity.LoginActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.MineActivity;
import com.garnenia.activity.OpinionFeedActivity;
import com.garnenia.activity.RegisterActivity;
import com.garnenia.activity.ShowImage;
import com.garnenia.activity.WebViewActivity;
import com.garnenia.fragment.mine.FanListFragment;
import com.garnenia.fragment.mine.FollowingListFragment;
import com.garnenia.model.News;
import com.garnenia.utils.CryptoUtils;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.ProgressDialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The 我的 tab's jobs against the replacement server, seed stubs/data/mine.json. */
@Config(shadows = MineJobsTest.DeviceSpinner.class)
public class MineJobsTest extends ServerTest {

    /**
     * Robolectric's own AbsSpinner shadow calls the selection listener at once from setSelection, with no
     * selected view; a device reports the selection at the next layout, with the view. This one keeps the
     * device's behaviour (MineActivity's sex spinner reads the view).
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }


    /**
     * Holds the intent of the activity most recently opened through next(), and only next() sets
     * it. Tests read it straight after next() to check extras, or keep it so it can be passed back
     * as the request in receiveResult. JUnit creates a new instance for each test, so it starts as
     * null every time.
     */
    private Intent lastIntent;

    /**
     * Runs before every test. It uses commit() rather than apply() so the flag is on disk before
     * any activity under test reads it.
     */
    @Before
    public void consentGiven() {
        prefs().edit().putString("isPrivate", "0").commit();
    }

    // The tab refreshes the stored counters from the server; the header shows them on the next visit.
    @Test
    public void profileHeaderShowsTheServersCounters() {
        // loggedIn seeds every counter as "0", and mineLoggedIn waits for the tab's refresh to
        // store the server's values. Expecting 1, 1 and 2 here therefore proves that the header
        // shows the refreshed values and not the seeded ones.
        ActivityController<MainActivity> main = mineLoggedIn();
        // The header is filled from the preferences when the tab resumes, so a pause and resume
        // cycle is needed to show what the refresh has just stored.
        main.pause().resume();
        assertEquals("房车旅人", text(main.get(), R.id.txt_username));
        assertEquals("中级会员", text(main.get(), R.id.txt_member));
        assertEquals("1获赞", text(main.get(), R.id.txt_hz));
        assertEquals("1关注", text(main.get(), R.id.txt_gz));
        assertEquals("2粉丝", text(main.get(), R.id.txt_fs));
    }

    @Test
    public void logInRefusesAWrongPasswordAndStoresTheLogin() {
        ActivityController<MainActivity> main = mine();
        // With no login stored, the username view shows the login prompt. Clicking it is how the
        // test reaches LoginActivity.
        assertEquals("立即登录", text(main.get(), R.id.txt_username));
        click(main.get(), R.id.txt_username);
        LoginActivity login = next(main.get(), LoginActivity.class);
        type(login, R.id.edit_username, "13800000300");
        type(login, R.id.edit_password, "000000");
        ((CheckBox) login.findViewById(R.id.chk_private)).setChecked(true);
        // The tap that opened this screen came less than a second earlier, so without this wait
        // the login tap could be refused by the throttle.
        pastThrottle();
        click(login, R.id.btn_login);
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave loginState unset, and the empty default shows that nothing
        // was written.
        assertEquals("", prefs().getString("loginState", ""));

        // the collections another account left cached go with the login
        DataParser.parseNews("{\"code\":\"200\",\"data\":[{\"id\":\"9\",\"title\":\"别人的收藏\"}]}", "collectionAll");
        type(login, R.id.edit_password, "123456");
        pastThrottle();
        click(login, R.id.btn_login);
        // The awaited condition becomes true only once the login reply is stored. The stored JSON
        // carries the id of seed user 300, the owner of this phone.
        await(() -> prefs().getString("loginState", "").contains("\"id\":\"300\""));
        assertEquals("13800000300", prefs().getString("phone", ""));
        assertEquals(PASSWORD_MD5, prefs().getString("password", ""));
        // The collectionAll row that parseNews wrote before the second attempt is gone. This shows
        // that a successful login clears the cached collections of type collectionAll.
        assertTrue(LitePal.where("t = ?", "collectionAll").find(News.class).isEmpty());
        // The login screen finishes on a delay, so two seconds of looper time are run before
        // checking isFinishing.
        later();
        assertTrue(login.isFinishing());
        main.pause().resume();
        assertEquals("房车旅人", text(main.get(), R.id.txt_username));
        assertEquals("1关注", text(main.get(), R.id.txt_gz));
        assertEquals("2粉丝", text(main.get(), R.id.txt_fs));
    }

    @Test
    public void registerRefusesAWrongSmsCodeAndTakesTheIssuedOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login_reg);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.edit_phone, "13900000001");
        click(register, R.id.btn_getcode);
        await(() -> smsCode("13900000001") != null);
        String code = smsCode("13900000001");
        type(register, R.id.edit_pwd, "abc123");
        type(register, R.id.edit_repwd, "abc123");
        ((CheckBox) register.findViewById(R.id.chk_private)).setChecked(true);
        // Picks a code that surely differs from the issued one: if the server sent 000000 the test
        // types 111111, and otherwise it types 000000.
        type(register, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        pastThrottle();
        click(register, R.id.btn_register);
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must not create the account, so the users table has no row for this
        // phone.
        assertNull(user("13900000001"));

        type(register, R.id.edit_code, code);
        pastThrottle();
        click(register, R.id.btn_register);
        await(() -> user("13900000001") != null);
        Map<String, Object> user = user("13900000001");
        // The server keeps a double MD5: the MD5 of the password ("abc123" here) is joined with
        // the row's own salt string and hashed again. The comparison recomputes that from the
        // stored salt.
        assertEquals(CryptoUtils.md5(CryptoUtils.md5("abc123") + user.get("salt")), user.get("pwd_hash"));
        awaitReplies();
        later();
        // next() fails unless a LoginActivity was started from the register screen, which proves
        // the screen went on to the login after registering.
        next(register, LoginActivity.class);
    }

    // The code is only good for the phone it was sent to
    @Test
    public void registerRefusesAPhoneOtherThanTheCodes() {
        // Built directly, because only the register screen's own phone and code check is under
        // test.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_phone, "13900000002");
        click(register, R.id.btn_getcode);
        await(() -> smsCode("13900000002") != null);
        // The phone is changed after the code was sent for 13900000002, while that code is kept in
        // the code field.
        type(register, R.id.edit_phone, "13900000003");
        type(register, R.id.edit_code, smsCode("13900000002"));
        type(register, R.id.edit_pwd, "abc123");
        type(register, R.id.edit_repwd, "abc123");
        ((CheckBox) register.findViewById(R.id.chk_private)).setChecked(true);
        pastThrottle();
        click(register, R.id.btn_register);
        // The error is read with no await, so the screen makes this check locally before sending
        // any request.
        assertEquals("输入手机号与获取验证码不匹配", text(register, R.id.txt_error));
        assertNull(user("13900000003"));
        // Neither phone may get an account: not the typed one, and not the one the code was sent
        // to.
        assertNull(user("13900000002"));
    }

    @Test
    public void resetThePasswordWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_findpwd);
        FindPwdActivity find = next(login, FindPwdActivity.class);
        type(find, R.id.edit_phone, "13800000301");
        click(find, R.id.btn_getcode);
        await(() -> smsCode("13800000301") != null);
        type(find, R.id.edit_code, smsCode("13800000301"));
        type(find, R.id.edit_pwd, "newpass1");
        type(find, R.id.edit_repwd, "newpass1");
        pastThrottle();
        click(find, R.id.btn_submit);
        // "c3d4e" is the salt of seed user 13800000301, so the expected hash is
        // MD5(MD5("newpass1") + "c3d4e"). The condition assumes that user row exists, since it
        // calls get on the result.
        await(() -> CryptoUtils.md5(CryptoUtils.md5("newpass1") + "c3d4e").equals(user("13800000301").get("pwd_hash")));
        await(find::isFinishing);
        // After finishing, the reset screen must have started LoginActivity.
        next(find, LoginActivity.class);
    }

    // 个人资料 -> 昵称
    @Test
    public void changeTheNickname() {
        ActivityController<MainActivity> main = mineLoggedIn();
        tile(main.get(), "个人资料").performClick();
        MineActivity profile = next(main.get(), MineActivity.class);
        // The profile adds its detail views only after the server replies, so the test waits for
        // the nickname view to exist.
        await(() -> profile.findViewById(R.id.txt1_nickname) != null);
        assertEquals("房车旅人", text(profile, R.id.txt1_nickname));
        // The phone is masked by keeping the first three and the last four digits: 13800000300
        // becomes 138, then ****, then 0300.
        assertEquals("138****0300", text(profile, R.id.txt1_phonelock));

        click(profile, R.id.relayout_nickname);
        ChangeInfoActivity change = next(profile, ChangeInfoActivity.class);
        // Saved now because a later next() would overwrite lastIntent, and receiveResult needs
        // this exact request to route the result back.
        Intent request = lastIntent;
        type(change, R.id.edit_changeinfo, "草原骑士");
        click(change, R.id.txt_title_right);
        await(() -> "草原骑士".equals(user("13800000300").get("nickname")));
        // Robolectric does not deliver a result between activities on its own. The test waits for
        // the change screen to set result code 1001, then hands that result to the profile by hand
        // on the next line.
        await(() -> shadowOf(change).getResultCode() == 1001);
        shadowOf(profile).receiveResult(request, 1001, shadowOf(change).getResultIntent());
        assertEquals("草原骑士", text(profile, R.id.txt1_nickname));
        // Besides updating its view, the profile stores the new nickname in the preferences.
        assertEquals("草原骑士", prefs().getString("nickname", ""));
    }

    // A seed user with an avatar (user 1): the server holds the picture, so the profile finishes loading.
    @Test
    public void profileWithASeedAvatarLoads() {
        // Logs in seed user 1 with a minimal loginState and no counters or nickname, unlike
        // loggedIn. Whatever the page shows must therefore come from the server.
        prefs().edit().putString("loginState", "{\"id\":\"1\"}").putString("phone", "13800000001")
                .putString("password", PASSWORD_MD5).commit();
        MineActivity profile = Robolectric.buildActivity(MineActivity.class).setup().get();
        await(() -> profile.findViewById(R.id.txt1_nickname) != null);
        assertEquals("房车小白", text(profile, R.id.txt1_nickname));
    }

    // With the server unreachable, the profile page ends its 加载中 dialog and says why.
    @Test
    public void profileWithTheServerUnreachableEndsItsDialog() {
        loggedIn();
        // The server is stopped before the profile is built, so the profile's first request fails.
        server.stop();
        Robolectric.buildActivity(MineActivity.class).setup();
        // The progress dialog must close even though the request failed. Otherwise this await
        // never becomes true.
        await(() -> !ProgressDialogUtil.isProgressShowing());
        assertEquals("当前网络不可用,请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    // 注销账户
    @Test
    public void deleteMyAccount() {
        loggedIn();
        MineActivity profile = Robolectric.buildActivity(MineActivity.class).setup().get();
        await(() -> profile.findViewById(R.id.relayout_logout) != null);
        click(profile, R.id.relayout_logout);
        // The confirmation is the last dialog shown, and its confirm button performs the deletion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        await(profile::isFinishing);
        // After the deletion the user row is gone from the server, and both loginState and phone
        // are cleared.
        assertNull(user("13800000300"));
        assertEquals("", prefs().getString("loginState", ""));
        assertEquals("", prefs().getString("phone", ""));
    }

    @Test
    public void collectionsAndLikesListTheServersRows() {
        ActivityController<MainActivity> main = mineLoggedIn();
        tile(main.get(), "我的收藏").performClick();
        CollectionLikeActivity collections = next(main.get(), CollectionLikeActivity.class);
        assertEquals("我的收藏", text(collections, R.id.txt_title));
        // count() returns -1 while the list or its adapter is still absent, so the await keeps
        // polling until the list is built with two rows.
        await(() -> count(collections, R.id.list_all) == 2);
        // firstRowText returns the title only when row 0 holds it, and null otherwise, so this
        // checks the first row's content.
        assertEquals("营地夜景延时摄影", firstRowText(collections, R.id.list_all, "营地夜景延时摄影"));
        ((ViewPager) collections.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page index 2 holds the video list, which has one row for this user.
        await(() -> count(collections, R.id.list_video) == 1);

        // The likes counter opens the same activity with a different title and its own rows.
        click(main.get(), R.id.txt_hz);
        CollectionLikeActivity likes = next(main.get(), CollectionLikeActivity.class);
        assertEquals("我的获赞", text(likes, R.id.txt_title));
        await(() -> count(likes, R.id.list_all) == 1);
        assertEquals("房车改装的五个心得", firstRowText(likes, R.id.list_all, "房车改装的五个心得"));
    }

    // Opened on a tab other than the first, the collections page shows that tab.
    @Test
    public void collectionsOpenOnTheNamedTab() {
        loggedIn();
        CollectionLikeActivity videos = Robolectric.buildActivity(CollectionLikeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionLikeActivity.class)
                        .putExtra("type", "我的收藏").putExtra("topic", "视频")).setup().get();
        // The topic extra alone must place the pager on index 2, the same page the previous test
        // reached with setCurrentItem(2).
        assertEquals(2, ((ViewPager) videos.findViewById(R.id.viewpager)).getCurrentItem());
        await(() -> count(videos, R.id.list_video) == 1);
    }

    @Test
    public void unfollowAndRemoveAFanChangeTheServersRows() {
        ActivityController<MainActivity> main = mineLoggedIn();
        click(main.get(), R.id.txt_gz);
        FansActivity fans = next(main.get(), FansActivity.class);
        // page() looks up the fragment's list view on each poll, and the await ends once the
        // following page holds one row.
        await(() -> page(fans, FollowingListFragment.class).getAdapter().getCount() == 1);
        ListView following = page(fans, FollowingListFragment.class);
        // Builds a row view straight from the adapter, so the check does not depend on the list
        // having laid out its children.
        View row = following.getAdapter().getView(0, null, following);
        assertTrue(texts(row).contains("营地向导"));
        TextView button = row.findViewById(R.id.btn_follow);
        assertEquals("互相关注", button.getText().toString());
        button.performClick();
        // The label changes at once on the click, before the server has answered.
        assertEquals("回关", button.getText().toString());
        // A freshly built view for the same position shows the new label too, which means the
        // adapter's data changed and not just the clicked view.
        assertEquals("回关", ((TextView) following.getAdapter().getView(0, null, following)
                .findViewById(R.id.btn_follow)).getText().toString());
        // The server row for 300 following 301 must disappear.
        await(() -> !follows("300", "301"));

        ((ViewPager) fans.findViewById(R.id.viewpager)).setCurrentItem(1);
        await(() -> page(fans, FanListFragment.class).getAdapter().getCount() == 2);
        ListView fanList = page(fans, FanListFragment.class);
        View fanRow = null;
        // The order of the two fans is not asserted, so both rows are searched for the one named.
        for (int i = 0; i < 2; i++) {
            View r = fanList.getAdapter().getView(i, null, fanList);
            if (texts(r).contains("自驾老王")) fanRow = r;
        }
        assertNotNull(fanRow);
        fanRow.findViewById(R.id.btn_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Removing the fan deletes the row for 302 following 300.
        await(() -> !follows("302", "300"));
        await(() -> fanList.getAdapter().getCount() == 1);
        // The stored counters drop by one each: following goes from 1 to 0 and fans from 2 to 1.
        assertEquals("0", prefs().getString("gz_num", ""));
        assertEquals("1", prefs().getString("fs_num", ""));

        // following back the remaining fan
        TextView back = fanList.getAdapter().getView(0, null, fanList).findViewById(R.id.btn_follow);
        // The fan that remains is 301. After the unfollow above, 300 no longer follows 301, so the
        // row offers to follow back.
        assertEquals("回关", back.getText().toString());
        back.performClick();
        await(() -> follows("300", "301"));
        // The same TextView is read again, so its label changes in place once the follow succeeds.
        assertEquals("互相关注", back.getText().toString());
    }

    // A followed user's page whose profile request fails shows the failure view with its retry button.
    @Test
    public void followedUsersPageShowsTheFailureViewWhenTheServerIsUnreachable() {
        ActivityController<MainActivity> main = mineLoggedIn();
        click(main.get(), R.id.txt_gz);
        FansActivity fans = next(main.get(), FansActivity.class);
        await(() -> page(fans, FollowingListFragment.class).getAdapter().getCount() == 1);
        // The server is stopped only after the following list has loaded, so only the followed
        // user's page sees failed requests.
        server.stop();
        // Clicks position 0 with no view, which is enough for the list's item click listener.
        page(fans, FollowingListFragment.class).performItemClick(null, 0, 0);
        CelebrityActivity celebrity = next(fans, CelebrityActivity.class);
        // the page's own failure view is its top layer (its list of posts has one of its own)
        ViewGroup page = (ViewGroup) ((ViewGroup) celebrity.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the page's root is drawn on top of the others.
        View top = page.getChildAt(page.getChildCount() - 1);
        assertEquals("no failure view over the page", R.id.load_view, top.getId());
        // The retry button becomes visible once the failed request is handled, which the test
        // waits for.
        await(() -> top.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myRentalsTileOpensTheRentalsPage() {
        ActivityController<MainActivity> main = mineLoggedIn();
        tile(main.get(), "我的租赁").performClick();
        next(main.get(), WebViewActivity.class);
        // The rentals address carries the logged-in user's id, 300.
        assertEquals("https://www.appsite.example/percenter_fabu.php?id=300&go=zulin", lastIntent.getStringExtra("url"));
    }

    @Test
    public void avatarOpensTheFullScreenPicture() {
        ActivityController<MainActivity> main = mineLoggedIn();
        // Clicking the avatar opens the full-screen viewer, and its picture address is passed in
        // the iconurl extra.
        click(main.get(), R.id.img_icon);
        next(main.get(), ShowImage.class);
        assertEquals("https://www.appsite.example/", lastIntent.getStringExtra("iconurl"));
    }

    // 清除缓存
    @Test
    public void cacheSizeShowsAndClears() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine-cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes 2048 zero bytes, enough to give the cache a known size.
            out.write(new byte[2048]);
        }
        ActivityController<MainActivity> main = mine();
        // 2048 bytes divided by 1024 is shown as 2.00KB, with two decimals.
        assertEquals("2.00KB", text(main.get(), R.id.txt_cache));
        click(main.get(), R.id.relayout_clean);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(cached.exists());
        // Once the file is deleted, the size is shown as 0B with no decimals.
        assertEquals("0B", text(main.get(), R.id.txt_cache));
    }

    // 意见反馈
    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() {
        ActivityController<MainActivity> main = mine();
        click(main.get(), R.id.relayout_opinionfeed);
        OpinionFeedActivity feedback = next(main.get(), OpinionFeedActivity.class);
        // A contact with no question is refused first, before the contact format is checked.
        type(feedback, R.id.edit_contact, "rv@example.com");
        pastThrottle();
        click(feedback, R.id.btn_submit);
        assertEquals("请填写您的意见！", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.edit_question, "希望增加营地预订");
        // A contact that is not in an accepted format is refused, even though the question is now
        // filled in.
        type(feedback, R.id.edit_contact, "rv-example");
        pastThrottle();
        click(feedback, R.id.btn_submit);
        assertEquals("联系方式不正确,请重新填写！", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server, so its feedback table is still empty.
        assertTrue(server.rows("feedback").isEmpty());

        type(feedback, R.id.edit_contact, "rv@example.com");
        pastThrottle();
        click(feedback, R.id.btn_submit);
        // The one accepted submission creates exactly one row, holding the question and the
        // contact as typed.
        await(() -> server.rows("feedback").size() == 1);
        assertEquals("希望增加营地预订", server.rows("feedback").get(0).get("content"));
        assertEquals("rv@example.com", server.rows("feedback").get(0).get("tel"));
    }

    // 退出
    @Test
    public void logOutClearsTheLogin() throws Exception {
        ActivityController<MainActivity> main = mineLoggedIn();
        assertEquals("房车旅人", text(main.get(), R.id.txt_username));
        click(main.get(), R.id.relayout_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("立即登录", text(main.get(), R.id.txt_username));
        assertEquals("", prefs().getString("loginState", ""));
        assertEquals("", prefs().getString("password", ""));
        // Once logged out, the exit row is hidden.
        assertEquals(View.GONE, main.get().findViewById(R.id.relayout_exit).getVisibility());

        // coming back to the tab must not fetch and store the user again
        main.pause().resume();
        // Real time passes so that any request started by the resume can answer. The idle on the
        // next line then runs the callbacks it posted, so a refetch would show up in the checks
        // below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs().getString("loginState", ""));
        assertEquals("立即登录", text(main.get(), R.id.txt_username));
    }

    // A session cleared elsewhere (as the in-app browser's 退出 does): back on the tab, it shows 立即登录.
    @Test
    public void sessionClearedElsewhereShowsLoggedOutOnResume() {
        ActivityController<MainActivity> main = mineLoggedIn();
        assertEquals("房车旅人", text(main.get(), R.id.txt_username));
        // Removes the same keys that a login writes, and commit makes the change synchronous
        // before the resume.
        prefs().edit().remove("loginState").remove("phone").remove("password").remove("nickname").commit();
        main.pause().resume();
        assertEquals("立即登录", text(main.get(), R.id.txt_username));
        // Logged out, the tab hides the counters as well as showing the login prompt.
        assertEquals(View.GONE, main.get().findViewById(R.id.txt_gz).getVisibility());
    }

    @Test
    public void certificationMenuOpensTheApplicationPage() {
        ActivityController<MainActivity> main = mineLoggedIn();
        // Selects the options menu item by id, as a tap on the menu would.
        shadowOf(main.get()).clickMenuItem(R.id.renzheng);
        next(main.get(), WebViewActivity.class);
        assertEquals("https://www.appsite.example/percenter.php?go=renzheng&id=300", lastIntent.getStringExtra("url"));
    }

    // ---- helpers ----

    /** What LoginActivity keeps of the password 123456: its MD5, not the password. */
    private static final String PASSWORD_MD5 = "e14fcd72fc01736928c70c08a0328de5";

    /**
     * Every test seeds and reads the login through this preferences file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /** Seed user 300 logged in, as LoginActivity stores it (counters deliberately out of date). */
    private static void loggedIn() {
        // Seeds the counters as "0" while the server holds 1, 1 and 2 for this user, so a test can
        // tell refreshed values from seeded ones.
        prefs().edit().putString("loginState", "{\"id\":\"300\",\"zh_type\":\"2\",\"tel\":\"13800000300\"}")
                .putString("phone", "13800000300").putString("password", PASSWORD_MD5).putString("nickname", "房车旅人")
                .putString("dz_num", "0").putString("gz_num", "0").putString("fs_num", "0")
                .commit();
    }

    /** Seed user 300 logged in and the 我的 tab shown, after its first refresh from the server. */
    private static ActivityController<MainActivity> mineLoggedIn() {
        loggedIn();
        ActivityController<MainActivity> main = mine();
        // the refresh writes icon last
        await(() -> prefs().contains("icon"));
        return main;
    }

    /** The app started and its 我的 tab chosen. */
    private static ActivityController<MainActivity> mine() {
        // setup() runs the activity through create, start and resume before the tab is switched.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(4);
        // Runs the work that the tab switch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the activity that from started last (of that class). */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        // Takes started intents in order and drops those for other classes until one names cls.
        // The assertion fails once no started intents are left.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + cls.getSimpleName() + " started", intent);
        } while (!cls.getName().equals(intent.getComponent().getClassName()));
        lastIntent = intent;
        // Robolectric does not launch started activities, so the test builds this one from the
        // captured intent and runs it through setup.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets a second of real time pass: ClickThrottle refuses a tap within 1 s of the last one. */
    private static void pastThrottle() {
        try {
            // 1100 ms leaves a margin of 100 ms over the one-second throttle.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of carrying on before the throttle window
            // has passed.
            throw new AssertionError(e);
        }
    }

    /** Lets 2 s pass on the main looper (the screens' delayed finish). */
    private static void later() {
        // Advances the looper's clock, not real time, and runs every task that comes due within
        // those two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the direct children of the function area. A tile matches when any text in its
     * subtree equals the title, and the first match wins.
     */
    private static View tile(Activity a, String title) {
        ViewGroup tiles = a.findViewById(R.id.layout_function);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (texts(tiles.getChildAt(i)).contains(title)) return tiles.getChildAt(i);
        }
        throw new AssertionError("no tile " + title);
    }

    private static int count(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // -1 marks a list or adapter that is not there yet, which keeps it apart from a built list
        // with 0 rows.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Only row 0 is built and searched.
     */
    private static String firstRowText(Activity a, int listId, String expected) {
        ListView list = a.findViewById(listId);
        return texts(list.getAdapter().getView(0, null, list)).contains(expected) ? expected : null;
    }

    /** The list of the FansActivity page holding the given fragment. */
    private static ListView page(FragmentActivity a, Class<? extends Fragment> page) {
        // Takes the first fragment of the given class whose view has been created, then returns
        // the list_follow list inside that view.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.list_follow);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Collects the texts depth-first, with a view's own text before those of its children. Any
     * TextView subclass counts, buttons included.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the code of the first sms_codes row for the phone, or null when none exists yet,
     * which the awaits rely on.
     */
    private String smsCode(String tel) {
        for (Map<String, Object> c : server.rows("sms_codes")) {
            if (tel.equals(c.get("tel"))) return (String) c.get("code");
        }
        return null;
    }

    /**
     * Returns the first users row with that phone, or null, which is how tests check that an
     * account is absent.
     */
    private Map<String, Object> user(String tel) {
        for (Map<String, Object> u : server.rows("users")) {
            if (tel.equals(u.get("tel"))) return u;
        }
        return null;
    }

    /**
     * Ids are compared with String.equals, so a row value that is not a String never matches. For
     * example, "300" matches only the string "300".
     */
    private boolean follows(String follower, String target) {
        for (Map<String, Object> f : server.rows("follows")) {
            if (follower.equals(f.get("follower_uid")) && target.equals(f.get("target_uid"))) return true;
        }
        return false;
    }
}
