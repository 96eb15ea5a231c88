/*
 * Stands in for the device parts the rent screens touch: permissions, external storage, a media
 * content provider, and the camera and crop activities. setUp must run first in each test. It
 * grants camera and storage permissions, mounts external storage, empties the shared FILES map and
 * registers this class as the provider for the "media" authority. insert creates an empty file
 * under the app cache, maps the returned content URI to that file, and makes the shadow content
 * resolver stream the file for that URI. query answers the file path for any known URI. mediaFile
 * and takePhoto use insert's mapping to put content behind URIs, and file lets tests read it back.
 */
package com.garnenia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The phone around the rent tests: granted permissions, a mounted card, the media store, the camera and crop apps. */
public class RentDevice extends ContentProvider {

    /**
     * FILES is static, so the instance Robolectric creates, instances built directly by mediaFile,
     * and the static helpers all share one URI-to-file map. setUp clears it.
     */
    private static final Map<Uri, File> FILES = new HashMap<>();
    /**
     * The item id counter is never reset by setUp, so ids keep rising within one JVM and every URI
     * handed out stays distinct across tests.
     */
    private static int next = 1;

    /** Grants the storage and camera permissions, mounts the card and installs the media store. */
    static void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stale mappings from an earlier test are dropped before the provider is registered again.
        FILES.clear();
        Robolectric.setupContentProvider(RentDevice.class, "media");
        // FileProvider keeps its roots from the first test in a static cache; each test has new directories.
        try {
            // The cache is reached by its field name through reflection. If the field is absent,
            // setup stops with an IllegalStateException instead of running on with stale roots.
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file already in the media store (a video in the gallery), with the given content. */
    static Uri mediaFile(Uri collection, byte[] content) throws IOException {
        // insert is called on a fresh instance rather than through a resolver; this works because
        // FILES and next are static.
        Uri uri = new RentDevice().insert(collection, null);
        try (FileOutputStream out = new FileOutputStream(FILES.get(uri))) {
            out.write(content);
        }
        return uri;
    }

    static File file(Uri uri) {
        return FILES.get(uri);
    }

    /** Taps the view, picks 拍照 in the dialog, and plays the camera and the crop app (which writes a picture). */
    static void takePhoto(Activity activity, int viewId) throws IOException {
        activity.findViewById(viewId).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btn_photograph).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // Fails at once if the first activity started is not the image-capture camera. The camera
        // then answers RESULT_OK with an empty intent, and the next activity the app starts is
        // treated as the crop step.
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) throw new AssertionError(camera.intent);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop output must be a URI created by insert. Otherwise FILES.get returns null and
        // opening the stream fails.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 60x40 solid blue PNG is written as the cropped picture before the crop result is
        // delivered, so the app finds real content when it reads the output.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream stream = new FileOutputStream(FILES.get(out))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    // ---- the media store ----

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // mkdirs on every call is harmless once the directory exists.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        dir.mkdirs();
        // The id is taken before the file is made. For example, if next is 1, inserting into a
        // collection URI yields that URI with /1 appended, backed by cache/media/media1, and next
        // becomes 2.
        int id = next++;
        File f = new File(dir, "media" + id);
        try {
            f.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Uri item = ContentUris.withAppendedId(uri, id);
        FILES.put(item, f);
        // The supplier opens the file anew on each read, so bytes written after insert, as
        // mediaFile and takePhoto do, are what the app reads.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        // The cursor has a single DATA column: one row with the file path for a known URI, and no
        // rows otherwise.
        if (FILES.containsKey(uri)) cursor.addRow(new Object[]{FILES.get(uri).getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Types are not reported; deletes and updates change nothing and report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
