/*
 * Starts the app under Robolectric and checks that App sets up a notification channel and the
 * image pipeline. App's background worker then turns page data files into VideoModels and posts
 * them to the downloaded list. The @BeforeClass step writes those files and sends the extractor to
 * them through a system property. The test polls until the list holds both entries.
 */
package com.video.master.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import at.huber.youtubeExtractor.YouTubeExtractor;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static File pages;

    /** The video site's page data, for the first and the last of the app's videos only. */
    @BeforeClass
    public static void writePageData() throws IOException {
        pages = Files.createTempDirectory("pages").toFile();
        Files.write(new File(pages, "XDfnXefCNS4.properties").toPath(), Arrays.asList("title=First",
                "lengthSeconds=75", "thumbnail.maxres=max.jpg", "thumbnail.mq=mq.jpg",
                "itag.16=16.mp4", "itag.22=22.mp4", "itag.18=18.mp4"));
        Files.write(new File(pages, "GQnFracvtc4.properties").toPath(), Arrays.asList("title=Last",
                "lengthSeconds=3725", "thumbnail.default=thumb.jpg", "itag.16=low.3gp"));
        // The extractor resolves the names in the page data against this folder URI. That is why
        // the expected URLs below are built from the same base.
        System.setProperty(YouTubeExtractor.BASE_URL_PROPERTY, pages.toURI().toString());
    }

    @AfterClass
    public static void clearSetting() {
        System.clearProperty(YouTubeExtractor.BASE_URL_PROPERTY);
    }

    @Test
    public void startResolvesEachVideoThatThePageDataHas() throws InterruptedException {
        App app = App.getInstance();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(App.CHANNEL_ID));
        assertTrue(Fresco.hasBeenInitialized());

        // One worker reads the videos in order, so once the last one is in, all have been tried.
        List<VideoModel> videos = null;
        // Polls at most 200 times, with 10 ms of sleep and 100 ms of looper time in each round. If
        // two videos never arrive, the assert below fails with whatever did arrive.
        for (int i = 0; i < 200 && (videos == null || videos.size() < 2); i++) {
            Thread.sleep(10);
            Device.idle();
            videos = app.getDownloadedBGList().getValue();
        }
        String base = pages.toURI().toString();
        // The expected choices are maxres over mq for the thumbnail, and the itag 18 file when 16,
        // 22 and 18 are all listed. Lengths are formatted as 75 s to "01 : 15" and 3725 s (1 h, 2
        // min, 5 s) to "01 : 02 : 05".
        assertEquals(Arrays.asList(
                new VideoModel("First", base + "max.jpg", base + "18.mp4", "01 : 15", false),
                new VideoModel("Last", base + "thumb.jpg", base + "low.3gp", "01 : 02 : 05", false)), videos);
    }
}
