package com.calmenia.status;

import java.io.Serializable;

/**
 * One text of a status item: a title and its text, either of which may be empty.
 */
public final class StatusEntry implements Serializable {
    private final String title;
    private final String text;

    public StatusEntry(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
