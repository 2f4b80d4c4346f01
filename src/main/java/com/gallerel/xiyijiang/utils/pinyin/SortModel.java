/*
 * Plain holder filled through setters; nothing here derives the pinyin, initials or section letter
 * from the name, so whoever builds an instance must set them to match.
 */
package com.gallerel.xiyijiang.utils.pinyin;

import java.io.Serializable;

/**
 * A service of the price list prepared for pinyin search: its ids, name, full pinyin (zimu),
 * initials and the section letter it sorts under.
 */
public class SortModel implements Serializable {

    /**
     * Declared so that the serialized form keeps this id, rather than one computed from the
     * class's members that would change whenever a member is added or removed.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String parentId;
    private String subId;
    private String name;
    /**
     * PinyinComparator orders by this inside one section letter, with null counting as an empty
     * string.
     */
    private String zimu;
    private String initials;
    /**
     * PinyinComparator treats null here as "#", which puts the entry after all lettered sections.
     */
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
