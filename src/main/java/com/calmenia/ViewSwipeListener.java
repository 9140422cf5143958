package com.calmenia;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe listener for the app pages
 * A touch stops edit mode, a vertical swipe changes the page
 */
public final class ViewSwipeListener implements View.OnTouchListener {
    //service reference
    private InAppService service;
    //is a swipe made
    private boolean swiped;

    /**
     * Constructor
     *
     * @param context service context
     */
    public ViewSwipeListener(Context context) {

        service = (InAppService) context;
    }

    /**
     * The return value tells Android whether the event is consumed. It is true only after a move
     * event, because down clears swiped, so a plain tap is left to the view.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        boolean verticalM = false;

        // getAction() is compared unmasked, so secondary-pointer down and up events match no case
        // and only reach the shared code below.
        switch (event.getAction()) {

            //move starts
            case MotionEvent.ACTION_DOWN:

                //edit mode started
                if (service.editMode) {
                    //stop edit mode
                    service.handler.post(service.stopEditModeTask);
                }

                //no swipe made
                swiped = false;

                //start position
                service.pageTouchStartY = event.getY();
                // The start point lives on the service, so a later up event measures from the most
                // recent down seen by this listener.
                service.pageTouchStartX = event.getX();

                break;

            //move ends
            case MotionEvent.ACTION_UP:

                //enable context menu
                service.setContextMenuEnabled(true);

                // A vertical swipe needs more than 15 pixels of travel either way. For example, a
                // start at 100 and an end at 120 gives 20, a swipe down and showPrevious().
                verticalM = (Math.abs(event.getY() - service.pageTouchStartY) > 15);

                //swipe down
                if ((event.getY() - service.pageTouchStartY) > 15) {
                    service.pageFlipper.setInAnimation(service.animations.inFromTop());
                    service.pageFlipper.setOutAnimation(service.animations.outToBottom());
                    service.pageFlipper.showPrevious();
                }

                //swipe up
                if ((service.pageTouchStartY - event.getY()) > 15) {
                    service.pageFlipper.setInAnimation(service.animations.inFromBottom());
                    service.pageFlipper.setOutAnimation(service.animations.outToTop());
                    service.pageFlipper.showNext();
                }

                //move too short
                if (!verticalM && Math.abs(event.getX() - service.pageTouchStartX) < 15) {
                    swiped = false;

                } else if (verticalM && Math.abs(event.getY() - service.pageTouchStartY) < 15) {
                    swiped = false;
                }

                //update page icon
                if (verticalM) {
                    // The page icon is refreshed only after a vertical swipe, the only case where
                    // this listener flips pages.
                    service.updatePageIcon();
                }

                break;

            //move
            case MotionEvent.ACTION_MOVE:
                swiped = true;
                break;
        }

        return swiped;
    }
}
