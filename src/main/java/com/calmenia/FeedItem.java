package com.calmenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * A Facebook post or notification as the pages and the popup show it, and the theme images they
 * are drawn with.
 */
public final class FeedItem {
    public String title = "";
    public String text = "";
    public String caption = "";
    /** Seconds since 1970, as decimal text. */
    public String timestamp = "0";
    public String postId = "";
    public String likeCount = "0";
    public String commentCount = "0";
    public ImageView imageView;
    public TextView captionView;

    /**
     * Reads an unpacked theme image by name, from the portrait folder when portrait is set. An
     * image that has no file gives null.
     */
    public static Bitmap loadBitmap(Context context, String name, boolean portrait) {
        File file = new File(context.getFilesDir(), (portrait ? "port/" : "") + name + ".png");
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static int getLogoResId(Context context) {
        return R.drawable.logo;
    }
}
