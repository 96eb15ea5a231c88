/*
 * Drives the video upload end to end against the stub server that the base class starts for each
 * test. The first test fills the upload form, feeds it a picked video and a cover, submits, then
 * reads the stored post and both files back from the server. The second checks that an uncertified
 * login is turned away to certification. The third calls the uploader directly with a listener and
 * checks that an unsigned id fails while a signed one succeeds. Login state lives in the
 * "share_data" preferences, and logIn must run before the form is built.
 */
package com.garnenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnenia.activity.CertificationActivity;
import com.garnenia.activity.VideoUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.upload.UploadListener;
import app.resources.upload.UploadRequest;
import app.resources.upload.UploadResult;
import app.resources.upload.VideoUploader;

/** Video upload against the replacement server (seed: user 1 certified, user 4 not). */
public class RentVideoUploadTest extends ServerTest {

    @Before
    public void device() {
        // Runs before each test and before any activity is built, so every test starts from the
        // same simulated device.
        RentDevice.setUp();
    }

    // A certified user signs a video (the form opened as the web centre's 实名认证发布视频 link opens it, with an
    // empty id); the video and its cover are stored by the server, with progress shown.
    @Test
    public void certifiedUserPublishesAVideoAndBothFilesAreStored() throws Exception {
        // User 1 with rz_status "2" is the pairing this test gives the certified seed user; the
        // guard test below uses user 4 with "0".
        logIn("1", "2");
        // Patterned rather than zero bytes, so the byte-for-byte check on the stored copy would
        // catch truncation or reordering.
        byte[] video = bytes(300_000);
        // Registers the bytes as a media item and returns its content Uri, which is what the
        // form's picker result carries.
        Uri picked = RentDevice.mediaFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class).putExtra("vid", "");
        VideoUploadActivity form = Robolectric.buildActivity(VideoUploadActivity.class, open).setup().get();
        ((Spinner) form.findViewById(R.id.spin_type)).setSelection(2);
        ((EditText) form.findViewById(R.id.edit_title)).setText("川西自驾");
        // The click starts a picker for a result. Robolectric does not run that picker, so the
        // next two lines take its intent and answer it with RESULT_OK and the picked Uri.
        form.findViewById(R.id.btn_video).performClick();
        ShadowActivity shadow = shadowOf(form);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The form resolves the content Uri to a file path and shows it, so this proves the picked
        // result was handled.
        assertEquals(RentDevice.file(picked).getPath(), ((TextView) form.findViewById(R.id.txt_video_detail)).getText().toString());
        RentDevice.takePhoto(form, R.id.btn_cover);

        Thread.sleep(1000); // the submit button ignores a second tap within a second
        form.findViewById(R.id.btn_submit).performClick();
        // Upload is asynchronous, so await idles the main looper until the form closes itself,
        // failing after 10 s.
        await(form::isFinishing);
        assertEquals(11, shadow.getResultCode());
        assertEquals("成功", shadow.getResultIntent().getStringExtra("key"));
        // The spinner's index 2 is expected to give the category checked next, and the uid is the
        // logged-in user's.
        Map<String, Object> post = post("川西自驾");
        assertEquals("自驾生活", post.get("catname"));
        assertEquals("1", post.get("uid"));
        // videourl is a path relative to the server root, and fetch prefixes the base URL.
        assertArrayEquals(video, fetch((String) post.get("videourl")));
        assertTrue(fetch((String) post.get("coverurl")).length > 0);
        NotificationManager notifications = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted, which must carry the success title.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("视频上传成功", shadowOf(shown).getContentTitle().toString());
    }

    // Guard: before certification has passed, the dialog sends the user to certification.
    @Test
    public void uncertifiedUserIsSentToCertification() {
        logIn("4", "0");
        // An uncertified user gets a dialog as soon as the form is set up; its confirm button must
        // close the form and start certification.
        VideoUploadActivity form = Robolectric.buildActivity(VideoUploadActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(form.isFinishing());
        assertEquals(CertificationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    // The uploader reports progress up to both files' size, and a video id the server never signed fails.
    @Test
    public void uploaderReportsProgressAndFailsForAnUnsignedVideo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sizes 200,000 + 10,000 = 210,000, which the listener expects as total on every progress
        // callback.
        File video = write(app, "v.mp4", bytes(200_000));
        File cover = write(app, "c.jpg", bytes(10_000));
        List<Long> progress = new ArrayList<>();
        List<UploadResult> results = new ArrayList<>();
        VideoUploader uploader = new VideoUploader(app, "1");
        uploader.setListener(new UploadListener() {
            @Override
            public void onUploadProgress(long uploaded, long total) {
                assertEquals(210_000, total);
                progress.add(uploaded);
            }

            @Override
            public void onUploadResult(UploadResult result) {
                results.add(result);
            }
        });
        UploadRequest unsigned = new UploadRequest();
        unsigned.videoId = "9999";
        unsigned.videoPath = video.getPath();
        unsigned.coverPath = cover.getPath();
        // 0 from startUpload only means the upload was started; the failure for the unknown id
        // arrives later through onUploadResult.
        assertEquals(0, uploader.startUpload(unsigned));
        await(() -> results.size() == 1);
        assertTrue(results.get(0).code != 0);
        assertEquals("视频不存在", results.get(0).message);

        UploadRequest signed = new UploadRequest();
        // A fresh id from the server's sign endpoint, so this second upload is accepted.
        signed.videoId = sign();
        signed.videoPath = video.getPath();
        signed.coverPath = cover.getPath();
        // Cleared so the checks below count only the signed upload's reports.
        progress.clear();
        uploader.startUpload(signed);
        await(() -> results.size() == 2);
        assertEquals(0, results.get(1).code);
        // More than two reports shows progress came in steps, and the last one reaching 210,000
        // shows both files were counted.
        assertTrue(progress.size() > 2);
        assertEquals(210_000L, (long) progress.get(progress.size() - 1));
    }

    // ---- helpers ----

    private static void logIn(String uid, String rzStatus) {
        // commit() writes synchronously, so the values are in place before the next activity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putString("loginState", "{\"id\":\"" + uid + "\"}").putString("rz_status", rzStatus).commit();
    }

    /** A new video signed by user 1 through the server's app_video_sign (what the upload screen does first). */
    private String sign() throws Exception {
        // Returns the "data" string of the sign endpoint's JSON reply, which the test uses as a
        // video id.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.baseUrl()
                + "/?m=app&c=app_video&a=app_video_sign").openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write("{\"uid\":\"1\",\"catname\":\"房车课堂\",\"title\":\"进度\",\"status\":\"0\"}".getBytes("UTF-8"));
        return new org.json.JSONObject(new String(read(c.getInputStream()), "UTF-8")).getString("data");
    }

    private Map<String, Object> post(String title) {
        // Returns the first row of the server's posts table with that title, or fails the test.
        for (Map<String, Object> row : server.rows("posts")) if (title.equals(row.get("title"))) return row;
        throw new AssertionError("no post " + title);
    }

    private byte[] fetch(String path) throws Exception {
        return read(new URL(server.baseUrl() + "/" + path).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Each byte is i*31 truncated to 8 bits; for example i = 9 gives 279, stored as 23.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31);
        return b;
    }

    private static File write(Context app, String name, byte[] content) throws Exception {
        // Goes in the app's cache directory; a second call with the same name overwrites the file.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }
}
