/*
 * Small working replacement for the YouTube extractor library, which is not served here, for a
 * video site that can't be reached. It reads each video's page data from the site's stand-in, at
 * the base URL that the system property youtubeExtractor.baseUrl gives: <base><video id>.properties
 * with title, lengthSeconds, thumbnail.hq/.maxres/.mq/.sd/.default and one itag.<n> per format,
 * whose value is the stream URL. Relative URLs are resolved against the page data's own address.
 * The DASH and WebM flags have nothing to choose between here.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {

    public static final String BASE_URL_PROPERTY = "youtubeExtractor.baseUrl";
    private static final Pattern VIDEO_ID = Pattern.compile("[?&]v=([\\w-]+)");
    private static final String ITAG = "itag.";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "YouTubeExtractor");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
    }

    /**
     * Reads the video off the main thread, then reports it there; both arguments are null when
     * the video can't be read.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        WORKER.execute(() -> {
            SparseArray<YtFile> ytFiles = null;
            VideoMeta videoMeta = null;
            try {
                URL page = pageUrl(youtubeLink);
                Properties data = new Properties();
                try (InputStream in = page.openStream()) {
                    data.load(in);
                }
                ytFiles = new SparseArray<>();
                for (String key : data.stringPropertyNames()) {
                    if (key.startsWith(ITAG)) {
                        int itag = Integer.parseInt(key.substring(ITAG.length()));
                        ytFiles.put(itag, new YtFile(resolve(page, data.getProperty(key))));
                    }
                }
                videoMeta = new VideoMeta(data.getProperty("title"),
                        Long.parseLong(data.getProperty("lengthSeconds", "0")),
                        resolve(page, data.getProperty("thumbnail.hq")),
                        resolve(page, data.getProperty("thumbnail.maxres")),
                        resolve(page, data.getProperty("thumbnail.mq")),
                        resolve(page, data.getProperty("thumbnail.sd")),
                        resolve(page, data.getProperty("thumbnail.default")));
            } catch (IOException | RuntimeException e) {
                ytFiles = null;
                videoMeta = null;
            }
            final SparseArray<YtFile> files = ytFiles;
            final VideoMeta meta = videoMeta;
            mainHandler.post(() -> onExtractionComplete(files, meta));
        });
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    private static URL pageUrl(String youtubeLink) throws IOException {
        String base = System.getProperty(BASE_URL_PROPERTY);
        Matcher id = VIDEO_ID.matcher(youtubeLink);
        if (base == null || !id.find()) throw new IOException("no page data for " + youtubeLink);
        return new URL(new URL(base), id.group(1) + ".properties");
    }

    private static String resolve(URL page, String url) throws IOException {
        return url == null ? null : new URL(page, url).toString();
    }
}
