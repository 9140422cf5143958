/*
 * Builds one list row per status item for the update-status screen. Each row is a LinearLayout
 * holding a RowHolder filled with the selected entry's title and text, the item's photo, and fixed
 * fonts, colors and backgrounds. Items are copied once in the constructor and only read in
 * getView. The DisplayHelper measured in the constructor supplies the icon padding.
 */
package com.calmenia;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.calmenia.menu.DisplayHelper;
import com.calmenia.status.StatusEntry;
import com.calmenia.status.StatusItem;
import com.calmenia.views.RowHolder;

import java.util.ArrayList;

/**
 * Adapter for displaying recent status feeds
 */
final class StatusListAdapter extends BaseAdapter {
    /**
     * This counts the constructor's copy, so later changes to the list passed in are not
     * reflected.
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    //items
    ArrayList items;
    //status list activity
    private UpdateStatusActivity activity;
    //service context
    private Context context;
    /**
     * Measured once at construction; getView reads only its item padding.
     */
    private DisplayHelper displayHelper;

    /**
     * Constructor
     *
     * @param context service context
     * @param statusItems elements
     */
    public StatusListAdapter(UpdateStatusActivity updateStatusActivity, Context context, ArrayList statusItems) {

        super();
        activity = updateStatusActivity;
        // The copy must hold StatusItem objects, because getView casts each element.
        items = new ArrayList(statusItems);
        this.context = context;

        //helper for display
        displayHelper = new DisplayHelper(this.context, this.context.getResources().getDisplayMetrics());
        displayHelper.measureScreen();
        displayHelper.measureGrid();
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;

    }

    @Override
    public final Object getItem(int position) {
        // getItem gives null for every position.
        return null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RowHolder rowHolder;
        View v;
        StatusItem element;
        String elementID;
        String title;
        String subTitle;

        if (convertView == null) {
            //table element
            v = new LinearLayout(context);
            //element panel
            rowHolder = new RowHolder(context);
        } else {
            v = convertView;
            // A recycled row must be a LinearLayout whose first child is the RowHolder that this
            // method added. Its children are removed so the holder can be refilled and added again
            // at the end.
            rowHolder = (RowHolder) ((LinearLayout) v).getChildAt(0);
            ((LinearLayout) v).removeAllViews();
        }

        //current element from list
        element = (StatusItem) items.get(position);

        //app element id
        elementID = element.getId();

        rowHolder.star.setImageDrawable(new BitmapDrawable(FeedItem.loadBitmap(context, "star5", false)));

        //messages
        title = ((StatusEntry) element.getEntries().get(element.getSelectedIndex())).getTitle();
        //fall back to the element title
        if (title.length() == 0) {
            // An empty title on the selected entry falls back to the item's own title. For
            // example, an entry titled "" shows element.getTitle().
            title = element.getTitle();
        }

        //message text
        subTitle = ((StatusEntry) element.getEntries().get(element.getSelectedIndex())).getText();
        //fall back to the element subtitle
        if (subTitle.length() == 0) {
            subTitle = element.getSubtitle();
        }
        rowHolder.title.setText(title);
        rowHolder.subtitle.setText(subTitle);
        try {
            //photo icon
            if (element.getPhotoPath() != null && !"".equals(element.getPhotoPath())) {
                // The photo is decoded only when a non-empty path is set. A NullPointerException
                // here is ignored, and the row is still built.
                rowHolder.photo.setImageBitmap(BitmapFactory.decodeFile(element.getPhotoPath()));
            }
        } catch (NullPointerException ex) {
            //do nothing
        }
        int padding = displayHelper.getItemPadding();
        rowHolder.iconFrame.setPadding(padding, padding, padding, padding);

        // The item id is stored as the row's tag so it can be read back from the view.
        v.setTag(elementID);
        rowHolder.title.setTypeface(activity.typeface, Typeface.BOLD);
        rowHolder.title.setTextColor(Color.parseColor("#68696b"));
        rowHolder.title.setSingleLine(true);

        rowHolder.subtitle.setTypeface(activity.typeface);
        rowHolder.subtitle.setTextColor(Color.parseColor("#9a9b9c"));
        rowHolder.subtitle.setMaxLines(2);

        //info text maximum two full lines
        rowHolder.subtitle.setEllipsize(TextUtils.TruncateAt.END);

        rowHolder.setPadding(4, 4, 4, 4);
        rowHolder.setBackgroundDrawable(new BitmapDrawable(FeedItem.loadBitmap(context,
                "rectangle_bg", true)));

        //add element to screen list
        ((LinearLayout) v).addView(rowHolder);
        // The returned row is the outer layout, with the holder as its only child.
        return v;
    }
}
