package com.peltara.fba.footaddict.model;

import java.io.Serializable;

/**
 * A saved article: one row of the FAVORIS table, one setter per column.
 */
public class MatchData implements Serializable {
    private String categorie;
    private String couleur;
    private String descriptionNew;
    private String enclosure;
    private String htmlText;
    private String idName;
    private String idNew;
    private String idSource;
    private String langue;
    private String logo;
    private String media;
    private String name;
    private String publishedAt;
    private String title;
    private String twitter;
    private String url;
    private String urlSource;

    /**
     * category name, the list header
     */
    public String getHomeTeam() {
        return categorie;
    }

    public void setHomeTeam(String categorie) {
        this.categorie = categorie;
    }

    public String getColor() {
        return couleur;
    }

    public void setAwayTeam(String couleur) {
        this.couleur = couleur;
    }

    public void setStartTime(String descriptionNew) {
        this.descriptionNew = descriptionNew;
    }

    public void setDate(String enclosure) {
        this.enclosure = enclosure;
    }

    /**
     * the saved page
     */
    public String getContent() {
        return htmlText;
    }

    public void setReferee(String htmlText) {
        this.htmlText = htmlText;
    }

    public void setCity(String idName) {
        this.idName = idName;
    }

    public String getId() {
        return idNew;
    }

    public void setStadium(String idNew) {
        this.idNew = idNew;
    }

    public void setStatus(String idSource) {
        this.idSource = idSource;
    }

    public void setScore(String langue) {
        this.langue = langue;
    }

    public void setRound(String logo) {
        this.logo = logo;
    }

    public void setAttendance(String media) {
        this.media = media;
    }

    public void setWeather(String name) {
        this.name = name;
    }

    public String getCompetition() {
        return publishedAt;
    }

    public void setCompetition(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setSeason(String title) {
        this.title = title;
    }

    public void setTicketUrl(String twitter) {
        this.twitter = twitter;
    }

    public String getUrl() {
        return url;
    }

    public void setNotes(String url) {
        this.url = url;
    }

    public void setSource(String urlSource) {
        this.urlSource = urlSource;
    }
}
