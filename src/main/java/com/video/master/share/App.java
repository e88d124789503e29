/*
 * At startup this Application registers a notification channel, initializes Fresco, stores itself
 * as a static singleton and starts one asynchronous YouTube extraction for each URL in a fixed
 * list. Each extraction callback picks a stream URL and a thumbnail by fallback order, formats the
 * duration and appends a VideoModel to listBG. It then posts that same list through
 * downloadedBGList, so observers see the list grow by one item per successful callback, in the
 * order the callbacks arrive.
 */
package com.video.master.share;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends Application {
    public static final String CHANNEL_ID = "serviceChanel";
    public static final String NOTIFICATION_NAME = "notification_name";
    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static App instance;
    /**
     * Shared by every extraction callback and never cleared here, so it only grows.
     */
    private List<VideoModel> listBG = new ArrayList<>();

    /**
     * Every post hands over the listBG reference itself, not a copy made here.
     */
    private MutableLiveData<List<VideoModel>> downloadedBGList = new MutableLiveData<>();

    private List<String> BGVideos = Arrays.asList("https://www.youtube.com/watch?v=XDfnXefCNS4",
            "https://www.youtube.com/watch?v=r0EIokGKqh8",
            "https://www.youtube.com/watch?v=DBn0l_IyiXA",
            "https://www.youtube.com/watch?v=cScPixwZh6Q",
            "https://www.youtube.com/watch?v=wFHC6jI_M-c",
            "https://www.youtube.com/watch?v=c68AYZTKpH8",
            "https://www.youtube.com/watch?v=wLIYcGUMFlE",
            "https://www.youtube.com/watch?v=dLqGhUl6WKQ",
            "https://www.youtube.com/watch?v=LVlTP-u9cMQ",
            "https://www.youtube.com/watch?v=9jLyRROM6Vg",
            "https://www.youtube.com/watch?v=QquklZsuF8g",
            "https://www.youtube.com/watch?v=fjOXYYW_ahs",
            "https://www.youtube.com/watch?v=83kHPtt2fdQ",
            "https://www.youtube.com/watch?v=rw4rA896cJM",
            "https://www.youtube.com/watch?v=TiCjq4KY23k",
            "https://www.youtube.com/watch?v=0stmIl_9cU4",
            "https://www.youtube.com/watch?v=1Nw_zncCh8k",
            "https://www.youtube.com/watch?v=m0ehDDUbxUE",
            "https://www.youtube.com/watch?v=theE-E1-SxY",
            "https://www.youtube.com/watch?v=GQnFracvtc4"
    );

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is registered first, so it exists under CHANNEL_ID before anything else in
        // the app starts.
        createNotificationChannel();
        Fresco.initialize(this);
        instance = this;
        // Only starts the extractions; results arrive later through onExtractionComplete.
        initList();
    }

    public static App getInstance() {
        return instance;
    }

    private void initList() {
        // Starts all twenty extractions back to back without waiting for any of them.
        for (int i = 0; i < BGVideos.size(); i++) {
            extractYoutubeUrl(BGVideos.get(i), downloadedBGList, listBG);
        }
    }


    private void extractYoutubeUrl(final String youtubeUrl, final MutableLiveData<List<VideoModel>> downloadedList, final List<VideoModel> list) {
        @SuppressLint("StaticFieldLeak") YouTubeExtractor mExtractor = new YouTubeExtractor(this) {
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // A null result adds and posts nothing, so that video is simply missing from the
                // list.
                if (ytFiles != null) {

                    String downloadUrl = null;
                    String image = null;
                    // The first non-null URL wins, trying keys 17 through 22 in order and then 16.
                    // For example, if only 19 and 16 are present, 19's URL is used. If none match,
                    // downloadUrl stays null and the model is still added.
                    if (ytFiles.get(17) != null) if (ytFiles.get(17).getUrl() != null)
                        downloadUrl = ytFiles.get(17).getUrl();

                    if (downloadUrl == null)
                        if (ytFiles.get(18) != null)
                            if (ytFiles.get(18).getUrl() != null)
                                downloadUrl = ytFiles.get(18).getUrl();

                    if (downloadUrl == null)
                        if (ytFiles.get(19) != null)
                            if (ytFiles.get(19).getUrl() != null)
                                downloadUrl = ytFiles.get(19).getUrl();

                    if (downloadUrl == null)
                        if (ytFiles.get(20) != null)
                            if (ytFiles.get(20).getUrl() != null)
                                downloadUrl = ytFiles.get(20).getUrl();

                    if (downloadUrl == null)
                        if (ytFiles.get(21) != null)
                            if (ytFiles.get(21).getUrl() != null)
                                downloadUrl = ytFiles.get(21).getUrl();

                    if (downloadUrl == null)
                        if (ytFiles.get(22) != null)
                            if (ytFiles.get(22).getUrl() != null)
                                downloadUrl = ytFiles.get(22).getUrl();

                    if (downloadUrl == null)
                        if (ytFiles.get(16) != null)
                            if (ytFiles.get(16).getUrl() != null)
                                downloadUrl = ytFiles.get(16).getUrl();

                    // Thumbnail fallback order is hq, max-res, mq, sd, then thumb; image can still
                    // end up null.
                    if (videoMeta.getHqImageUrl() != null) image = videoMeta.getHqImageUrl();

                    if (image == null)
                        if (videoMeta.getMaxResImageUrl() != null)
                            image = videoMeta.getMaxResImageUrl();

                    if (image == null)
                        if (videoMeta.getMqImageUrl() != null)
                            image = videoMeta.getMqImageUrl();

                    if (image == null)
                        if (videoMeta.getSdImageUrl() != null)
                            image = videoMeta.getSdImageUrl();

                    if (image == null)
                        if (videoMeta.getThumbUrl() != null)
                            image = videoMeta.getThumbUrl();


                    String title = videoMeta.getTitle();
                    // timeConversion treats this value as seconds.
                    long duration = videoMeta.getVideoLength();

                    list.add(new VideoModel(title, image, downloadUrl, timeConversion(duration), false));
                    // postValue delivers on the main thread and may merge rapid posts. Because
                    // each post carries the same list, the observer still sees every item added so
                    // far.
                    downloadedList.postValue(list);
                }
            }
        };
        mExtractor.extract(youtubeUrl, true, true);
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from Android O on; older versions skip registration
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }


    /**
     * Splits a count of seconds into zero-padded parts joined by " : ", dropping the hour part
     * when it is zero. For example, 3725 gives hour 1, min 125/60 = 2 and sec 5, so "01 : 02 :
     * 05"; 125 gives "02 : 05"; 0 gives "00 : 00". The "00" pattern only sets a minimum, so 100
     * hours prints "100".
     */
    private String timeConversion(long value) {
        String sDuration;
        NumberFormat f = new DecimalFormat("00");
        long hour = (value / 3600);
        long min = (value % 3600) / 60;
        long sec = value % 60;
        if (hour > 0) {
            sDuration = (f.format(hour)) + " : " + (f.format(min)) + " : " + (f.format(sec));
        } else {
            sDuration = (f.format(min)) + " : " + (f.format(sec));
        }
        return sDuration;
    }

    /**
     * Observers receive the live listBG contents as extractions complete.
     */
    public MutableLiveData<List<VideoModel>> getDownloadedBGList() {
        return downloadedBGList;
    }
}
