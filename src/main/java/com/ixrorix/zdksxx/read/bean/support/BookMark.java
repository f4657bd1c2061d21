package com.ixrorix.zdksxx.read.bean.support;

import java.io.Serializable;

/** A bookmark: chapter is 1-based; startPos/endPos are offsets in the chapter text. */
public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc;
}
