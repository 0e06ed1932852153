/*
 * Holds the notification switches of one entry, built from a league or club through
 * Settings(Event), which copies its id, reminder flag and pinned flag. Every game-event switch and
 * both display switches start true, so a fresh Settings allows all of them; reminder and enabled
 * start false unless the Event sets them, and tags starts empty.
 */
package com.peltara.fba.footaddict.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Notification settings of one league or club, stored as JSON (the field names are the keys).
 * Holds the entry's id only, never the entry.
 */
public class Settings implements Serializable {
    public String matchId;
    // news notifications, and their frequency
    public boolean reminder;
    /**
     * Field initializers run in both constructors, so any instance starts at 4 here.
     */
    public int leadMinutes = 4;
    // game notifications
    public boolean enabled;
    public boolean kickoffEnabled = true;
    public boolean substitutionsEnabled = true;
    public boolean fullTimeEnabled = true;
    public boolean goalsEnabled = true;
    public boolean penaltiesEnabled = true;
    public boolean ownGoalsEnabled = true;
    public boolean cardsEnabled = true;
    public boolean halfTimeEnabled = true;
    public boolean lineupsEnabled = true;
    public boolean calendarShown = true;
    public boolean scoreShown = true;
    // ids of the sources switched off
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * Because the no-arg form is private, code outside the class can build instances only from an
     * Event, unless it uses reflection.
     */
    private Settings() {
    }

    public Settings(Event e) {
        matchId = e.getId();
        reminder = e.isReminder();
        // Game notifications follow the pinned flag, copied once at construction; later changes to
        // the Event do not flow back into this object.
        enabled = e.isPinned();
    }

    public int getLeadMinutes() {
        return leadMinutes;
    }

    public boolean isKickoffEnabled() {
        return kickoffEnabled;
    }

    public boolean isSubstitutionsEnabled() {
        return substitutionsEnabled;
    }

    public boolean isFullTimeEnabled() {
        return fullTimeEnabled;
    }

    public boolean isGoalsEnabled() {
        return goalsEnabled;
    }

    public boolean isPenaltiesEnabled() {
        return penaltiesEnabled;
    }

    public boolean isOwnGoalsEnabled() {
        return ownGoalsEnabled;
    }

    public boolean isCardsEnabled() {
        return cardsEnabled;
    }

    public boolean isHalfTimeEnabled() {
        return halfTimeEnabled;
    }

    public boolean isLineupsEnabled() {
        return lineupsEnabled;
    }

    public boolean isCalendarShown() {
        return calendarShown;
    }

    public boolean isScoreShown() {
        return scoreShown;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        // Stores the given list reference without copying, so later edits to the passed list show
        // up here too.
        this.tags = tags;
    }
}
