/*
 * Holds a user's server id, names, picture, contact details, sign-in provider data and a verified
 * flag, each set on its own through a setter. The three-argument constructor fills only first
 * name, last name and picture, leaving every other String null and verified false. The no-arg
 * constructor leaves all fields at those defaults. Country, canonical e-mail and verified have
 * setters but no getters here.
 */
package com.peltara.fba.footaddict.model;

/**
 * A user. id is the server user id; provider the sign-in provider, providerId its user id.
 */
public class Profile {
    private String id;
    private String firstName;
    private String lastName;
    private String picture;
    private String username;
    private String email;
    private String gender;
    private String provider;
    private String providerId;
    private String country;
    private String emailCanonical;
    /**
     * False until setVerified is called.
     */
    private boolean verified;

    public Profile() {
    }

    public Profile(String firstName, String lastName, String picture) {
        // getId, getProvider and getProviderId all return null for a Profile built this way until
        // their setters are called.
        this.firstName = firstName;
        this.lastName = lastName;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * first name
     */
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * last name
     */
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * picture url
     */
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * user name
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * e-mail address
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * gender
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmailCanonical(String emailCanonical) {
        this.emailCanonical = emailCanonical;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
