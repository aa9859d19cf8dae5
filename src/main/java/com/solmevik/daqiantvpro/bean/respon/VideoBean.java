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

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Boolean getInBlacklist() {
        return inBlacklist;
    }

    public void setInBlacklist(Boolean inBlacklist) {
        this.inBlacklist = inBlacklist;
    }

    public Boolean getPermissionDenied() {
        return permissionDenied;
    }

    public void setPermissionDenied(Boolean permissionDenied) {
        this.permissionDenied = permissionDenied;
    }

    public Boolean isPreview() {
        return isPreview;
    }

    public void setPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean isExpire) {
        this.isExpire = isExpire;
    }

    public List<MovieResult.Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<MovieResult.Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public List<MovieResult.VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<MovieResult.VideoBean> videos) {
        this.videos = videos;
    }
}
