/*
 * Carries one status as a serializable value: the status's own id, title, subtitle and photo path,
 * plus a raw list of entries and the index of the selected one. Every field is set once in the
 * constructor and only read back through the getters, so the object does nothing beyond keeping
 * these values together.
 */
package com.calmenia.status;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recent status: its own title, subtitle and photo, and the entries of which one is selected.
 */
public final class StatusItem implements Serializable {
    private final String id;
    private final String title;
    private final String subtitle;
    private final String photoPath;
    /**
     * The getter hands out this same list object, so a caller that changes the returned list
     * changes the item's entries too.
     */
    private final ArrayList entries;
    /**
     * Stored exactly as given; the constructor does not compare it with the size of entries.
     */
    private final int selectedIndex;

    public StatusItem(String id, String title, String subtitle, String photoPath, ArrayList entries, int selectedIndex) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.photoPath = photoPath;
        this.entries = entries;
        this.selectedIndex = selectedIndex;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public ArrayList getEntries() {
        return entries;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
