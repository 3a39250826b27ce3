package com.ixviza.h5game.entity;

/**
 * A drawer row: an icon resource id and a string resource id.
 */
public class NavigationBean {

    private int itemIco;
    private int itemText;

    public int getItemIco() {
        return itemIco;
    }

    public void setItemIco(int itemIco) {
        this.itemIco = itemIco;
    }

    public int getItemText() {
        return itemText;
    }

    public void setItemText(int itemText) {
        this.itemText = itemText;
    }
}
