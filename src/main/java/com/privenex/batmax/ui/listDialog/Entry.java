package com.privenex.batmax.ui.listDialog;

/**
 * A row of DefaultListDialog: an item with an id, or a section header, which has none.
 */
public class Entry {

    private final Object mId;
    private final String mTitle;

    public Entry(String title) {
        this(null, title);
    }

    public Entry(Object id, String title) {
        mId = id;
        mTitle = title;
    }

    public Object getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
