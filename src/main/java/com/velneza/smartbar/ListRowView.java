/*
 * A single list row for StringListAdapter: a horizontal LinearLayout holding one 20sp black text
 * label, with a fixed 60dp height. Its background is a StateListDrawable built in code, grey when
 * pressed or selected and white otherwise. A second striped-pattern state list is built the same
 * way from small tiled bitmaps. Sizes go through dpToPx, so they scale with screen density.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row is created only in code; there is no XML inflation constructor.
 */
public class ListRowView extends LinearLayout {
    /**
     * Package-private so that StringListAdapter can set the text on reused rows.
     */
    TextView label;
    /**
     * Each of these maps press, select, enable and focus states to a drawable, and both are filled
     * in buildBackground.
     */
    private StateListDrawable gradientBackground;
    private StateListDrawable patternBackground;
    
    
    public ListRowView(Context context) {
        super(context);
        
        label = new TextView(context);
        LinearLayout.LayoutParams textParams = null;
        
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        label.setSingleLine();
        // The label fills the row in both directions, so CENTER_VERTICAL below centers the single
        // line within the 60dp height.
        textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The margin is in pixels; for example, at density 2.0, dpToPx(8) gives 16px.
        textParams.leftMargin = dpToPx(8);
        label.setLayoutParams(textParams);       
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // AbsListView.LayoutParams is used because the row's parent is a list view; the height is
        // fixed at 60dp and the width matches the list.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, dpToPx(60)));
        
        // Passing textParams again replaces the params set on the label above with the same
        // object.
        addView(label, textParams);
        
        setOrientation(LinearLayout.HORIZONTAL);        
        // This runs last because dpToPx needs getResources(), which is available once
        // super(context) has run.
        buildBackground();
    }
    
    // Build background patterns from bitmaps with diagonal grey/white stripes
    private void buildBackground() {
        Bitmap bitmap;
        // A 5x5 tile in which the pixels with x equal to y are light grey and the other 20 of 25
        // are white. When repeated, the tile forms continuous diagonal stripes.
        bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        for (int i=0; i<5; i++){
            for (int j=0; j<5; j++) {
                int col = 0;  
                
                if (j == i) {
                    // Both colors use alpha 128, so the view behind shows through at about half
                    // strength.
                    col = Color.argb(128, 224, 224, 224); // light grey
                }
                else {
                    col = Color.argb(128, 255, 255, 255); // white
                }
                
                // setPixel takes x then y, so i is the column and j is the row.
                bitmap.setPixel(i, j, col);
            }
        }
        
        // Scale bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dpToPx(5), dpToPx(5), true);
        // createScaledBitmap can return its source when the size is unchanged, for example at
        // density 1.0, where dpToPx(5) is 5. Recycling in that case would free the bitmap the
        // drawable is about to use, so the source is recycled only when a new bitmap came back.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        bitmap = scaledBitmap;
      
        BitmapDrawable background = new BitmapDrawable(bitmap);
        // REPEAT in both axes tiles the small bitmap across the whole row, whatever its size.
        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
        // Create a second pattern
        Bitmap secondPattern = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        for (int i=0; i<5; i++){
            for (int j=0; j<5; j++) {
                int col = 0;  
                
                if (j == i) {
                    // The second tile uses the same diagonal layout with darker shades, so its
                    // stripes read as the pressed version of the first.
                    col = Color.argb(128, 192, 192, 192);
                }
                else {
                    col = Color.argb(128, 224, 224, 224);
                }
                
                secondPattern.setPixel(i, j, col);
            }
        }
        
        // Scale bitmap
        Bitmap scaledSecondPattern = Bitmap.createScaledBitmap(secondPattern, dpToPx(5), dpToPx(5), true);
        // The same identity check as above prevents recycling the bitmap that is still in use.
        if (scaledSecondPattern != secondPattern) {
            secondPattern.recycle();
        }
        secondPattern = scaledSecondPattern;
      
        BitmapDrawable secondBackground = new BitmapDrawable(secondPattern);
        secondBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
        // White fades from pure white at the top to near-white, and grey runs from darker at the
        // bottom to lighter at the top. Both are fully opaque.
        GradientDrawable white = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFFFFF, 0xFFF0F0F0});
        GradientDrawable grey = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xFFCFCFCF, 0xFFA0A0A0 });
        
        // A StateListDrawable uses the first entry whose listed states all match, so the pressed
        // and selected entries must come before the enabled one. Otherwise a pressed row, which is
        // also enabled, would show white.
        gradientBackground = new StateListDrawable();

        // Pressed state
        gradientBackground.addState(new int[] {
                   android.R.attr.state_pressed
               }, grey);
        
        // Selected state
        gradientBackground.addState(new int[] {
                   android.R.attr.state_selected
               }, grey);
        
        // Pressed & selected state
        gradientBackground.addState(new int[] {
                   android.R.attr.state_pressed,
                   android.R.attr.state_selected
               }, grey);
        
        // Ordinary rows are enabled, so they match here and show the white gradient; the focused
        // entry below matches only rows that are not enabled.
        gradientBackground.addState(new int[] {
                android.R.attr.state_enabled
           }, white);
        
        // Generic focused state
        gradientBackground.addState(new int[] {
                   android.R.attr.state_focused
               }, white);
        
        
        // Drawable states with pattern
        patternBackground = new StateListDrawable();

        // Pressed state
        patternBackground.addState(new int[] {
                   android.R.attr.state_pressed
               }, secondBackground);
        
        // Selected state
        patternBackground.addState(new int[] {
                   android.R.attr.state_selected
               }, secondBackground);
        
        // Pressed & selected state
        patternBackground.addState(new int[] {
                   android.R.attr.state_pressed,
                   android.R.attr.state_selected
               }, secondBackground);
        
        // In the pattern list, the lighter tile plays the role that the white gradient plays in
        // the gradient list.
        patternBackground.addState(new int[] {
                android.R.attr.state_enabled
           }, background);
        
        // Generic focused state
        patternBackground.addState(new int[] {
                   android.R.attr.state_focused
               }, background);
        
        // Only the gradient list is installed as the background; patternBackground is kept in its
        // field.
        setBackgroundDrawable(gradientBackground);
        
    }
    
    
    /**
     * DIP conversion multiplies by the display density, and the cast truncates; for example, 5dp
     * at density 1.5 is 7.5, which becomes 7px.
     */
    public int dpToPx(float dp) {
         DisplayMetrics metrics = getResources().getDisplayMetrics();
         float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
         return (int) result;
    }
}
