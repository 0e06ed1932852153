package com.peltara.fba.footaddict.model;

import android.text.format.DateUtils;

import com.peltara.fba.footaddict.video.VideoProvider;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * news item
 */

public class NewsItem implements Serializable {
    private String videoId;
    private String publishedAt;
    private String url;
    private String title;
    private String thumbnail;
    private VideoProvider category;
    private String id;
    private ArrayList<Team> leagues = new ArrayList<>();
    private ArrayList<Match> clubs = new ArrayList<>();
    private long timestamp;

    /**
     * set id string
     *
     * @param id string
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * get video id
     *
     * @return string
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * set video id string
     *
     * @param videoId string
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * get published at
     *
     * @return string
     */
    public String getPublishedAt() {
        return publishedAt;
    }

    /**
     * set published at string
     *
     * @param publishedAt string
     */
    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    /**
     * get url
     *
     * @return string
     */
    public String getUrl() {
        return url;
    }

    /**
     * set url string
     *
     * @param url string
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * get title
     *
     * @return string
     */
    public String getTitle() {
        return title;
    }

    /**
     * set title string
     *
     * @param title string
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * get video provider category
     *
     * @return category
     */
    public VideoProvider getCategory() {
        return category;
    }

    /**
     * set category
     *
     * @param category video provider
     */
    public void setCategory(VideoProvider category) {
        this.category = category;
    }

    /**
     * get thumbnail
     *
     * @return string
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * set thumbnail
     *
     * @param thumbnail string
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * set timestamp
     *
     * @param timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * get timestamp
     *
     * @return long
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * chck equality
     *
     * @param o object
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // Two items are equal only when both urls are non-null and match ignoring case, so "ABC"
        // equals "abc", and an item with a null url equals nothing, not even itself. Null or
        // another type is never equal.
        return url != null && o instanceof NewsItem && ((NewsItem) o).getUrl() != null && url.equalsIgnoreCase(((NewsItem) o).getUrl());
    }

    @Override
    public int hashCode() {
        // Case-folded as equalsIgnoreCase compares, so equal urls hash alike.
        return url != null ? url.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : 0;
    }

    /**
     * format publishedAt date for display
     *
     * @return string
     */
    @Override
    public String toString() {
        // The pattern needs a numeric offset such as +0100 after the seconds. A string in any
        // other layout fails to parse and takes the fallback below.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String publishedAtTime = "";
        try {
            Date publishedDate = simpleFormat.parse(publishedAt);
            // The text is relative to the current clock, so the same item shows differently over
            // time. A minimum resolution of 0 lets spans under a minute show in seconds.
            publishedAtTime = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), System.currentTimeMillis(), 0).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null or unparseable publishedAt, or any other exception, gives Object's default
            // class-and-hash string instead of a time.
            publishedAtTime = super.toString();
        }
        return publishedAtTime;
    }
}
