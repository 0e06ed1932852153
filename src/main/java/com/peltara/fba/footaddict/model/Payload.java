package com.peltara.fba.footaddict.model;

/**
 * A server reply: the body (key) and what was parsed from it (value).
 */
public class Payload {
    public String key;
    public Object value;
}
