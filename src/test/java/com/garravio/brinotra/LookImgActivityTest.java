/*
 * Opens two pictures through DownImage.viewPhotos on top of the home screen and watches the
 * full-screen viewer's progress label. The first reaches 100% for a picture the backend serves;
 * the second shows the failure text for one it lacks. open returns each viewer's own label, so
 * each wait reads the screen it started.
 */
package com.garravio.brinotra;

import static com.braleno.ggsjc.ShellHost.home;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.util.DownImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picture opened full screen (DownImage.viewPhotos) is downloaded with its progress; a missing one says so. */
@RunWith(RobolectricTestRunner.class)
public class LookImgActivityTest {

    private static TextView open(MainActivity main, String url) throws Exception {
        // viewPhotos asks main to start LookImgActivity, which Host.next then builds from that
        // request.
        DownImage.getInstance(main).viewPhotos(url);
        LookImgActivity look = Host.next(main);
        return look.findViewById(R.id.common_lookimg_downsize);
    }

    @Test
    public void thePictureLoadsAndAMissingOneFails() throws Exception {
        MainActivity main = home();
        final TextView size = open(main, "http://files.example/img/banner_1.png");
        Host.waitFor("the picture", () -> "100%".equals(size.getText().toString()));
        final TextView missing = open(main, "http://files.example/img/none.png");
        Host.waitFor("the failure", () -> "加载图片失败".equals(missing.getText().toString()));
        // The first viewer's label is checked at the end; isShown false means it was hidden once
        // the picture appeared.
        assertFalse(size.isShown()); // the picture took its place
    }
}
