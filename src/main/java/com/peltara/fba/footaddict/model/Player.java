/*
 * Holds a news source's id, id name, display name, url, logo and language as plain strings.
 * Several getters read the same field: getId and getPlayerId both read id, getName and getLabel
 * both read name, and getLogo, getLogoUrl and getImageUrl all read logo.
 */
package com.peltara.fba.footaddict.model;

import java.io.Serializable;

/**
 * A news source.
 */
public class Player implements Serializable {
    private String id;
    private String idName;
    private String name;
    private String url;
    private String logo;
    private String langue;

    public String getId() {
        return id;
    }

    public String getPlayerId() {
        return id;
    }

    public void setPlayerId(String id) {
        // The only setter for id; both getId and getPlayerId read the value back.
        this.id = id;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoUrl() {
        return logo;
    }

    public String getImageUrl() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    /**
     * never sent by the server
     */
    public String getTwitter() {
        // Returns null whatever the other fields hold, because no field backs it.
        return null;
    }
}
