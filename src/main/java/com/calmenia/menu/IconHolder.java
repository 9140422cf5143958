package com.calmenia.menu;

import android.graphics.drawable.Drawable;

/**
 * Holds a text label, an icon and an index.
 */
public final class IconHolder {
    private int index;
    private String label;
    private Drawable icon;

    /**
     * The no-argument form leaves the index at -1, which marks a holder without a position; the
     * other form keeps any value unchecked.
     */
    public IconHolder(){
        this.index= -1;
    }

    public IconHolder(int index){
        this.index= index;
    }

    /**
     * Sets the text label for this item
     *
     * @param label The text label
     */
    public final void setLabel(String label) {
        this.label = label;
    }

    /** Returns the text label for the item */
    public final String getLabel() {
        return label;
    }

    public final void setIcon(Drawable icon){
        this.icon = icon;
    }

    public final Drawable getIcon(){
        return this.icon;
    }

    public final int getIndex(){
        return this.index;
    }
}
