/*
 * Checks what selecting MainActivity's centre tab (index 2) does, depending on whether a login is
 * stored. Logged out, MainActivity starts LoginActivity for a result with request code 100. The
 * test drives that login, relays its result back by hand, and then expects WebViewActivity for
 * request code 101, titled 我的作品, with a URL ending in the user's id. Logged in, the web view is
 * started directly for the stored id and nothing else is started.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.garnenia.activity.LoginActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The centre tab 发布 (seed: user 300 of mine.json, password 123456). */
public class RentPublishTest extends ServerTest {

    @Before
    public void consentGiven() {
        // Written before MainActivity is built, so it is in place when the app starts.
        prefs().edit().putString("isPrivate", "0").commit();
    }

    // Logged out, the centre tab asks for a login, then opens 我的作品; closing it goes back to the first tab.
    @Test
    public void centreTabAsksForALoginThenOpensMyWorks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(R.id.tabhost);
        tabs.setCurrentTab(2);
        // Runs the queued main-looper work so the tab switch has started the login before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(100, asked.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("13800000300");
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.chk_private)).setChecked(true);
        Thread.sleep(1000); // the login button ignores a second tap within a second
        login.findViewById(R.id.btn_login).performClick();
        // The login has gone through once the stored loginState carries id 300.
        await(() -> prefs().getString("loginState", "").contains("\"id\":\"300\""));
        // Advances the main looper two seconds so that any work the login posted with a delay has
        // run before its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity loginShadow = shadowOf(login);
        // The login activity was built on its own, so its result code and intent are handed to
        // MainActivity by hand as the answer to request 100.
        shadow.receiveResult(asked.intent, loginShadow.getResultCode(), loginShadow.getResultIntent());

        ShadowActivity.IntentForResult works = shadow.getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), works.intent.getComponent().getClassName());
        assertEquals(101, works.requestCode);
        assertEquals("我的作品", works.intent.getStringExtra("title"));
        // The works page URL carries the id of the user who just logged in.
        assertEquals("https://www.app-server.example/percenter_fabu.php?id=300", works.intent.getStringExtra("url"));

        // After the works request returns, MainActivity must switch back to tab 0 and keep the tab
        // host visible.
        shadow.receiveResult(works.intent, 101, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    // Logged in, the centre tab opens 我的作品 at once, for the stored user.
    @Test
    public void loggedInCentreTabOpensMyWorksDirectly() {
        prefs().edit().putString("loginState", "{\"id\":\"300\"}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult works = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, works.requestCode);
        // The URL ends in the stored id 300 taken from loginState.
        assertEquals("https://www.rv-portal.example/percenter_fabu.php?id=300", works.intent.getStringExtra("url"));
        // Only one activity was started: with a login stored, no login screen is requested.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }
}
