/*
 * Page-type ids for statistics; 8 marks the bookshelf page.
 */
package com.ixrorix.zdksxx.publics;

public class StatisticsIDs {
    public static final int PType_8 = 8; // bookshelf page
}
