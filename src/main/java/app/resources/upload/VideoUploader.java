/*
 * Sends a signed video's file and then its cover to the store endpoint on a background thread, one
 * POST per file, and reports progress and the result on the main thread. startUpload checks the
 * request, then a worker thread calls store for the video and, only if that succeeded, for the
 * cover. ProgressBody wraps each file body to count the bytes written, and progress and finish
 * post to mainHandler, so UploadProgressNotifier and the listener run on the main looper. The
 * listener field is read when each posted runnable runs, so a setListener call affects every
 * update not yet delivered.
 */
package app.resources.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garnenia.utils.HttpClient;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import app.resources.upload.impl.UploadProgressNotifier;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 把已签名视频的视频文件和封面存入视频存储；进度交给UploadProgressNotifier和UploadListener
 */
public class VideoUploader {

    /** 视频存储：每个文件一次请求，请求体为文件内容 */
    private static final String STORE_URL = "https://www.portal.example/?m=app&c=app_video&a=app_video_upload";

    /**
     * Sent as the uid query parameter of every store request; a null value is sent as an empty
     * value.
     */
    private final String userId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One client serves every store call; the 120-second write timeout applies while a file body
     * is being streamed.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();
    /**
     * Read on the main thread inside each posted callback; when null, only the notifier is
     * updated.
     */
    private UploadListener listener;

    /**
     * The context is not kept; only userId is stored.
     */
    public VideoUploader(Context context, String userId) {
        this.userId = userId;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * 开始上传；返回0表示已开始（结果经onUploadResult返回），否则没有上传
     */
    public int startUpload(final UploadRequest request) {
        // Return codes: 1 for a null or empty videoId, 2 when videoPath is null or not a regular
        // file, 3 for the same on coverPath. In these cases no thread starts and no callback
        // fires.
        if (TextUtils.isEmpty(request.videoId)) return 1;
        if (request.videoPath == null || !new File(request.videoPath).isFile()) return 2;
        if (request.coverPath == null || !new File(request.coverPath).isFile()) return 3;
        // Each call starts its own thread; concurrent uploads share the listener and, through the
        // notifier's fixed notification id, the same notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File video = new File(request.videoPath);
                File cover = new File(request.coverPath);
                // Progress is measured over both files: a 900-byte video and a 100-byte cover give
                // a total of 1000, and the cover's bytes start counting at 900.
                long total = video.length() + cover.length();
                UploadResult result;
                try {
                    result = store(request, "video", video, 0, total);
                    // The cover is sent only after the video store reported success; a failed
                    // video result is passed on as it is.
                    if (result.code == 0) {
                        result = store(request, "cover", cover, video.length(), total);
                    }
                } catch (Exception e) {
                    // Any exception from either store, such as a network error, a body that is not
                    // JSON or a missing code key, becomes one generic failure result.
                    result = new UploadResult(-1, "视频上传失败，请检查网络");
                }
                // Reached once for every started upload, whatever the outcome, so the notifier
                // always gets its closing state.
                finish(request.progressNotifier, result);
            }
        }).start();
        return 0;
    }

    /** 上传一个文件，done为此前已上传的字节数 */
    private UploadResult store(UploadRequest request, String kind, File file, long done, long total) throws Exception {
        // All values except kind are URL-encoded; the request names the video, the part, the file
        // name and the user.
        String url = STORE_URL + "&id=" + URLEncoder.encode(request.videoId, "UTF-8") + "&kind=" + kind
                + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")
                + "&uid=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8");
        // done and total let the body report cumulative progress across both files instead of
        // restarting at zero for the cover.
        RequestBody body = new ProgressBody(RequestBody.create(MediaType.parse("application/octet-stream"), file),
                request.progressNotifier, done, total);
        Request httpRequest = new Request.Builder().url(HttpClient.route(url)).post(body).build();
        // try-with-resources closes the response even when reading or parsing the body throws.
        try (Response response = client.newCall(httpRequest).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // Success is a code field equal to 200; getString throws when code is absent, and
            // startUpload turns that into a failure.
            if ("200".equals(json.getString("code"))) {
                return new UploadResult(0, json.optString("message"));
            }
            // Any other code is a failure, carrying the server's message or a default text.
            return new UploadResult(-1, json.optString("message", "视频上传失败"));
        }
    }

    /**
     * Posted so that the notifier and the listener are touched only on the main thread; the
     * notifier is updated before the listener.
     */
    private void finish(final UploadProgressNotifier notifier, final UploadResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notifier != null) notifier.finish(result.code == 0);
                if (listener != null) listener.onUploadResult(result);
            }
        });
    }

    /**
     * Updates are posted in the order they are counted, so within one upload the listener sees
     * uploaded only grow.
     */
    private void progress(final UploadProgressNotifier notifier, final long uploaded, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notifier != null) notifier.update(uploaded, total);
                if (listener != null) listener.onUploadProgress(uploaded, total);
            }
        });
    }

    /** 写出请求体时统计已发送的字节 */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressNotifier notifier;
        /**
         * Bytes already sent by earlier files of this upload; the counter starts from this value.
         */
        private final long done;
        private final long total;

        ProgressBody(RequestBody body, UploadProgressNotifier notifier, long done, long total) {
            this.body = body;
            this.notifier = notifier;
            this.done = done;
            this.total = total;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // Passing on the wrapped body's length lets OkHttp send a fixed Content-Length rather
            // than a chunked body.
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Writes go into an Okio buffer and reach the forwarding sink as that buffer drains,
            // so counting happens in buffered chunks after each chunk has been handed to the real
            // sink.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long uploaded = done;
                // Starts at -1 so that the first counted write always posts.
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    uploaded += byteCount;
                    // Only whole-percent changes are posted: with a total of 1000, writes ending
                    // at 905 and 909 bytes both give 90 and post once. A total of 0 reports 100.
                    int percent = total > 0 ? (int) (uploaded * 100 / total) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(notifier, uploaded, total);
                    }
                }
            });
            body.writeTo(counting);
            // Without this flush the last partial chunk would stay in the counting buffer, never
            // reach the real sink and never be counted.
            counting.flush();
        }
    }
}
