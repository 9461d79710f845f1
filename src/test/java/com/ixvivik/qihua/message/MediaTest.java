/*
 * Tests photo and short-video sending from a one-to-one chat, from the more panel's button through
 * to what server() holds for 李四. Each test builds the chat with chatWithLi and opens the panel
 * with more(). The media source is then stood in for: the Gallery provider for the library, a
 * photo written to CoreApp.picTempPath for the camera, and bytes written to the recorder's output
 * path for video. The sent file name is then looked for in server().waitingFor(LI). photo, more,
 * chatWithLi and Gallery are package-level so SendStateTest reuses them.
 */
package com.ixvivik.qihua.message;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.ffmpeg.SmallVideoActivity;
import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pictures from the gallery or the camera, and a short video. The phone's picture library is a
 * content provider holding one photo; the camera app writes its photo where the app asked; Robolectric's
 * MediaRecorder writes nothing, so the test puts the recorded video where the recorder writes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void pictureFromGallery() throws IOException {
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg"));
        // Registered under MediaStore.AUTHORITY, so the app's picture library queries reach
        // Gallery for this test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        Activity chat = chatWithLi();
        more(chat);
        chat.findViewById(R.id.btnPhoto).performClick();
        clickRow((ListView) popup().getContentView().findViewById(R.id.lv_list), "相册");
        Activity selector = next(chat);
        assertTrue(String.valueOf(selector), selector instanceof ImageSelectorActivity);
        GridView grid = (GridView) selector.findViewById(R.id.selector_grid);
        // The grid shows exactly one item because Gallery was given one photo.
        assertEquals(1, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh item view, and clicking it selects the
        // photo.
        grid.getAdapter().getView(0, null, grid).performClick();
        selector.findViewById(R.id.selector_confirm).performClick();
        result(chat, selector);
        TestApp.idle();
        String sent = server().waitingFor(LI).toString();
        // The message to 李四 must carry the photo's name with an s_ prefix.
        assertTrue(sent, sent.contains("s_IMG_0001.jpg"));
    }

    @Test
    public void pictureFromCamera() throws IOException {
        // Granted on the shadow application, so the app's permission checks for camera, storage
        // and audio pass.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // External storage reports as mounted for the camera path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one phone, one storage: the app keeps the folder it found first (Constent, static); Robolectric
        // gives every test a new one, so the storage is put back where the app looks
        ShadowEnvironment.setExternalStorageDirectory(new File(com.ixvivik.qihua.utils.Constent.ExternalStorageRootPath).toPath());
        Activity chat = chatWithLi();
        more(chat);
        chat.findViewById(R.id.btnPhoto).performClick();
        clickRow((ListView) popup().getContentView().findViewById(R.id.lv_list), "拍照");
        // The camera intent is only captured here; no camera activity runs.
        Intent camera = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where it was asked to
        photo(new File(CoreApp.picTempPath));
        // The data Intent is null, so the app has to take the photo from picTempPath and not from
        // the returned intent.
        Shadows.shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.idle();
        String sent = server().waitingFor(LI).toString();
        assertTrue(sent, sent.contains(new File(CoreApp.picTempPath).getName()));
    }

    @Test
    public void shortVideo() throws IOException {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Activity chat = chatWithLi();
        more(chat);
        chat.findViewById(R.id.BtnVideo).performClick();
        Activity video = next(chat);
        assertTrue(String.valueOf(video), video instanceof SmallVideoActivity);
        video.findViewById(R.id.video_record).performClick();
        // Reads the activity's private field named mediaRecorder by reflection, so renaming that
        // field breaks this test.
        MediaRecorder recorder = ReflectionHelpers.getField(video, "mediaRecorder");
        File out = new File(Shadows.shadowOf(recorder).getOutputPath());
        // 20000 zero bytes give the video file a nonzero size.
        write(out, new byte[20000]);
        // Lets 1500 ms pass between the two clicks on video_record: the first starts recording and
        // the second stops it, after which video_send shows.
        idleFor(1500);
        video.findViewById(R.id.video_record).performClick();
        assertTrue(video.findViewById(R.id.video_send).isShown());
        video.findViewById(R.id.video_send).performClick();
        result(chat, video);
        TestApp.idle();
        String sent = server().waitingFor(LI).toString();
        assertTrue(sent, sent.contains(out.getName()));
    }

    /**
     * Logs in and gets a message from 李四 so his row exists, then returns the opened chat. Each
     * call logs in anew, so call it once per test.
     */
    static Activity chatWithLi() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "发张图看看");
        TestApp.idle();
        return chat(openRow(main, "李四"));
    }

    /**
     * Clicks the chat's more button and idles so the media buttons behind it can be clicked.
     */
    static void more(Activity chat) {
        chat.findViewById(R.id.more).performClick();
        TestApp.idle();
    }

    /**
     * Writes a 640×480 ARGB bitmap as JPEG at quality 90, creating parent folders and overwriting
     * any file there. It returns the same file so a caller can pass it on.
     */
    static File photo(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Creates parent folders and overwrites the file with the given bytes; returns the same file.
     */
    static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** The phone's picture library with the given photos. */
    static class Gallery extends ContentProvider {
        /**
         * Paths served by query in the order given; with no photos the library is empty.
         */
        private final File[] photos;

        Gallery(File... photos) {
            this.photos = photos;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File f : photos) {
                c.addRow(new Object[]{f.getAbsolutePath()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports as image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The library is read-only: insert returns null, and delete and update report 0 rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
