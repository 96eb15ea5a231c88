/*
 * Shows video-upload progress as a single status-bar notification. update replaces it with a
 * percent bar, and finish replaces it with a success or failure title. Both use the same fixed
 * notification id, so each call overwrites the previous state instead of adding an entry.
 */
package app.resources.upload.impl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garnenia.R;

/**
 * 在通知栏显示视频上传进度
 */
public class UploadProgressNotifier {

    /**
     * Shared by the channel created in the constructor and by every notification built here.
     */
    private static final String CHANNEL_ID = "video_upload";
    private static final int NOTIFICATION_ID = 1101;

    private final Context context;
    private final NotificationManager manager;

    public UploadProgressNotifier(Context context) {
        // The application context is kept, so the notifier holds no Activity.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; creating a channel with an existing
        // id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "视频上传", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void update(long uploaded, long total) {
        // 450 of 1000 bytes shows 45%; a total of 0 shows 0%.
        int percent = total > 0 ? (int) (uploaded * 100 / total) : 0;
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("视频上传中")
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .build());
    }

    /**
     * Replaces the ongoing bar with a notification that is not ongoing, has no progress bar and
     * cancels itself when tapped.
     */
    public void finish(boolean success) {
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(success ? "视频上传成功" : "视频上传失败")
                .setAutoCancel(true)
                .build());
    }
}
