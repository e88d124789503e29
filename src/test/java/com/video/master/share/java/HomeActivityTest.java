/*
 * Drives the home screen and the video viewer under Robolectric through clicks, back presses and
 * permission answers, then checks views, toasts, dialogs, started intents, result codes and files
 * on a fake external storage folder. One shadow makes the media scanner answer synchronously with
 * a fixed content Uri. Another tracks each metadata retriever between setDataSource and release,
 * so tests can check that every opened retriever was released. Helpers write small files whose
 * contents are their own names and mark chosen files as holding a video track, so scans keep only
 * the marked ones. setUp wipes the storage before each test, and each test calls launch to get
 * past the permission step and the activity relaunch.
 */
package com.video.master.share.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.video.master.share.Device;
import com.video.master.share.R;
import com.video.master.share.java.activities.HomeActivity;
import com.video.master.share.java.activities.ViewVideoActivity;
import com.video.master.share.java.adapters.VideoListAdapter;
import com.video.master.share.java.fragments.DownloadedVideosFragment;
import com.video.master.share.java.fragments.WatchedVideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Both shadows are installed for every test here, so any scan or metadata read in the code under
 * test goes through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeActivityTest.AnsweringMediaScanner.class, HomeActivityTest.HeldRetrievers.class})
public class HomeActivityTest {

    /** The device's media scanner, which answers each scan with a content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringMediaScanner {
        /**
         * Fixed Uri given to every scan callback. The share test compares the stream extra against
         * it, which shows the shared Uri comes from the scan and not from the file path.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/video/media/7");

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback runs at once on the calling thread, and only for the first path. Code
            // waiting on the scan therefore completes without idling a looper, and a scan of
            // several paths still yields one callback.
            callback.onScanCompleted(paths[0], SCANNED);
        }
    }

    /** The device's media framework, which holds native resources for each retriever until it is released. */
    @Implements(MediaMetadataRetriever.class)
    public static class HeldRetrievers extends ShadowMediaMetadataRetriever {
        /**
         * A concurrent set, so additions from any thread are kept. A retriever stays here from
         * setDataSource until release, so an empty set after a scan means each opened retriever
         * was released.
         */
        static final Set<HeldRetrievers> HELD = ConcurrentHashMap.newKeySet();

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            // Added before delegating, so the retriever counts as held even if the delegated call
            // throws.
            HELD.add(this);
            super.setDataSource(context, uri);
        }

        @Implementation
        protected void release() {
            // Removal from the set is the only effect of release that the tests observe.
            HELD.remove(this);
        }
    }

    /**
     * A device's external storage stays in one place, and the saved list keeps its folder in a
     * static field, so every test uses this one folder.
     */
    private static final File EXTERNAL = new File("target/external-storage").getAbsoluteFile();
    private final Application app = RuntimeEnvironment.getApplication();
    // Folder that the saved list reads and the save action writes into. Tests fill it directly or
    // let the app create it.
    private final File saved = new File(EXTERNAL, "BiugoVideoDownloader");

    @Before
    public void setUp() throws IOException {
        if (EXTERNAL.exists()) {
            try (Stream<Path> paths = Files.walk(EXTERNAL.toPath())) {
                // Reverse path order visits children before their parents, so each directory is
                // already empty when File.delete reaches it. Failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Points the device's external storage at the freshly wiped folder for this test.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        // The set is static, so retrievers left over from an earlier test are dropped before this
        // test's release checks.
        HeldRetrievers.HELD.clear();
    }

    /** Opens the home screen as a user does, answering the storage permission dialog. */
    private HomeActivity launch(boolean allow) {
        // This first instance only asks for the permission or restarts itself. The screen the user
        // ends up on is the relaunched instance.
        HomeActivity home = Device.start(new Intent(app, HomeActivity.class));
        Intent relaunch = Device.next();
        // While the permission is missing, the next intent is the permission screen. If an earlier
        // launch in the same test granted it, as in the run-count test, the first intent is
        // already the relaunch.
        if (relaunch.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            Device.answerPermissions(Device.start(relaunch), allow);
            // On denial no relaunch follows, so the first instance is returned, still on its
            // splash.
            if (!allow) return home;
            relaunch = Device.next();
        }
        // After the permission is accepted, the first instance must finish and hand over an intent
        // flagged as a restart, not ask again.
        assertTrue(home.isFinishing());
        assertTrue(relaunch.getBooleanExtra(HomeActivity.TAG_RESTART_ACTIVITY, false));
        return Device.start(relaunch);
    }

    private File video(File folder, String name) throws IOException {
        // Writes the file, then registers it as holding a video track, so scans keep it.
        return holdsVideo(file(folder, name));
    }

    /** What the device's media framework reads in the file: a video track. */
    private File holdsVideo(File file) {
        // Metadata is keyed by the data source built from the file Uri, so an entry matches only
        // when the retriever is opened with that same Uri. The file need not exist yet: the save
        // test registers the copy's path before the copy is written.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        return file;
    }

    private static File file(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Using the name as the contents gives each file distinct bytes, so the save test can
            // check that the copy holds exactly "clip.mp4".
            out.write(name.getBytes());
        }
        return file;
    }

    private static RecyclerView savedGrid(Activity home) {
        return home.findViewById(R.id.recycler_video_list_downloaded);
    }

    private static void openSavedList(Activity home) {
        // The download action sits in the menu that the floating button opens, so the button is
        // clicked first.
        home.findViewById(R.id.action_menu).performClick();
        home.findViewById(R.id.action_download).performClick();
        // Idling lets the fragment transaction and the list load finish before anything is
        // asserted.
        Device.idle();
    }

    /** Opens the viewer the way a tap on a thumbnail of the watched list does. */
    private ViewVideoActivity view(HomeActivity home, File file) {
        VideoListAdapter adapter = new VideoListAdapter(new ArrayList<>(Collections.singletonList(file)), home);
        // The holder is never attached, so any FrameLayout serves as parent. The view type is 0.
        VideoListAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(home), 0);
        adapter.bindViewHolder(holder, 0);
        // The click starts the viewer with home as the context. Device.next then yields that
        // intent.
        holder.itemView.performClick();
        return Device.start(Device.next());
    }

    @Test
    public void allowedStorageOpensWatchedListAfterOneRelaunch() {
        HomeActivity home = launch(true);
        Device.idle();

        // No further intent follows the single relaunch, so the permission flow does not loop.
        assertNull("one relaunch only", Device.next());
        assertEquals(View.GONE, home.findViewById(R.id.splash_view).getVisibility());
        assertTrue(home.mLastOpenedFragment instanceof WatchedVideosFragment);
        assertTrue(home.mLastOpenedFragment.isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.watched_videos_empty).getVisibility());
        // When the other app is not installed on the test device, the home screen shows an alert
        // about it at start.
        AlertDialog notInstalled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notInstalled.isShowing());
        assertEquals("Seems you don't have installed Biugo app",
                ((TextView) notInstalled.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void deniedStorageOnlyShowsToast() {
        HomeActivity home = launch(false);

        // Denial leaves only a toast, with no relaunch and no fragment.
        assertEquals("Please Allow Permission to able use app", ShadowToast.getTextOfLatestToast());
        assertNull(Device.next());
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.splash_view).getVisibility());
        assertNull(home.mLastOpenedFragment);
    }

    /**
     * A folder as the scans meet it: videos with and without an extension, one a level down, one
     * two levels down, and a file that holds no video.
     */
    private void fill(File folder) throws IOException {
        video(folder, "clip.mp4");
        video(folder, "noext");
        // No video metadata is registered for this file, so scans must drop it by its content, not
        // by its extension.
        file(folder, "song.mp3");
        video(new File(folder, "sub"), "inner");
        // Two levels down, so both scans must skip it.
        video(new File(folder, "sub/deeper"), "hidden.mp4");
    }

    @Test
    public void watchedScanKeepsVideosOneLevelDeepAndNamesThemMp4() throws IOException {
        File folder = new File(EXTERNAL, "yy_video");
        fill(folder);

        // Expected: the two top-level videos and the one a level down, with the extensionless
        // video renamed to end in .mp4. Comparing sets ignores the order.
        assertEquals(new HashSet<>(Arrays.asList(new File(folder, "clip.mp4"), new File(folder, "noext.mp4"),
                new File(folder, "sub/inner.mp4"))), new HashSet<>(WatchedVideosFragment.getListFiles(folder, app)));
        // The rename moves the file, so the old name is gone.
        assertFalse(new File(folder, "noext").exists());
        // Every retriever the scan opened was released.
        assertTrue(HeldRetrievers.HELD.isEmpty());
    }

    @Test
    public void savedListShowsVideosOneLevelDeep() throws IOException {
        fill(saved);
        HomeActivity home = launch(true);

        openSavedList(home);

        assertTrue(home.mLastOpenedFragment instanceof DownloadedVideosFragment);
        assertEquals(View.VISIBLE, savedGrid(home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.downloaded_videos_empty).getVisibility());
        // Three entries, the same result as the watched scan of an identical folder: clip.mp4,
        // noext.mp4 and sub/inner.mp4.
        assertEquals(3, savedGrid(home).getAdapter().getItemCount());
        assertTrue(new File(saved, "noext.mp4").exists());
        assertTrue(new File(saved, "sub/inner.mp4").exists());
        assertFalse(new File(saved, "noext").exists());
        // The menu button is hidden while the saved list is shown.
        assertEquals(View.GONE, home.findViewById(R.id.action_menu).getVisibility());
        assertTrue(HeldRetrievers.HELD.isEmpty());
    }

    @Test
    public void backFromEmptySavedListReturnsToWatchedListThenExits() {
        HomeActivity home = launch(true);
        openSavedList(home);
        // With nothing saved, the grid hides and the empty notice shows.
        assertEquals(View.GONE, savedGrid(home).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.downloaded_videos_empty).getVisibility());

        // The first back returns to the watched list and brings the menu button back. The second
        // back finishes the activity.
        home.onBackPressed();
        Device.idle();
        assertTrue(home.mLastOpenedFragment instanceof WatchedVideosFragment);
        assertTrue(home.mLastOpenedFragment.isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_menu).getVisibility());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAfterRotationAndReopeningSavedListShowsWatchedList() {
        // Reuses the relaunched intent, with its restart flag, for an activity that the controller
        // can recreate as on rotation.
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, launch(true).getIntent()).setup();
        openSavedList(controller.get());
        // Recreation restores the open saved list. Opening it again on the new instance is the
        // case where back must still reach the watched list.
        HomeActivity home = controller.recreate().get();
        Device.idle();
        openSavedList(home);

        home.onBackPressed();
        Device.idle();
        FragmentManager fragments = home.getSupportFragmentManager();
        // After back, only the watched list may be visible. The saved list must be hidden, not
        // left on top.
        assertTrue(fragments.findFragmentByTag("WatchedVideosFragment").isVisible());
        assertFalse(fragments.findFragmentByTag("DownloadedVideosFragment").isVisible());
    }

    @Test
    public void menuTogglesSharesAppAndExits() {
        HomeActivity home = launch(true);
        View menu = home.findViewById(R.id.layout_menu);
        View fab = home.findViewById(R.id.action_menu);

        fab.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        fab.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        fab.performClick();
        // Clicking the open menu's own layout closes it, like a second click on the button.
        menu.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        home.findViewById(R.id.action_share).performClick();
        // Sharing starts a chooser that wraps a plain-text send whose text links to this package's
        // store page.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.video.master.share"));

        home.findViewById(R.id.action_exit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void saveCopiesVideoAndHomeRefreshesSavedList() throws IOException {
        // The source lies outside the saved folder, so saving must copy it in.
        File watched = video(new File(EXTERNAL, "watched"), "clip.mp4");
        HomeActivity home = launch(true);
        openSavedList(home);
        assertEquals(0, savedGrid(home).getAdapter().getItemCount());
        ViewVideoActivity viewer = view(home, watched);
        // Marks the copy's destination as a video before it exists, so the refreshed saved list
        // counts it once it is written.
        holdsVideo(new File(saved, "clip.mp4"));

        assertEquals(View.VISIBLE, viewer.findViewById(R.id.action_save).getVisibility());
        viewer.findViewById(R.id.action_save).performClick();
        viewer.onBackPressed();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("clip.mp4"), Files.readAllLines(new File(saved, "clip.mp4").toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Opening the viewer counted one view in the preferences.
        assertEquals(1, viewer.mPreferencesManager.getVideoViewCount());

        // Robolectric does not pass results between activities by itself. The viewer's result is
        // therefore fed to home under the intent home started for result, and home then reloads
        // the saved list.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(View.VISIBLE, savedGrid(home).getVisibility());
        assertEquals(1, savedGrid(home).getAdapter().getItemCount());
    }

    @Test
    public void saveOfVanishedVideoSaysNotSaved() throws IOException {
        File watched = video(new File(EXTERNAL, "watched"), "clip.mp4");
        ViewVideoActivity viewer = view(launch(true), watched);
        // The source is removed after the viewer opened, so the copy fails.
        watched.delete();

        viewer.findViewById(R.id.action_save).performClick();
        viewer.onBackPressed();
        assertEquals("Not saved", ShadowToast.getTextOfLatestToast());
        // With nothing saved, back reports RESULT_BACK_PRESSED instead of RESULT_OK.
        assertEquals(HomeActivity.RESULT_BACK_PRESSED, shadowOf(viewer).getResultCode());
    }

    @Test
    public void savedVideoPlaysSharesScannedUriAndBackReturns44() throws IOException {
        video(saved, "clip.mp4");
        HomeActivity home = launch(true);
        openSavedList(home);
        RecyclerView grid = savedGrid(home);
        // The grid has no children until it is measured and laid out. A 1000-pixel square leaves
        // room for the first cell.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        ViewVideoActivity viewer = Device.start(Device.next());
        // The save action is hidden for a video that already lives in the saved folder.
        assertEquals(View.GONE, viewer.findViewById(R.id.action_save).getVisibility());
        ShadowVideoView player = shadowOf((VideoView) viewer.findViewById(R.id.videoview_activity_viewvideo));
        // The player receives the plain absolute path, not a file Uri.
        assertEquals(new File(saved, "clip.mp4").getAbsolutePath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        viewer.findViewById(R.id.action_share).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("video/*", shared.getType());
        // The stream extra is the Uri from the shadow scanner, so the file is shared through the
        // media store entry.
        assertEquals(AnsweringMediaScanner.SCANNED, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.onBackPressed();
        assertEquals(HomeActivity.RESULT_BACK_PRESSED, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteAsksFirstAndYesDeletes() throws IOException {
        File video = video(saved, "clip.mp4");
        HomeActivity home = launch(true);
        ViewVideoActivity viewer = view(home, video);

        viewer.findViewById(R.id.action_Remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(video.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.action_Remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void rateUsFromSettingsOpensWebAddressWithoutStoreApp() {
        HomeActivity home = launch(true);
        Device.idle();
        String web = "https://play.google.com/store/apps/details?id=com.video.master.share";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only a browser entry resolves the web address, so the device has no store app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, starting an intent that nothing resolves throws. The rate action can
        // therefore only succeed through the web address.
        shadowOf(app).checkActivities(true);

        home.findViewById(R.id.action_activity_home_settings).performClick();
        Device.idle();
        // The settings popup is not among the activity's views. The window manager's list of root
        // views is read by reflection, and the newest one is taken as the popup.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ViewGroup popup = (ViewGroup) windows.get(windows.size() - 1);
        // The popup root holds a container whose first child is the menu list.
        ListView items = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0);
        assertEquals("Rate us", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The rate dialog is a framework AlertDialog, unlike the appcompat dialog of the start-up
        // notice.
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.action_dialog_rate_app_rate).performClick();

        assertFalse(rate.isShowing());
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogFromSecondRunUntilCancel() {
        // One earlier run of the app; this start is the second.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("app_run_count", 1).commit();
        launch(true);
        Device.idle();
        // A run count of one before this start makes the rate dialog appear.
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.action_dialog_rate_cancel).performClick();
        assertFalse(rate.isShowing());

        // A later start. The permission is already granted, so launch goes straight to the
        // relaunch.
        launch(true);
        Device.idle();
        // After a cancel, no framework alert appears again. The latest dialog may still be the
        // appcompat notice, hence the type check.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }
}
