package com.mitavik.crimeapp;

/**
 * One row of the category list; selected follows the row's checkbox.
 */
public class IncidentCategoryModel {

    String name;
    boolean selected;

    public IncidentCategoryModel(String name) {
        this.name = name;
    }
}
