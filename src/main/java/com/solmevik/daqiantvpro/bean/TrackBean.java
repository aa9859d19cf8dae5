package com.solmevik.daqiantvpro.bean;

import com.solmevik.daqiantvpro.bean.respon.MovieResult;

import java.util.List;

/**
 * An audio track or a subtitle as the player menu lists it. [data] is the episode's own Track or
 * Subtitle (or "" for the "off" entry); choosing a track marks that Track too.
 */
public class TrackBean {
    private final long id;
    private final String name;
    private final boolean isDefault;
    private boolean selected;
    private final String url;
    private final Object data;
    private final Boolean existIndividualVideo;
    private final List<MovieResult.Subtitle> subtitles;

    public TrackBean(long id, String name, boolean isDefault, boolean selected, String url, Object data,
                     Boolean existIndividualVideo, List<MovieResult.Subtitle> subtitles) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
        this.selected = selected;
        this.url = url;
        this.data = data;
        this.existIndividualVideo = existIndividualVideo;
        this.subtitles = subtitles;
    }

    public long getId() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (data instanceof MovieResult.Track) {
            ((MovieResult.Track) data).setSelected(selected);
        }
    }

    public Boolean getExistIndividualVideo() {
        return existIndividualVideo;
    }

    public List<MovieResult.Subtitle> getSubtitles() {
        return subtitles;
    }
}
