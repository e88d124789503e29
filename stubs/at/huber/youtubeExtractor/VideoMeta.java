/*
 * Part of the replacement for the YouTube extractor library (see YouTubeExtractor): a video's
 * title, length in seconds and thumbnail URLs as its page data gives them.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String title;
    private final long videoLength;
    private final String hqImageUrl;
    private final String maxResImageUrl;
    private final String mqImageUrl;
    private final String sdImageUrl;
    private final String thumbUrl;

    VideoMeta(String title, long videoLength, String hqImageUrl, String maxResImageUrl,
              String mqImageUrl, String sdImageUrl, String thumbUrl) {
        this.title = title;
        this.videoLength = videoLength;
        this.hqImageUrl = hqImageUrl;
        this.maxResImageUrl = maxResImageUrl;
        this.mqImageUrl = mqImageUrl;
        this.sdImageUrl = sdImageUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public String getHqImageUrl() {
        return hqImageUrl;
    }

    public String getMaxResImageUrl() {
        return maxResImageUrl;
    }

    public String getMqImageUrl() {
        return mqImageUrl;
    }

    public String getSdImageUrl() {
        return sdImageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
