/*
 * Turns gestures on Facebook notifications into page changes. Vertical swipes over 25 px flip the
 * outer Facebook flipper. Horizontal swipes flip the notifications flipper, tell the service the
 * page changed and are tracked. Every finger lift also restyles the caption of the notification at
 * the flipper's displayed index, so service.notificationItems needs an entry for every child
 * index. The touch start fields on the service are shared with the other Facebook listeners.
 */
package com.calmenia;

import android.content.Context;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.logging.ActionLogger;

/**
 * Facebook notifications swipe listener
 */
public final class FacebookNotificationsSwipeListener implements View.OnTouchListener {
    //service reference
    private InAppService service;
    //is a swipe made
    private boolean swiped;
    //view index
    private int lastIndex;
    //fb manager
    private FbSessionManager facebook = FbSessionManager.getInstance();

    public FacebookNotificationsSwipeListener(Context con) {

        // The context must be the InAppService, or this cast fails.
        service = (InAppService) con;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        boolean verticalM;
        boolean horizontal;

        switch (event.getAction()) {

            //move start
            case MotionEvent.ACTION_DOWN:

                service.touchStartY = event.getY();
                service.touchStartX = event.getX();
                // Each gesture starts unhandled, so a plain tap returns false.
                swiped = false;

                break;

            //move end
            case MotionEvent.ACTION_UP:

                //enable context menu
                service.setContextMenuEnabled(true);

                // Example: start (100,100) and end (90,160) give dy 60 against dx 10, so the
                // gesture is vertical. Since the end is lower than the start, the swipe-down
                // branch shows the previous Facebook page.
                verticalM = Math.abs((event.getY() - service.touchStartY)) > Math.abs((event.getX() - service.touchStartX));

                //swipe down
                if (((event.getY() - service.touchStartY > 25) & verticalM)) {
                    service.facebookFlipper.setInAnimation(service.animations.inFromTop());
                    service.facebookFlipper.setOutAnimation(service.animations.outToBottom());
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
                    // The indicator is updated with the index and count from before showNext. The
                    // service is notified after the flip.
                    service.pageIndicator.onNext(service.notificationsFlipper.getDisplayedChild(), service.notificationsFlipper.getChildCount());
                    service.notificationsFlipper.setInAnimation(service.animations.inFromRight());
                    service.notificationsFlipper.setOutAnimation(service.animations.outToLeft());
                    service.notificationsFlipper.showNext();
                    service.onFacebookPageChanged();
                    trackFacebookSwipe();
                }
                //swipe right
                horizontal = (event.getX() - service.touchStartX) > 25;
                if ((!verticalM) & horizontal) {
                    service.pageIndicator.onPrevious(service.notificationsFlipper.getDisplayedChild(), service.notificationsFlipper.getChildCount());
                    service.notificationsFlipper.setInAnimation(service.animations.inFromLeft());
                    service.notificationsFlipper.setOutAnimation(service.animations.outToRight());
                    service.notificationsFlipper.showPrevious();
                    service.onFacebookPageChanged();
                    trackFacebookSwipe();
                }

                //move too short
                if ((!verticalM && Math.abs(event.getX() - service.touchStartX) < 25)
                        || verticalM && Math.abs(event.getY() - service.touchStartY) < 25) {
                    // A move under 25 px on the chosen axis clears the flag. Exactly 25 px flips
                    // nothing and keeps the ACTION_MOVE value.
                    swiped = false;
                }

                //view index
                lastIndex = service.notificationsFlipper.getDisplayedChild();

                //update page icon
                if (verticalM) {
                    // A tap with a tiny vertical offset also counts as vertical here, so it
                    // refreshes the icon too.
                    service.updateFacebookPageIcon();
                }

                //SHORTEN THE CAPTION IF NECESSARY
                String shortText = FbSessionManager.shortenCaption(service.notificationItems[lastIndex].caption);
                shortText = "<font color='#5A6DAA'>" + shortText + "</font>";
                // This runs on every lift, taps included. The font tag gives the caption a fixed
                // color once Html.fromHtml parses it.
                service.notificationItems[lastIndex].captionView.setText(Html.fromHtml(shortText));
                break;

            //swipe detected
            case MotionEvent.ACTION_MOVE:
                swiped = true;
                break;
        }

        // This is true only if a move happened and was long enough on its axis.
        return swiped;
    }

    /**
     * Tracks facebook swipe
     */
    private void trackFacebookSwipe() {

        // The analytics label names notifications, and ActionLogger gets this listener's own code
        // pair.
        InAppService.tracker.sendEvent(
                "Facebook",
                "Swipe on Facebook",
                "Swipe on Facebook Notifications", null);

        ActionLogger.log(service, 1, 4);
    }
}
