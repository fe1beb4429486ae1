package com.soldavia.chat.ui;

/**
 * Something that shows one of several pages at a time: the main screen's tabs, or a single page
 * that takes route parameters through setCurrentPage.
 */
public interface PageNavigator {

    int getPagesCount();

    int getCurrentPage();

    /**
     * params may carry route parameters for the page (a Bundle), or be null.
     */
    void setCurrentPage(int index, Object params);
}
