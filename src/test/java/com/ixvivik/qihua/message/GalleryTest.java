/*
 * A Robolectric test of a received photo large enough to have a separate original. It opens the
 * gallery from the chat and expects position 1/1 and a 查看原图 button. It then loads the original,
 * checks the saved bytes match what the server stub sent, saves to the album and expects the
 * confirming toast. bigPhoto builds that photo as a real PNG padded with zeros.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.message.chat.ChatMessageGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** View a chat's pictures, load the original, save it to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void viewLoadOriginalSave() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(true);
        FragmentActivity main = login();
        byte[] original = bigPhoto();
        server().userSendsFile(LI, ZHANG, 6, "现场照片.jpg", original, 0);
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        tap(chat, "李四");
        Activity gallery = next(chat);
        assertTrue(String.valueOf(gallery), gallery instanceof ChatMessageGalleryActivity);
        assertEquals("1/1", ((TextView) gallery.findViewById(R.id.tv_chat_message_gallery)).getText().toString());
        Button look = (Button) gallery.findViewById(R.id.btn_look);
        assertTrue(look.getText().toString(), look.isShown() && look.getText().toString().startsWith("查看原图"));

        look.performClick();
        TestApp.idle();
        // The original is expected in the external storage gallery folder under the file name
        // sent, and the button hides once it is loaded.
        File saved = new File(Environment.getExternalStorageDirectory(), "qihua/gallery/云信通/现场照片.jpg");
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        assertFalse(look.isShown());

        gallery.findViewById(R.id.save_to_gallery).performClick();
        TestApp.idle();
        TestApp.idle();
        assertEquals("已保存到相册", toast());
    }

    /** A photo of more than 500 KB (so the original is offered separately). */
    static byte[] bigPhoto() {
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] image = out.toByteArray();
        // The array is at least 600*1024 = 614400 bytes, above 500 KB (512000). A shorter PNG
        // fills the start and the rest stays zero; a longer PNG is kept whole.
        byte[] big = new byte[Math.max(image.length, 600 * 1024)];
        System.arraycopy(image, 0, big, 0, image.length);
        return big;
    }
}
