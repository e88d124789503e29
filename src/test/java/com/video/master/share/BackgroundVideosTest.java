/*
 * Robolectric tests of the background-videos flow. The MainActivity list follows each value that
 * App posts to its downloaded list. A row's share button passes its video URL to the share
 * chooser, and a tap on the row opens PlayerActivity with that URL. The player keeps its position
 * and paused state across recreation. AudioRecorderService records into a new file while in the
 * foreground and frees its recorder on destroy, even after prepare failed. The list() helper lays
 * the screen out so that rows exist as child views.
 */
package com.video.master.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundVideosTest {

    private final App app = App.getInstance();

    private static VideoModel video(String name) {
        // The URLs are plain file: strings, so the asserts compare the exact text the app passes
        // on.
        return new VideoModel(name, "file:///thumbs/" + name + ".png", "file:///videos/" + name + ".mp4", "00 : 10", false);
    }

    /** The background-videos screen, showing the given videos as App posts them. */
    private RecyclerView list(VideoModel... videos) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh ArrayList is posted, and then the main looper is idled so the observer sees the
        // value before the list is read.
        app.getDownloadedBGList().postValue(new ArrayList<>(Arrays.asList(videos)));
        Device.idle();
        RecyclerView list = main.findViewById(R.id.videoList);
        // RecyclerView creates no child views until it is measured and laid out. Laying it out at
        // 1000 x 2000 px lets getChildAt find the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void listFillsAndGrowsAsVideosArePosted() {
        // Posting an empty list gives zero rows.
        RecyclerView list = list();
        assertEquals(0, list.getAdapter().getItemCount());

        List<VideoModel> videos = new ArrayList<>(Arrays.asList(video("a")));
        app.getDownloadedBGList().postValue(videos);
        Device.idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // The same list object is posted again after an item is added. The adapter must still
        // grow, so it has to follow the content and not only a new reference.
        videos.add(video("b"));
        app.getDownloadedBGList().postValue(videos);
        Device.idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void shareButtonSharesTheRowsUrl() {
        RecyclerView list = list(video("a"), video("b"));

        // Child 1 is video b's row. shareUrl wraps the send intent in a chooser, so the shared
        // intent sits in its EXTRA_INTENT.
        list.getChildAt(1).findViewById(R.id.shareBtn).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("file:///videos/b.mp4", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappedRowPlaysAndKeepsPositionAcrossRecreation() {
        RecyclerView list = list(video("a"), video("b"));
        // A tap anywhere on the row starts the player with the row's URL in the "path" extra.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///videos/b.mp4", play.getStringExtra("path"));

        // The player is built from the intent the tap produced, so the extra arrives exactly as
        // the list sent it.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        Player player = ((StyledPlayerView) controller.get().findViewById(R.id.player_view)).getPlayer();
        assertEquals("file:///videos/b.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // After a seek to 5 s and a pause, the restored player must report 5000 ms and
        // playWhenReady false.
        player.seekTo(5000);
        player.pause();

        controller.recreate();
        Player recreated = ((StyledPlayerView) controller.get().findViewById(R.id.player_view)).getPlayer();
        assertEquals(5000, recreated.getCurrentPosition());
        assertFalse(recreated.getPlayWhenReady());
    }

    @Test
    public void recorderServiceRecordsIntoNewFileInForegroundUntilStopped() throws Exception {
        ServiceController<AudioRecorderService> controller =
                Robolectric.buildService(AudioRecorderService.class, new Intent(app, AudioRecorderService.class));
        // Passes start flags 0 and start id 1.
        AudioRecorderService service = controller.create().startCommand(0, 1).get();

        // Exactly one file must exist, named sound*.3gp, in a folder named after the package under
        // external storage.
        File[] files = new File(Environment.getExternalStorageDirectory(), "com.video.master.share").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("sound.*\\.3gp"));
        // The recorder is read from the private field mediaRecorder by reflection, so renaming
        // that field breaks this test.
        Field field = AudioRecorderService.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(service));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(files[0].getAbsolutePath(), recorder.getOutputPath());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recording...", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Destroying the service must take the recorder to the released state.
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    /** A recorder whose output can't be used: prepare fails, and stop throws unless started, as on a device. */
    @Implements(MediaRecorder.class)
    public static class UnusableOutputRecorder {
        /**
         * Static, so the test can reach the recorder the service made. prepare sets it.
         */
        static UnusableOutputRecorder last;
        boolean started;
        boolean released;

        @Implementation
        protected void prepare() throws IOException {
            last = this;
            throw new IOException("output unusable");
        }

        @Implementation
        protected void start() {
            started = true;
        }

        @Implementation
        protected void stop() {
            // A teardown that calls stop here gets an exception and must still go on to release,
            // which is what the test checks.
            if (!started) throw new IllegalStateException();
        }

        @Implementation
        protected void release() {
            released = true;
        }
    }

    @Test
    @Config(shadows = UnusableOutputRecorder.class)
    public void recorderServiceThatCannotPrepareFreesRecorderWhenStopped() {
        ServiceController<AudioRecorderService> controller =
                Robolectric.buildService(AudioRecorderService.class, new Intent(app, AudioRecorderService.class));
        controller.create().startCommand(0, 1);

        controller.destroy();
        // Only this test installs the shadow, so last holds the recorder from this run's prepare.
        assertTrue(UnusableOutputRecorder.last.released);
    }
}
