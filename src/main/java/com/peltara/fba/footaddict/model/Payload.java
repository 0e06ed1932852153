package com.peltara.fba.footaddict.model;

/**
 * A server reply: the body and what was parsed from it (value).
 */
public class Payload {
    public String body;
    public Object value;
}
