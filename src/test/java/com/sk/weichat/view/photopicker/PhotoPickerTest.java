/*
 * Writes two images into the public Pictures folder, one of them in a subfolder, along with a text
 * file that holds the same bytes. It then checks that the single-select picker lists only the two
 * images, with the newer one first. Because notes.txt is left out even though its content is a
 * valid image, the listing goes by file name and not by content. Tapping the older entry must
 * finish the picker with RESULT_OK, return its full path as a one-element select_result list, and
 * set select_result_Original to false.
 */
package com.sk.weichat.view.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.view.photopicker.intent.PhotoPickerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    @Test
    public void listsImageFilesAndReturnsTheTappedPath() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File sub = new File(dir, "Screenshots");
        assertTrue(sub.mkdirs());
        // An image resource from the app supplies valid image bytes for all three files.
        byte[] png = Files.readAllBytes(new File("src/main/res/mipmap/default_error.png").toPath());
        File older = new File(sub, "old.png"), newer = new File(dir, "new.jpg");
        Files.write(older.toPath(), png);
        Files.write(newer.toPath(), png);
        Files.write(new File(dir, "notes.txt").toPath(), png);
        // The older file is set to a fixed earlier time, so the file just written sorts ahead of
        // it.
        assertTrue(older.setLastModified(1000000000000L));
        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setSelectModel(SelectModel.SINGLE);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.photo_list);
        assertEquals(2, list.getCount());
        assertEquals("new.jpg", list.getItemAtPosition(0));
        assertEquals("old.png", list.getItemAtPosition(1));
        // Position 1 is the older file, and its path is the one returned, including the subfolder.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(older.getPath()), result.getStringArrayListExtra("select_result"));
        assertFalse(result.getBooleanExtra("select_result_Original", true));
    }
}
