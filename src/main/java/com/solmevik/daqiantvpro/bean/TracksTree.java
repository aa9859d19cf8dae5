/*
 * Converts one episode's service tracks and subtitles into TrackBean lists once, at construction;
 * the getters then hand back those same lists.
 */
package com.solmevik.daqiantvpro.bean;

import com.solmevik.daqiantvpro.bean.respon.MovieResult;

import java.util.ArrayList;
import java.util.List;

/** An episode's audio tracks and its own subtitles as TrackBeans (null when it has none). */
public class TracksTree {
    private List<TrackBean> tracks;
    private List<TrackBean> subtitles;

    public TracksTree(MovieResult.EpisodeBean episode) {
        if (episode.getTracks() != null) {
            tracks = new ArrayList<>();
            for (MovieResult.Track t : episode.getTracks()) {
                // A missing language id becomes -1, so a track whose id is null and one whose id
                // is -1 get the same TrackBean id.
                long id = t.getLanguageId() == null ? -1L : t.getLanguageId();
                // Boolean.TRUE.equals turns a null default or selected flag into false. The fifth
                // argument is an empty string for a track, where a subtitle passes its URL.
                tracks.add(new TrackBean(id, t.getAbbreviate(), Boolean.TRUE.equals(t.isDefault()),
                        Boolean.TRUE.equals(t.isSelected()), "", t, t.getExistIndividualVideo(), t.getSubtitles()));
            }
        }
        if (episode.getSubtitles() != null) {
            subtitles = new ArrayList<>();
            for (MovieResult.Subtitle s : episode.getSubtitles()) {
                long id = s.getLanguageId() == null ? -1L : s.getLanguageId();
                subtitles.add(new TrackBean(id, s.getTitle(), Boolean.TRUE.equals(s.isDefault()),
                        Boolean.TRUE.equals(s.isSelected()), s.getUrl(), s, null, null));
            }
        }
    }

    public List<TrackBean> getTracks() {
        return tracks;
    }

    public List<TrackBean> getSubtitles() {
        return subtitles;
    }
}
