/*
 * Part of the replacement for the YouTube extractor library (see YouTubeExtractor): one format of
 * a video, with its stream URL.
 */
package at.huber.youtubeExtractor;

public class YtFile {

    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
