/*
 * Exercises CertificationActivity on the simulated device that RentDevice provides, with a
 * logged-in user written straight into the share_data preferences. Each test builds the form,
 * fills it, waits one second and taps confirm. It then checks the toast, the identities rows the
 * server stored, and what a freshly built form shows for the same user. The first test follows an
 * uncertified user from a refused submit to a stored one. The second resubmits a previously
 * rejected user's form without taking new photos.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.garnenia.activity.CertificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Real-name certification against the replacement server (seed: user 4 uncertified, user 1 certified). */
public class RentCertificationTest extends ServerTest {

    @Before
    public void device() {
        // The photo steps need granted permissions, mounted storage and the media provider, all of
        // which RentDevice.setUp installs before each test.
        RentDevice.setUp();
    }

    private static void logIn(String uid, String phone) {
        // Fakes a login by storing a JSON object with the user id, together with the phone, in the
        // preferences the app reads.
        prefs().edit().putString("loginState", "{\"id\":\"" + uid + "\"}").putString("phone", phone).commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    private Map<String, Object> identity(String uid) {
        // Linear scan that returns the first row whose uid matches, or null when the user has no
        // identity row yet.
        for (Map<String, Object> row : server.rows("identities")) if (uid.equals(row.get("uid"))) return row;
        return null;
    }

    // A form with a field missing is refused; a complete one is stored, and the screen then shows its state.
    @Test
    public void missingFieldIsRefusedCompleteFormIsStoredAndItsStateShown() throws Exception {
        logIn("4", "13800000004");
        CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        // The nickname shows the stored phone with its middle four digits masked.
        assertEquals("138****0004", ((TextView) form.findViewById(R.id.txt_nick_detail)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_name)).setText("李四");
        ((EditText) form.findViewById(R.id.edit_number)).setText("11010519491231002X");
        Thread.sleep(1000); // the submit button ignores a tap within a second of the last one
        form.findViewById(R.id.btn_confirm).performClick();
        // Name and number are filled but no photo has been taken, so the front-photo check is the
        // one that refuses the submit.
        assertEquals("认证照（正面）不能为空", ShadowToast.getTextOfLatestToast());

        // Both sides are photographed through the simulated camera and crop, which write a real
        // PNG behind each output URI.
        RentDevice.takePhoto(form, R.id.img_photo_front);
        RentDevice.takePhoto(form, R.id.img_photo_back);
        Thread.sleep(1000);
        form.findViewById(R.id.btn_confirm).performClick();
        // The activity finishing is the sign that the server accepted the submit.
        await(form::isFinishing);
        Map<String, Object> stored = identity("4");
        assertEquals("李四", stored.get("name"));
        assertEquals("身份证", stored.get("idtype"));
        // The reopened form below shows this stored status 2 as 审核通过 and saves the same value in
        // rz_status.
        assertEquals("2", stored.get("check_status"));
        // The photo was uploaded, and the server stores its path rather than the image.
        assertTrue(String.valueOf(stored.get("idcard_pic2")).startsWith("uploadfile/"));

        CertificationActivity again = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        TextView state = again.findViewById(R.id.txt_opinion_detail);
        await(() -> state.getText().length() > 0);
        assertEquals("审核通过", state.getText().toString());
        assertEquals("李四", ((EditText) again.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("2", prefs().getString("rz_status", ""));
    }

    // A rejected check lists the review log; the pictures already on the server are sent back unchanged.
    @Test
    public void rejectedCheckShowsTheReasonAndResubmitKeepsThePictures() throws Exception {
        logIn("1", "13800000001");
        CertificationActivity form = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        EditText number = form.findViewById(R.id.edit_number);
        // User 1's stored details load asynchronously, so the test waits for the number before
        // replacing it; otherwise the load could overwrite the new value.
        await(() -> number.getText().length() > 0);
        number.setText("110105194912310021");
        Thread.sleep(1000);
        form.findViewById(R.id.btn_confirm).performClick();
        // The server rejects this number, and the toast carries its stated reason.
        await(() -> "认证未通过:证件号码有误".equals(ShadowToast.getTextOfLatestToast()));
        // No photo was taken, yet the front picture path is unchanged, so the form resent the path
        // it had loaded.
        assertEquals("uploadfile/idcard/1_1.png", identity("1").get("idcard_pic1"));

        CertificationActivity again = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        TextView state = again.findViewById(R.id.txt_opinion_detail);
        // The reopened form lists the review log entry with the rejection reason.
        await(() -> state.getText().toString().contains("原因：证件号码有误"));
        assertTrue(state.getText().toString().contains("审核未通过"));
    }
}
