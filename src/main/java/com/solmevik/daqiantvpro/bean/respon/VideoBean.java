package com.solmevik.daqiantvpro.bean.respon;

import java.util.List;

/**
 * What the video service answers for playing one episode: the URL (or why it may not play), and
 * the clarities and subtitles to offer. A plain bean for Gson.
 */
public class VideoBean {
    private String videoUrl;
    private String downloadUrl;
    private Boolean inBlacklist;
    private Boolean permissionDenied;
    private Boolean isPreview;
    private boolean isExpire;
    private List<MovieResult.Subtitle> subtitles;
    private List<MovieResult.VideoBean> videos;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Boolean getInBlacklist() {
        return inBlacklist;
    }

    public Boolean getPermissionDenied() {
        return permissionDenied;
    }

    public Boolean isPreview() {
        return isPreview;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public List<MovieResult.Subtitle> getSubtitles() {
        return subtitles;
    }

    public List<MovieResult.VideoBean> getVideos() {
        return videos;
    }
}
