package com.calmenia.menu;

/**
 * State of the theme image download.
 */
public enum LoadState {
    Not_Started, In_Progress, Done, Failed
}
