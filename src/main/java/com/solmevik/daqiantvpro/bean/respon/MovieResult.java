package com.solmevik.daqiantvpro.bean.respon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A film as the video service describes it, with its episodes, their clarities, audio tracks and
 * subtitles, its seasons and its extras (titbits). Plain beans for Gson; the accessors give callers
 * both the property and the getter forms.
 */
public class MovieResult {

    /** A film or series. */
    public static class MovieBean {
        private Long id;
        private String title;
        private List<EpisodeBean> episodes;
        private Integer movieType;
        private String countryIds;
        private String tagIds;
        private List<TitbitBean> titbits;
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

        public void setId(Long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<EpisodeBean> getEpisodes() {
            return episodes;
        }

        public void setEpisodes(List<EpisodeBean> episodes) {
            this.episodes = episodes;
        }

        public Integer getMovieType() {
            return movieType;
        }

        public void setMovieType(Integer movieType) {
            this.movieType = movieType;
        }

        public String getCountryIds() {
            return countryIds;
        }

        public void setCountryIds(String countryIds) {
            this.countryIds = countryIds;
        }

        public String getTagIds() {
            return tagIds;
        }

        public void setTagIds(String tagIds) {
            this.tagIds = tagIds;
        }

        public List<TitbitBean> getTitbits() {
            return titbits;
        }

        public void setTitbits(List<TitbitBean> titbits) {
            this.titbits = titbits;
        }

        public boolean isFilmWoolUser() {
            return isFilmWoolUser;
        }

        public void setFilmWoolUser(boolean isFilmWoolUser) {
            this.isFilmWoolUser = isFilmWoolUser;
        }

        public boolean isNewPHone() {
            return isNewPHone;
        }

        public void setNewPHone(boolean isNewPHone) {
            this.isNewPHone = isNewPHone;
        }

        public Integer getPreviewTime() {
            return previewTime;
        }

        public void setPreviewTime(Integer previewTime) {
            this.previewTime = previewTime;
        }

        public String getCoverHorizontalImage() {
            return coverHorizontalImage;
        }

        public void setCoverHorizontalImage(String coverHorizontalImage) {
            this.coverHorizontalImage = coverHorizontalImage;
        }

        public String getCoverVerticalImage() {
            return coverVerticalImage;
        }

        public void setCoverVerticalImage(String coverVerticalImage) {
            this.coverVerticalImage = coverVerticalImage;
        }

        public String getResolutionLabel() {
            return resolutionLabel;
        }

        public void setResolutionLabel(String resolutionLabel) {
            this.resolutionLabel = resolutionLabel;
        }

        public String getAudioLabel() {
            return audioLabel;
        }

        public void setAudioLabel(String audioLabel) {
            this.audioLabel = audioLabel;
        }

        public List<String> getLanguages() {
            return languages;
        }

        public void setLanguages(List<String> languages) {
            this.languages = languages;
        }

        public Integer getMemberLevel() {
            return memberLevel;
        }

        public void setMemberLevel(Integer memberLevel) {
            this.memberLevel = memberLevel;
        }

        public Long getStandardExpireTime() {
            return standardExpireTime;
        }

        public void setStandardExpireTime(Long standardExpireTime) {
            this.standardExpireTime = standardExpireTime;
        }

        public Long getCurrentStandardExpireTime() {
            return currentStandardExpireTime;
        }

        public void setCurrentStandardExpireTime(Long currentStandardExpireTime) {
            this.currentStandardExpireTime = currentStandardExpireTime;
        }

        public Integer getCurrentCountdownHour() {
            return currentCountdownHour;
        }

        public void setCurrentCountdownHour(Integer currentCountdownHour) {
            this.currentCountdownHour = currentCountdownHour;
        }

        public Long getServerTime() {
            return serverTime;
        }

        public void setServerTime(Long serverTime) {
            this.serverTime = serverTime;
        }
    }

    /** One episode (a film has one): its clarities, audio tracks and subtitles. */
    public static class EpisodeBean {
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

        public void setId(Long id) {
            this.id = id;
        }

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<VideoBean> getVideos() {
            return videos;
        }

        public void setVideos(List<VideoBean> videos) {
            this.videos = videos;
        }

        public List<Subtitle> getSubtitles() {
            return subtitles;
        }

        public void setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles;
        }

        public List<Track> getTracks() {
            return tracks;
        }

        public void setTracks(List<Track> tracks) {
            this.tracks = tracks;
        }

        public Integer getEpisodeOpeningTime() {
            return episodeOpeningTime;
        }

        public void setEpisodeOpeningTime(Integer episodeOpeningTime) {
            this.episodeOpeningTime = episodeOpeningTime;
        }

        public Integer getPlayResolution() {
            return playResolution;
        }

        public void setPlayResolution(Integer playResolution) {
            this.playResolution = playResolution;
        }

        public Integer getMobileTrafficPlayResolution() {
            return mobileTrafficPlayResolution;
        }

        public void setMobileTrafficPlayResolution(Integer mobileTrafficPlayResolution) {
            this.mobileTrafficPlayResolution = mobileTrafficPlayResolution;
        }

        public Integer getDuration() {
            return duration;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public Boolean getSelected() {
            return selected;
        }

        public Boolean isSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /** One clarity of an episode; goes into Bundles as a Parcelable. */
    public static class VideoBean implements Parcelable {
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

        public void setResolution(Integer resolution) {
            this.resolution = resolution;
        }

        public String getResolutionDescription() {
            return resolutionDescription;
        }

        public void setResolutionDescription(String resolutionDescription) {
            this.resolutionDescription = resolutionDescription;
        }

        public Boolean getSelected() {
            return selected;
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

        public void setPremiumProPermission(Boolean premiumProPermission) {
            this.premiumProPermission = premiumProPermission;
        }

        public Long getSize() {
            return size;
        }

        public void setSize(Long size) {
            this.size = size;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public Long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(Long expireTime) {
            this.expireTime = expireTime;
        }

        public VideoBean() {
        }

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
            return 0;
        }

        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };
    }

    /** A subtitle of an episode or an audio track. */
    public static class Subtitle {
        private Long languageId;
        private String abbreviate;
        private String title;
        private String url;
        private Boolean isDefault;
        private Boolean selected;

        public Long getLanguageId() {
            return languageId;
        }

        public void setLanguageId(Long languageId) {
            this.languageId = languageId;
        }

        public String getAbbreviate() {
            return abbreviate;
        }

        public void setAbbreviate(String abbreviate) {
            this.abbreviate = abbreviate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Boolean isDefault() {
            return isDefault;
        }

        public void setDefault(Boolean isDefault) {
            this.isDefault = isDefault;
        }

        public Boolean getSelected() {
            return selected;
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
        private Long id;
        private Long languageId;
        private String abbreviate;
        private Boolean existIndividualVideo;
        private List<Subtitle> subtitles;
        private Boolean isDefault;
        private Boolean selected;

        public Long getId() {
            return id;
        }

        public Long getLanguageId() {
            return languageId;
        }

        public void setLanguageId(Long languageId) {
            this.languageId = languageId;
        }

        public String getAbbreviate() {
            return abbreviate;
        }

        public void setAbbreviate(String abbreviate) {
            this.abbreviate = abbreviate;
        }

        public Boolean getExistIndividualVideo() {
            return existIndividualVideo;
        }

        public void setExistIndividualVideo(Boolean existIndividualVideo) {
            this.existIndividualVideo = existIndividualVideo;
        }

        public List<Subtitle> getSubtitles() {
            return subtitles;
        }

        public void setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles;
        }

        public Boolean isDefault() {
            return isDefault;
        }

        public void setDefault(Boolean isDefault) {
            this.isDefault = isDefault;
        }

        public Boolean getSelected() {
            return selected;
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

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** A season of a series, by number. */
    public static class SeasonBean {
        private Long id;
        private Long number;
        private String description;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getNumber() {
            return number;
        }

        public void setNumber(Long number) {
            this.number = number;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
