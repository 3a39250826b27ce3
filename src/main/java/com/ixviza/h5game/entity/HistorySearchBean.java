package com.ixviza.h5game.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A searched word, kept locally while logged out (Game/mySearch sends the same shape).
 */
@Table(name = "history_search")
public class HistorySearchBean {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "search")
    private String search;

    public int getId() {
        return id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
