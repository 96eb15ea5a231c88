/*
 * Shared steps for the sections tests, on top of the stub server of ServerTest. Before each test,
 * after the server starts, it stores consent so MainActivity does not open the consent screen. The
 * helpers follow started intents into new activities, build and click list rows, read texts, and
 * wait by idling the main looper.
 */
package com.garnenia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The sections tests' steps: the screen a click started, list rows, texts, waits. */
public abstract class SectionsServerTest extends ServerTest {

    @Before
    public void consentGiven() {
        // "0" is the value agreeing stores, as StartJobsTest checks.
        prefs().edit().putString("isPrivate", "0").commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /** Starts the activity of that class that from started last. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        // Started intents of other classes are consumed and skipped. When none is left,
        // assertNotNull fails the test.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + cls.getSimpleName() + " started", intent);
        } while (!cls.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs what the new activity posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row view a list shows at a position. */
    static View row(ListView list, int position) {
        // Passing no convertView builds a fresh row view each call, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        // Uses a freshly built row view and the adapter's id for that position, then runs what the
        // click posted.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the requests in flight answer. */
    static void settle() {
        // A fixed 25 rounds of idling and 20 ms sleeps, about 0.5 s; it does not check that the
        // replies have arrived.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets ClickThrottle's 1 s (wall clock) pass, and the main looper's clock with it. */
    static void later() {
        try {
            // 1100 ms of real time clears the 1 s throttle; idleFor then moves the looper's clock
            // on 2 s so delayed tasks run too.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
