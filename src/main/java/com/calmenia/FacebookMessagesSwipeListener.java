/*
 * Turns finger gestures on the Facebook messages area into page changes. A vertical swipe flips
 * the outer Facebook flipper, while a horizontal swipe flips the messages flipper and is tracked.
 * The start point is kept in the service's touchStartX and touchStartY fields, which the newsfeed
 * and notifications listeners also write, so a gesture's ACTION_DOWN must run before its ACTION_UP
 * reads them. The returned flag tells Android whether this listener handled the event.
 */
package com.calmenia;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.logging.ActionLogger;

/**
 * Facebook messages swipe listener
 */
public final class FacebookMessagesSwipeListener implements View.OnTouchListener {
    //service reference
    private InAppService service;
    //is a swipe made
    private boolean swiped;

    /**
     * Constructor
     *
     * @param con service context
     */
    public FacebookMessagesSwipeListener(Context con) {

        // The context passed in must be the InAppService itself, because every later read goes
        // through it; any other context fails this cast.
        service = (InAppService) con;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        boolean verticalM;
        boolean horizontal;

        switch (event.getAction()) {

            //move start
            case MotionEvent.ACTION_DOWN:

                //edit mode started
                if (service.editMode) {
                    //stop edit mode
                    service.handler.post(service.stopEditModeTask);
                }

                // Here a press already counts as handled, so the down event is consumed even if no
                // move follows.
                swiped = true;
                service.touchStartY = event.getY();
                service.touchStartX = event.getX();

                break;

            //move end
            case MotionEvent.ACTION_UP:

                //enable context menu
                service.setContextMenuEnabled(true);

                // The larger offset picks the direction, and a tie counts as horizontal. Example:
                // start (100,100) and end (130,110) give dx 30 and dy 10, so verticalM is false
                // and only the left and right branches can fire.
                verticalM = Math.abs((event.getY() - service.touchStartY)) > Math.abs((event.getX() - service.touchStartX));

                //swipe down
                if (((event.getY() - service.touchStartY > 25) & verticalM)) {
                    service.facebookFlipper.setInAnimation(service.animations.inFromTop());
                    service.facebookFlipper.setOutAnimation(service.animations.outToBottom());
                    // A downward drag of more than 25 px shows the previous page. For example,
                    // start y 100 and end y 140 moves back one page.
                    service.facebookFlipper.showPrevious();
                }
                //swipe up
                if (((service.touchStartY - event.getY()) > 25) & verticalM) {
                    service.facebookFlipper.setInAnimation(service.animations.inFromBottom());
                    service.facebookFlipper.setOutAnimation(service.animations.outToTop());
                    service.facebookFlipper.showNext();
                }

                //swipe left
                if (((service.touchStartX - event.getX()) > 25) & (!verticalM)) {
                    // The indicator gets the index and count as they are before the flip, since
                    // showNext runs after it.
                    service.pageIndicator.onNext(service.messagesFlipper.getDisplayedChild(), service.messagesFlipper.getChildCount());
                    service.messagesFlipper.setInAnimation(service.animations.inFromRight());
                    service.messagesFlipper.setOutAnimation(service.animations.outToLeft());
                    service.messagesFlipper.showNext();
                    //tracking
                    trackFacebookSwipe();
                }
                //swipe right
                horizontal = (event.getX() - service.touchStartX) > 25;
                if ((!verticalM) & horizontal) {
                    service.pageIndicator.onPrevious(service.messagesFlipper.getDisplayedChild(), service.messagesFlipper.getChildCount());
                    service.messagesFlipper.setInAnimation(service.animations.inFromLeft());
                    service.messagesFlipper.setOutAnimation(service.animations.outToRight());
                    service.messagesFlipper.showPrevious();
                    //tracking
                    trackFacebookSwipe();
                }

                //move too short
                if ((!verticalM && Math.abs(event.getX() - service.touchStartX) < 25)
                        || verticalM && Math.abs(event.getY() - service.touchStartY) < 25) {
                    // A move under 25 px along the chosen axis ends with false. A move of exactly
                    // 25 px flips no page and leaves the flag as ACTION_MOVE set it.
                    swiped = false;
                }

                //update page icon
                if (verticalM) {
                    service.updateFacebookPageIcon();
                }

                break;

            //swipe detected
            case MotionEvent.ACTION_MOVE:
                swiped = true;
                break;
        }

        return swiped;
    }

    /**
     * Tracks facebook swipe
     */
    private void trackFacebookSwipe() {

        // Sends one analytics event per horizontal swipe, with no value, then records the swipe
        // through ActionLogger with this listener's own code pair.
        InAppService.tracker.sendEvent(
                "Facebook",
                "Swipe on Facebook",
                "Swipe on Facebook Messages", null);

        ActionLogger.log(service, 1, 3);
    }

}
