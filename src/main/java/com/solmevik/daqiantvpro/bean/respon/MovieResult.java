/*
 * Models the service's film answer as a tree. A MovieBean holds its episodes, seasons and titbits,
 * and each EpisodeBean holds its clarities (VideoBean), subtitles and audio tracks. Each Track
 * holds a subtitle list of its own. Once the objects are filled from JSON, the only setters change
 * the selected and default flags, an episode's subtitle list and a clarity's description, so those
 * are the state callers change in place. VideoBean alone can cross a Bundle, through its Parcel
 * constructor and writeToParcel, which must keep the same field order.
 */
package com.solmevik.daqiantvpro.bean.respon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A film as the video service describes it, with its episodes, their clarities, audio tracks and
 * subtitles, its seasons and its extras (titbits). Plain beans for Gson, which sets their fields.
 */
public class MovieResult {

    /** A film or series. */
    public static class MovieBean {
        /**
         * Every field here except the two primitive booleans stays null when the service omits it.
         * Unboxing a getter such as getId() or getMovieType() into a primitive can therefore throw
         * NullPointerException.
         */
        private Long id;
        private String title;
        private List<EpisodeBean> episodes;
        private Integer movieType;
        private String countryIds;
        private String tagIds;
        private List<TitbitBean> titbits;
        /**
         * Primitive, so it reads false rather than null when the answer has no value for it;
         * isNewPHone below behaves the same way.
         */
        private boolean isFilmWoolUser;
        private boolean isNewPHone;
        private Integer previewTime;
        private String coverHorizontalImage;
        private String coverVerticalImage;
        private String resolutionLabel;
        private String audioLabel;
        private List<String> languages;
        private Integer memberLevel;
        private Long standardExpireTime;
        private Long currentStandardExpireTime;
        private Integer currentCountdownHour;
        private Long serverTime;
        private String description;
        private List<SeasonBean> seasons;
        private Integer lastEpisodeCount;
        private Integer countdownHour;

        public String getDescription() {
            return description;
        }

        public List<SeasonBean> getSeasons() {
            return seasons;
        }

        public Integer getLastEpisodeCount() {
            return lastEpisodeCount;
        }

        public Integer getCountdownHour() {
            return countdownHour;
        }

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<EpisodeBean> getEpisodes() {
            return episodes;
        }

        public Integer getMovieType() {
            return movieType;
        }

        public String getCountryIds() {
            return countryIds;
        }

        public String getTagIds() {
            return tagIds;
        }

        public List<TitbitBean> getTitbits() {
            return titbits;
        }

        public boolean isFilmWoolUser() {
            return isFilmWoolUser;
        }

        public boolean isNewPHone() {
            return isNewPHone;
        }

        public Integer getPreviewTime() {
            return previewTime;
        }

        public String getCoverHorizontalImage() {
            return coverHorizontalImage;
        }

        public String getCoverVerticalImage() {
            return coverVerticalImage;
        }

        public String getResolutionLabel() {
            return resolutionLabel;
        }

        public String getAudioLabel() {
            return audioLabel;
        }

        public List<String> getLanguages() {
            return languages;
        }

        public Integer getMemberLevel() {
            return memberLevel;
        }

        public Long getStandardExpireTime() {
            return standardExpireTime;
        }

        public Long getCurrentStandardExpireTime() {
            return currentStandardExpireTime;
        }

        public Integer getCurrentCountdownHour() {
            return currentCountdownHour;
        }

        public Long getServerTime() {
            return serverTime;
        }
    }

    /** One episode (a film has one): its clarities, audio tracks and subtitles. */
    public static class EpisodeBean {
        /**
         * As in MovieBean, the Integer and Long fields may be null, so check getDuration() or
         * getNumber() before doing arithmetic with them.
         */
        private Long id;
        private Integer number;
        private String title;
        private List<VideoBean> videos;
        private List<Subtitle> subtitles;
        private List<Track> tracks;
        private Integer episodeOpeningTime;
        private Integer playResolution;
        private Integer mobileTrafficPlayResolution;
        private Integer duration;
        private Boolean selected;

        public Long getId() {
            return id;
        }

        public Integer getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public List<VideoBean> getVideos() {
            return videos;
        }

        public List<Subtitle> getSubtitles() {
            return subtitles;
        }

        /**
         * Replaces the whole list. A TracksTree copies the elements into its own list when it is
         * built, so one built earlier does not see a list set afterwards.
         */
        public void setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles;
        }

        public List<Track> getTracks() {
            return tracks;
        }

        public Integer getEpisodeOpeningTime() {
            return episodeOpeningTime;
        }

        public Integer getPlayResolution() {
            return playResolution;
        }

        public Integer getMobileTrafficPlayResolution() {
            return mobileTrafficPlayResolution;
        }

        public Integer getDuration() {
            return duration;
        }

        /**
         * May return null. Test it with Boolean.TRUE.equals, as TracksTree does for tracks and
         * subtitles, because unboxing null throws.
         */
        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /** One clarity of an episode; goes into Bundles as a Parcelable. */
    public static class VideoBean implements Parcelable {
        /**
         * These are wrapper fields, so each may be null; the Parcel code below keeps those nulls.
         */
        private Integer resolution;
        private String resolutionDescription;
        private Boolean selected;
        private Boolean premiumProPermission;
        private Long size;
        /** A live channel's stream of this clarity, and when its address expires (ms since 1970). */
        private String videoUrl;
        private Long expireTime;

        public Integer getResolution() {
            return resolution;
        }

        public String getResolutionDescription() {
            return resolutionDescription;
        }

        /**
         * Changes the label in place; a copy already written to a Parcel keeps the old value.
         */
        public void setResolutionDescription(String resolutionDescription) {
            this.resolutionDescription = resolutionDescription;
        }

        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public Boolean getPremiumProPermission() {
            return premiumProPermission;
        }

        public Long getSize() {
            return size;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public Long getExpireTime() {
            return expireTime;
        }

        /**
         * Kept because the class also has a Parcel constructor. It lets the bean be made without a
         * Parcel, for example by Gson, which calls a no-argument constructor when one exists.
         */
        public VideoBean() {
        }

        /**
         * Reads the seven fields in exactly the order writeToParcel writes them. readValue keeps
         * nulls for the wrapper fields, and readString does the same for the strings. Swapping two
         * reads would give a field the wrong value or fail with ClassCastException at the cast.
         */
        protected VideoBean(Parcel in) {
            resolution = (Integer) in.readValue(Integer.class.getClassLoader());
            resolutionDescription = in.readString();
            selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
            premiumProPermission = (Boolean) in.readValue(Boolean.class.getClassLoader());
            size = (Long) in.readValue(Long.class.getClassLoader());
            videoUrl = in.readString();
            expireTime = (Long) in.readValue(Long.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags each value with its type, so a null Integer, Boolean or Long
            // survives the round trip. Keep this order in step with VideoBean(Parcel).
            dest.writeValue(resolution);
            dest.writeString(resolutionDescription);
            dest.writeValue(selected);
            dest.writeValue(premiumProPermission);
            dest.writeValue(size);
            dest.writeString(videoUrl);
            dest.writeValue(expireTime);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this public static field named CREATOR to rebuild VideoBean objects and
         * arrays from a Parcel.
         */
        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean[] newArray(int size) {
                // Returns an array of nulls of the given size for the framework to fill.
                return new VideoBean[size];
            }
        };
    }

    /** A subtitle of an episode or an audio track. */
    public static class Subtitle {
        /**
         * Unlike Track, a Subtitle has no id of its own. TracksTree uses languageId for the
         * TrackBean id, with null becoming -1.
         */
        private Long languageId;
        private String abbreviate;
        /**
         * TracksTree labels a subtitle with title and passes url as the fifth TrackBean argument;
         * abbreviate is not used there.
         */
        private String title;
        private String url;
        private Boolean isDefault;
        private Boolean selected;

        public Long getLanguageId() {
            return languageId;
        }

        public String getAbbreviate() {
            return abbreviate;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Returns a Boolean that may be null despite the is- name; TracksTree treats null as not
         * default.
         */
        public Boolean isDefault() {
            return isDefault;
        }

        public void setDefault(Boolean isDefault) {
            this.isDefault = isDefault;
        }

        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /** An audio track of an episode. */
    public static class Track {
        /**
         * TracksTree builds a track's TrackBean id from languageId, not from this id.
         */
        private Long id;
        private Long languageId;
        private String abbreviate;
        private Boolean existIndividualVideo;
        /**
         * The track's own subtitle list, separate from the episode's. TracksTree passes it on
         * unchanged with the track's TrackBean, null included.
         */
        private List<Subtitle> subtitles;
        private Boolean isDefault;
        private Boolean selected;

        public Long getId() {
            return id;
        }

        public Long getLanguageId() {
            return languageId;
        }

        public String getAbbreviate() {
            return abbreviate;
        }

        public Boolean getExistIndividualVideo() {
            return existIndividualVideo;
        }

        public List<Subtitle> getSubtitles() {
            return subtitles;
        }

        public Boolean isDefault() {
            return isDefault;
        }

        public void setDefault(Boolean isDefault) {
            this.isDefault = isDefault;
        }

        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /** An extra (trailer, clip) of a film. */
    public static class TitbitBean {
        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /** A season of a series, by number. */
    public static class SeasonBean {
        /**
         * Both id and number are Longs and may be null; number is a Long here although
         * EpisodeBean's number is an Integer.
         */
        private Long id;
        private Long number;
        private String description;

        public Long getId() {
            return id;
        }

        public Long getNumber() {
            return number;
        }

        public String getDescription() {
            return description;
        }
    }
}
