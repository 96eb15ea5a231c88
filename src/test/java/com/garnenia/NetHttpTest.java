/*
 * Drives the app's HttpClient singleton and the static HttpByPost.httpPost against the server that
 * ServerTest provides, and checks both the replies and the thread they arrive on. Each
 * asynchronous call gets a Recorder. The test polls with await until one of the Recorder's
 * callbacks has set onMain, then reads what that callback stored. The GET, error and failure cases
 * expect delivery off the main looper, while the POST case expects it on the main looper. The form
 * post is synchronous, so its return value and the server's stored rows can be checked straight
 * away.
 */
package com.garnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garnenia.utils.HttpByPost;
import com.garnenia.utils.HttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/** The app's two HTTP clients against the replacement server, reached through the setting garnenia.server. */
public class NetHttpTest extends ServerTest {

    /** Records what reached a callback, and whether on the main thread. */
    static class Recorder implements HttpClient.HttpCallback {
        /**
         * The fields are volatile because callbacks write them on whichever thread the client uses
         * while the test thread polls them. onMain is a Boolean so that it can stay null until
         * some callback runs, which makes it the "answered" flag for every test.
         */
        volatile String body;
        volatile int errorStatus;
        volatile Exception failure;
        volatile Boolean onMain;

        @Override
        public void onStart(Request request) {
        }

        @Override
        public void onSuccess(Response response) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            try {
                // string() consumes the body. If reading fails, the exception goes into failure
                // and body stays null.
                body = response.body().string();
            } catch (Exception e) {
                failure = e;
            }
        }

        @Override
        public void onError(Response response) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            // Only the status code is kept and body is left null, which the 404 test relies on.
            errorStatus = response.code();
        }

        @Override
        public void onFailure(Request request, Exception e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            failure = e;
        }
    }

    @Test
    public void getIsAnsweredOnTheWorkerThread() throws Exception {
        Recorder rec = new Recorder();
        HttpClient.getInstance().get("https://www.newsportal.example/?m=app&c=app_news_data&a=app_news_all&type=资讯&catname=&page=1", rec);
        // onMain is set only inside a callback, so this waits until the reply has been delivered,
        // whichever path it took.
        await(() -> rec.onMain != null);
        assertFalse(rec.onMain);
        JSONObject answer = new JSONObject(rec.body);
        assertEquals("200", answer.getString("code"));
        // The page-1 request must return exactly ten items, and the first one carries the
        // requested type.
        assertEquals(10, answer.getJSONArray("data").length());
        assertEquals("资讯", answer.getJSONArray("data").getJSONObject(0).getString("type"));
    }

    @Test
    public void postIsAnsweredOnTheMainThread() throws Exception {
        Recorder rec = new Recorder();
        HttpClient.getInstance().post("https://www.app-server.example/?m=app&c=app_my_data&a=app_login_code",
                "{\"CustomAccount1\":\"13800000001\"}", rec);
        await(() -> rec.onMain != null);
        assertTrue(rec.onMain);
        // The expected value comes from the server's own users row for the same phone, so the
        // reply must echo that user's stored salt.
        String salt = server.rows("users").stream().filter(u -> "13800000001".equals(u.get("tel")))
                .findFirst().get().get("salt").toString();
        assertEquals(salt, new JSONObject(rec.body).getString("data"));
    }

    @Test
    public void aStatusOtherThan2xxReachesOnError() {
        Recorder rec = new Recorder();
        HttpClient.getInstance().get("https://www.rvshop.example/uploadfile/none.jpg", rec);
        await(() -> rec.onMain != null);
        assertEquals(404, rec.errorStatus);
        // The error path never reads a body, so none should reach the recorder.
        assertNull(rec.body);
    }

    @Test
    public void aRefusedConnectionReachesOnFailure() {
        // With the server stopped, the connection fails before any status arrives, so onFailure
        // fires instead of onError and errorStatus keeps its default of 0.
        server.stop();
        Recorder rec = new Recorder();
        HttpClient.getInstance().get("https://www.garnenia.com/?m=app&c=app_news_data&a=app_focus_images", rec);
        await(() -> rec.onMain != null);
        assertTrue(rec.failure instanceof java.io.IOException);
        assertEquals(0, rec.errorStatus);
    }

    @Test
    public void formPostSendsUtf8FieldsAndReturnsOnlyA200Body() throws Exception {
        List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("name", "张三"),
                new BasicNameValuePair("tel", "13811112222"), new BasicNameValuePair("modelid", "1"),
                new BasicNameValuePair("from", "3"));
        String body = HttpByPost.httpPost(form, "https://www.portal.example/?m=app&c=app_car_data&a=app_baoming");
        assertEquals("200", new JSONObject(body).getString("code"));
        // The last row in leads is the one this post just added, so its name shows whether the
        // UTF-8 field arrived intact.
        Map<String, Object> lead = server.rows("leads").get(server.rows("leads").size() - 1);
        assertEquals("张三", lead.get("name"));
        assertEquals("car_baoming", lead.get("kind"));

        // A reply other than 200 yields an empty string rather than the body or an exception.
        assertEquals("", HttpByPost.httpPost(form, "https://www.portal.example/uploadfile/none"));
    }
}
