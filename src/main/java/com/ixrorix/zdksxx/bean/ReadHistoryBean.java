/*
 * Carries one read-history row (book id, name, cover path, author, chapter count, last read
 * chapter and a time value) through plain getters and setters. It is Serializable so a row can
 * travel whole in a Bundle or Intent.
 */
package com.ixrorix.zdksxx.bean;

import java.io.Serializable;

/** One read-history row (SQL). */
public class ReadHistoryBean implements Serializable {
    /**
     * All fields are Strings or primitives, so default Java serialization covers the whole object.
     */
    private String b_id;
    private String book_name;
    private String book_cover_path;
    private long time;
    private String writer;
    /**
     * chapter_num is an int while read_chapter is a String; each is set on its own and nothing
     * here keeps the two consistent.
     */
    private int chapter_num;
    private String read_chapter;

    public String getB_id() {
        return b_id;
    }

    public void setB_id(String b_id) {
        this.b_id = b_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_cover_path() {
        return book_cover_path;
    }

    public void setBook_cover_path(String book_cover_path) {
        this.book_cover_path = book_cover_path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public int getChapter_num() {
        return chapter_num;
    }

    public void setChapter_num(int chapter_num) {
        this.chapter_num = chapter_num;
    }

    public String getRead_chapter() {
        return read_chapter;
    }

    public void setRead_chapter(String read_chapter) {
        this.read_chapter = read_chapter;
    }
}
