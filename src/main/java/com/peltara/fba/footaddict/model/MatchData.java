/*
 * Holds one saved article row, with each column a String that has its own setter; only a few
 * columns have getters. Getter names do not always follow the field: getId reads idNew, getContent
 * reads htmlText, getCategory reads categorie and getColor reads couleur. Article(MatchData) reads
 * getId, getTitle and getUrl to rebuild a partial Article that equals the live one by id.
 */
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
    public String getCategory() {
        return categorie;
    }

    public void setCategory(String categorie) {
        // Writes categorie, the field that getCategory reads.
        this.categorie = categorie;
    }

    public String getColor() {
        return couleur;
    }

    public void setColor(String couleur) {
        this.couleur = couleur;
    }

    public void setDescription(String descriptionNew) {
        this.descriptionNew = descriptionNew;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    /**
     * the saved page
     */
    public String getContent() {
        return htmlText;
    }

    /**
     * This is the value that getContent returns.
     */
    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getId() {
        // Becomes the Article id in Article(MatchData), so this value decides which article the
        // favourite counts as equal to.
        return idNew;
    }

    public void setIdNew(String idNew) {
        this.idNew = idNew;
    }

    public void setIdSource(String idSource) {
        this.idSource = idSource;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublishedAt() {
        // Kept as the raw string, with no parsing here, unlike Article.toString.
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlSource(String urlSource) {
        this.urlSource = urlSource;
    }
}
