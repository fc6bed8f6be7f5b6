package com.bradalor.hailianphone.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.bradalor.hailianphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DisplayImageActivityTest {

    @Test
    public void attachmentPictureIsShownZoomableAndAMissingPathClosesTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "attachment.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, DisplayImageActivity.class).putExtra("imgpath", picture.getAbsolutePath());
        DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.src_pic).getVisibility());
        assertFalse(viewer.isFinishing());

        DisplayImageActivity empty = Robolectric.buildActivity(DisplayImageActivity.class,
                new Intent(app, DisplayImageActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
