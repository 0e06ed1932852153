/*
 * Base class for followed entries, holding display data, media tags, a Category, notification
 * Settings, and pinned, reminder, hidden and selected flags. getDetail returns null here, and the
 * club subclass overrides it to return its parent. Three transient lists cache articles, images
 * and news items at runtime. Serialization drops them, and each getter creates an empty list on
 * first use, so callers never get null. Identity is the runtime class plus matchId.
 */
package com.peltara.fba.footaddict.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A followed entry: a league (Team) or a club (Match). getId() and getMatchId() are the same id.
 */
public abstract class Event implements Serializable, Selectable {
    /**
     * Public, and also reached through isPinned/setPinned; Settings(Event) copies it into
     * Settings.enabled.
     */
    public boolean pinned;
    /**
     * Settings(Event) copies this into Settings.reminder.
     */
    public boolean reminder;
    private String matchId;
    private String name;
    private String color;
    private String logo;
    private String title;
    private String subtitle;
    private String note;
    private String youtubeTag;
    private String vineTag;
    private String league;
    private String attendance;
    private String referee;
    private String status;
    private int limit;
    private Category category;
    /**
     * Serialized along with the entry, because Settings is Serializable.
     */
    private Settings settings;
    private boolean hidden;
    private boolean selected;
    // runtime caches, not carried in Intents
    private transient ArrayList<Article> articles;
    private transient ArrayList<ListEntry> entries;
    private transient ArrayList<NewsItem> events;

    public String getId() {
        return matchId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * display name
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * logo url
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getYoutubeTag() {
        return youtubeTag;
    }

    public void setYoutubeTag(String youtubeTag) {
        this.youtubeTag = youtubeTag;
    }

    public String getVineTag() {
        return vineTag;
    }

    public void setVineTag(String vineTag) {
        this.vineTag = vineTag;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public void setReferee(String referee) {
        this.referee = referee;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Called through Selectable when the menu marks an entry; isSelected reads the value back.
        this.selected = selected;
    }

    /**
     * parent league of a club, null for a league
     */
    public Team getDetail() {
        // Match overrides this to return its Team; any subclass that does not override it reports
        // no parent.
        return null;
    }

    public ArrayList<Article> getArticles() {
        // Built lazily because transient fields come back null after deserialization; later calls
        // return the same list, so additions stick.
        if (articles == null) articles = new ArrayList<>();
        return articles;
    }

    public ArrayList<ListEntry> getEntries() {
        if (entries == null) entries = new ArrayList<>();
        return entries;
    }

    public ArrayList<NewsItem> getEvents() {
        if (events == null) events = new ArrayList<>();
        return events;
    }

    /**
     * same kind and same id
     */
    @Override
    public boolean equals(Object o) {
        // Uses getClass rather than instanceof, so a league and a club with the same id are
        // different entries; a null id equals only another null id of the same class.
        return o != null && o.getClass() == getClass()
                && (matchId == null ? ((Event) o).matchId == null : matchId.equals(((Event) o).matchId));
    }

    @Override
    public int hashCode() {
        // Only matchId is hashed, so entries of different classes with the same id share a hash
        // but stay unequal.
        return matchId == null ? 0 : matchId.hashCode();
    }
}
