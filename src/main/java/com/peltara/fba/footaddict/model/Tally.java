package com.peltara.fba.footaddict.model;

/**
 * Paging state: id of the entry last requested, last news page, last video page.
 */
public class Tally {
    public String label = "";
    public int count;
    public int total;
}
