/*
 * Covers MainActivity's start: the consent screen on first start, the five bottom tabs, and the
 * double back press to leave. A custom shadow records finishAffinity so that closing the whole app
 * can be seen. A swapped SecurityManager turns System.exit into an exception so that leaving can
 * be observed without ending the JVM. Tabs and back-key tests store consent first so MainActivity
 * does not open the consent screen.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.garnenia.activity.DisagreeActivity;
import com.garnenia.activity.MainActivity;
import com.garnenia.activity.PrivateDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

/** The bottom tabs, the back key and the first-start consent. */
public class StartJobsTest extends ServerTest {

    /** Robolectric keeps no task of activities; this notes that an activity closed its whole task. */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        /**
         * Set only when finishAffinity is called on the activity.
         */
        boolean taskClosed;

        @Implementation
        protected void finishAffinity() {
            taskClosed = true;
            // Calling the normal shadow keeps Robolectric's own finishing behaviour.
            super.finishAffinity();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /**
     * Consumes the next started intent. It returns that intent only if it opens
     * PrivateDialogActivity, else null, including when nothing was started.
     */
    private static Intent consentShown(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(PrivateDialogActivity.class.getName()) ? next : null;
    }

    // Consent: shown on a first start; declining opens DisagreeActivity, whose back closes the whole app; agreeing
    // stores it, and it is not shown again.
    @Test
    @Config(shadows = TaskShadow.class)
    public void consentDialogShowsOnFirstStartOnly() {
        // Nothing has been stored yet, so this first MainActivity must ask for consent.
        Intent consent = consentShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(consent != null);

        PrivateDialogActivity dialog = Robolectric.buildActivity(PrivateDialogActivity.class, consent).setup().get();
        // bt1 declines: it must start DisagreeActivity and close the dialog.
        dialog.findViewById(R.id.bt1).performClick();
        Intent declined = shadowOf(dialog).getNextStartedActivity();
        assertEquals(DisagreeActivity.class.getName(), declined.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        DisagreeActivity disagree = Robolectric.buildActivity(DisagreeActivity.class, declined).setup().get();
        disagree.onBackPressed();
        assertTrue(((TaskShadow) Shadow.extract(disagree)).taskClosed);
        // Declining stores nothing, so a new start asks again.
        assertTrue(consentShown(Robolectric.buildActivity(MainActivity.class).setup().get()) != null);

        // The same consent intent is reused for a second dialog, this time to agree.
        dialog = Robolectric.buildActivity(PrivateDialogActivity.class, consent).setup().get();
        dialog.findViewById(R.id.bt2).performClick();
        assertEquals("0", prefs().getString("isPrivate", ""));
        assertNull(consentShown(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    // The five bottom tabs switch their pages.
    @Test
    public void bottomTabsSwitch() {
        prefs().edit().putString("isPrivate", "0").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(R.id.tabhost);
        // Index 2 has no expected page, and the loop below never selects it.
        String[] pages = {"HomeTabsFragment", "Fragment_main_mall", "", "RentListFragment", "MineFragment"};
        // Ending on 0 also checks switching back to the first tab.
        for (int i : new int[]{1, 3, 4, 0}) {
            tabs.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], main.getSupportFragmentManager().findFragmentById(R.id.main_content_framelayout).getClass().getSimpleName());
        }
    }

    // One back press only warns; a second one within two seconds leaves the app.
    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        prefs().edit().putString("isPrivate", "0").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (true) and only warns; the activity stays.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so every other check passes, including the later restore;
        // only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Sent right after the first press, so well within the two-second window.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if onKeyDown returned without trying to exit.
            throw new AssertionError("the second back did not leave");
        } catch (SecurityException e) {
            // The exit status must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Because exit threw, finishing had to start before the exit call.
        assertTrue(main.isFinishing());
    }
}
