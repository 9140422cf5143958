/*
 * Lets the user drag a smartbar bubble window around the screen. A long click arms dragging and
 * shows the controller's hide or delete button. Touch moves then follow the finger through
 * WindowManager updates, and the release either snaps the bubble to a grid or, for a bubble
 * flagged highlightOnHide dropped over the controller's center zone, calls the DropListener. The
 * final position is saved in shared preferences under the view's tag. ACTION_DOWN must precede the
 * moves because it records the start offsets that every move and every reset relies on.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public final class SmartbarDragListener implements View.OnLongClickListener, View.OnTouchListener {
    WindowManager wm;
    /**
     * The bubble being moved; its windowParams are the layout that every move edits and passes to
     * WindowManager.
     */
    BubbleView barView;
    /**
     * The window position at ACTION_DOWN, used as the base for moves and as the fallback when a
     * drop is rejected.
     */
    private int startParamsX;
    private int startParamsY;
    /**
     * Set by onLongClick and cleared on release, so a touch without a long press never moves the
     * window.
     */
    boolean dragging;   
    /**
     * Grid cell size in pixels; it must be nonzero, since snapToGrid divides by it.
     */
    int gridSize;    
    /**
     * The list shared with the other bubbles, used to find occupied cells; it must contain only
     * BubbleView elements.
     */
    ArrayList views;    
    boolean vertical;
    private int screenWidth;
    private int screenHeight;
    /**
     * The bar that shows the hide and delete buttons and whose window bounds define the center
     * drop zone.
     */
    private SmartBarView controller;
    DropListener dropListener;
    
    public SmartbarDragListener(BubbleView barView, WindowManager wm, int gridSize, boolean vertical, ArrayList views, int screenWidth, int screenHeight, SmartBarView controller, DropListener dropListener) {
        this.barView = barView;
        this.wm = wm;
        this.gridSize = gridSize;
        this.vertical = vertical;
        this.views = views;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.controller = controller;
        this.dropListener = dropListener;
    }
    
    /**
     * This rounds params to the nearest cell, then puts the bubble back at its start position if
     * another bubble already sits in that cell. The check runs only when
     * VelneZaService.avoidOverlap is on and neither bubble is highlightOnHide.
     */
    private void snapToGrid(WindowManager.LayoutParams params) {
        // For example, with gridSize 50, x=130 gives 2.6, which rounds to 3 and becomes 150, and
        // y=70 gives 1.4, which rounds to 1 and becomes 50.
        int horizontal = Math.round((float) params.x / gridSize);
        int vertical = Math.round((float) params.y / gridSize);
        params.x = horizontal * gridSize;
        params.y = vertical * gridSize;
        
        // Snap to the nearest grid square, or go back to the start position if it is taken
        for (BubbleView otherbarView : (ArrayList<BubbleView>) views) {
            if (VelneZaService.avoidOverlap == true && otherbarView.highlightOnHide == false && barView.highlightOnHide==false) {
                if (otherbarView != barView) {
                    int otherHorizontal = Math.round((float)otherbarView.windowParams.x / gridSize);
                    int otherVertical = Math.round((float)otherbarView.windowParams.y / gridSize);
                    
                    // Other bubbles are compared by the cell nearest their own position. The
                    // restored start position is not snapped again.
                    if (otherHorizontal == horizontal && otherVertical == vertical) {
                        // Reset position if another barView already occupies this location
                        params.x = startParamsX;
                        params.y = startParamsY;
                    }
                }   
            }
        }
    }

    /**
     * Only highlightOnHide bubbles can be in the zone. That requires both vertical overlap with
     * the controller window and horizontal overlap with the band from 40% to 60% of the screen
     * width.
     */
    private boolean isInCenterZone() {
        if (barView.highlightOnHide) {
            if ( barView.windowParams.y+ barView.windowParams.height > controller.windowParams.y && barView.windowParams.y < controller.windowParams.y + controller.windowParams.height ) {               
                // Integer math is used; with screenWidth 1000, the band runs from x 400 to 600,
                // and a 100px-wide bubble at x=350 overlaps it because 450 > 400.
                if (barView.windowParams.x + barView.windowParams.width > (screenWidth * 4 / 10) && barView.windowParams.x < (screenWidth * 6 / 10)) {
                    return true;
                }
            }    
        }
        
        return false;
    }
    
    /**
     * Called when the screen rotates. The x and y position are swapped only when the orientation
     * actually changes, so repeated calls with the same value do not flip the bubble back and
     * forth.
     */
    public void setOrientation(boolean vertical, int screenWidth, int screenHeight) {
        if (this.vertical != vertical) {
            // Swap x/y position
            int x = barView.windowParams.x;
            barView.windowParams.x = barView.windowParams.y;
            barView.windowParams.y = x;
            wm.updateViewLayout(barView, barView.windowParams);
        }
        this.vertical = vertical;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
    
    /**
     * highlightOnHide bubbles get the hide button and show the controller; others get the delete
     * button.
     */
    @Override
    public boolean onLongClick(View view) {
        dragging = true;
    
        if (barView.highlightOnHide) {
            controller.showHideButton();
            controller.show();
        }
        else {
            controller.showDeleteButton();
        }
        // Returning true consumes the long press, so no click fires when the finger lifts.
        return true;
    }    
    
    
    private float startRawX;
    private float startRawY;
    
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Positions use raw screen coordinates, because the view itself moves while being dragged
        // and its local coordinates shift under the finger.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startRawX = event.getRawX();
            startRawY = event.getRawY();
            
            startParamsX = barView.windowParams.x;
            startParamsY = barView.windowParams.y;
            // DOWN returns false so that the view's own handling, including long-press detection,
            // still runs.
            break;
            
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                // The highlight is refreshed on each move, before the new position is applied, for
                // both the controller and the bubble.
                if (barView.highlightOnHide) {
                    boolean centerZone = isInCenterZone();
                    controller.setHighlight(centerZone);
                    barView.applyHighlight(centerZone);
                }
                
                // The new position is the start position plus the finger's travel; for example, a
                // start at x=100 with a raw move from 300 to 340 gives x=140.
                barView.windowParams.x = startParamsX + (int) (event.getRawX() - startRawX);
                barView.windowParams.y = startParamsY + (int) (event.getRawY() - startRawY);
                
                // While dragging, each move is consumed, so no scrolling or click handling sees
                // it.
                wm.updateViewLayout(view, barView.windowParams);
                return true;
            }
            break;
            
        case MotionEvent.ACTION_UP:
            if (dragging) {
                
                boolean snooze = false;
                // On release the controller is hidden and both highlights are cleared before the
                // zone test decides whether this counts as a drop.
                if (barView.highlightOnHide) {
                    controller.hide();
                    controller.setHighlight(false);
                    barView.applyHighlight(false);
                    
                    snooze= isInCenterZone(); 
                }
                
                
                // A drop calls the listener and resets the position fields to the start position.
                // Only the other branch calls updateViewLayout here.
                if (snooze) {
                    if (dropListener != null) {
                        dropListener.onDrop(barView);
                    }

                    // Snap back to original position
                    barView.windowParams.x = startParamsX;
                    barView.windowParams.y = startParamsY;
                }
                else {
                    snapToGrid(barView.windowParams);
                    wm.updateViewLayout(view, barView.windowParams);
                }
                        
                Context context = view.getContext();
                // The view's tag must be a String; it prefixes the saved keys.
                String id = (String)view.getTag();
                
                // The prefs file is opened in multi-process mode so that other processes of the
                // app reading the same file can see the saved position.
                SharedPreferences prefs = context.getSharedPreferences("com.velneza.sharedprefs", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                // Keys swap with orientation: vertical stores x under "xpos" and y under "ypos",
                // and horizontal stores them the other way round. This matches the x/y swap in
                // setOrientation.
                editor.putInt(id+(vertical ? "xpos" : "ypos"), barView.windowParams.x);
                editor.putInt(id+(vertical ? "ypos" : "xpos"), barView.windowParams.y);
                // commit writes synchronously on the UI thread before the drag state is reset.
                editor.commit();
                
                dragging = false;
                // Both this path and the fall-through return false, so the release still reaches
                // the view's default handling.
                return false;
            }
        }
        return false;
    }

}
