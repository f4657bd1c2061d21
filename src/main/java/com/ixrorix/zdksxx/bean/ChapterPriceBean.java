/*
 * Holds one chapter's cached price row as three strings (chapter id, price and price_yj), each
 * stored and returned as given by plain accessors.
 */
package com.ixrorix.zdksxx.bean;

/** Cached price of one chapter (SQL row). */
public class ChapterPriceBean {
    private String c_id;
    private String price; // coins
    private String price_yj;

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_yj() {
        return price_yj;
    }

    public void setPrice_yj(String price_yj) {
        this.price_yj = price_yj;
    }
}
