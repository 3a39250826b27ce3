/*
 * Holds one game category's id, name and icon. There are getters only, so only reflection, such as
 * JSON parsing, can fill them.
 */
package com.ixviza.h5game.entity;

/**
 * A game category.
 */
public class GameTotalCategoryBean {

    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
