/*
 * Turns gestures on the Facebook newsfeed into page changes. Vertical swipes over 15 px flip the
 * outer Facebook flipper. Horizontal swipes flip the newsfeed flipper, notify the service and are
 * tracked. On every finger lift, whether or not a page changed, it reads the newsfeed item at the
 * flipper's displayed index and refreshes that item's caption, the service's like and comment
 * count views, and their click listeners. So service.newsfeedItems must hold an item for each
 * flipper child index. The touch start fields on the service are shared with the other Facebook
 * listeners.
 */
package com.calmenia;

import android.content.Context;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.FB.FbSessionManager;
import com.calmenia.logging.ActionLogger;

/**
 * Facebook newsfeed swipe listener
 */
public final class FacebookNewsfeedSwipeListener implements View.OnTouchListener {
    //service reference
    private InAppService service;
    //is a swipe made
    private boolean swiped;
    //view index
    private int lastIndex;
    //fb manager
    private FbSessionManager facebook = FbSessionManager.getInstance();

    public FacebookNewsfeedSwipeListener(Context con) {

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
                // The flag starts false for each gesture, so a tap without movement returns false
                // from both the down and the up event.
                swiped = false;

                break;

            //move end
            case MotionEvent.ACTION_UP:

                //enable context menu
                service.setContextMenuEnabled(true);

                // This is the same direction test as the other Facebook listeners, with a 15 px
                // threshold. Example: start (50,200) and end (20,205) give dx -30 and dy 5, so the
                // gesture is horizontal, and since 50 - 20 = 30 > 15 it is a left swipe.
                verticalM = Math.abs((event.getY() - service.touchStartY)) > Math.abs((event.getX() - service.touchStartX));

                //swipe down
                if (((event.getY() - service.touchStartY > 15) & verticalM)) {
                    service.facebookFlipper.setInAnimation(service.animations.inFromTop());
                    service.facebookFlipper.setOutAnimation(service.animations.outToBottom());
                    service.facebookFlipper.showPrevious();
                    service.onFacebookPageChanged();
                }
                //swipe up
                if (((service.touchStartY - event.getY()) > 15) & verticalM) {
                    service.facebookFlipper.setInAnimation(service.animations.inFromBottom());
                    service.facebookFlipper.setOutAnimation(service.animations.outToTop());
                    service.facebookFlipper.showNext();
                }

                //swipe left
                if (((service.touchStartX - event.getX()) > 15) & (!verticalM)) {
                    // The indicator receives the index and count before showNext changes them.
                    // onFacebookPageChanged runs only after the flip.
                    service.pageIndicator.onNext(service.newsfeedFlipper.getDisplayedChild(), service.newsfeedFlipper.getChildCount());
                    service.newsfeedFlipper.setInAnimation(service.animations.inFromRight());
                    service.newsfeedFlipper.setOutAnimation(service.animations.outToLeft());
                    service.newsfeedFlipper.showNext();
                    service.onFacebookPageChanged();
                    //tracking
                    trackFacebookSwipe();
                }
                //swipe right
                horizontal = (event.getX() - service.touchStartX) > 15;
                if ((!verticalM) & horizontal) {
                    service.pageIndicator.onPrevious(service.newsfeedFlipper.getDisplayedChild(), service.newsfeedFlipper.getChildCount());
                    service.newsfeedFlipper.setInAnimation(service.animations.inFromLeft());
                    service.newsfeedFlipper.setOutAnimation(service.animations.outToRight());
                    service.newsfeedFlipper.showPrevious();
                    service.onFacebookPageChanged();
                    //tracking
                    trackFacebookSwipe();
                }

                //move too short
                if ((!verticalM && Math.abs(event.getX() - service.touchStartX) < 15)
                        || verticalM && Math.abs(event.getY() - service.touchStartY) < 15) {
                    // A move below 15 px on the chosen axis resets the flag. Exactly 15 px changes
                    // no page and keeps the value from ACTION_MOVE.
                    swiped = false;
                }

                //update page icon
                if (verticalM) {
                    // The page icon is refreshed after every vertical lift, even one too short to
                    // flip a page.
                    service.updateFacebookPageIcon();
                }

                //view index
                lastIndex = service.newsfeedFlipper.getDisplayedChild();

                //SHORTEN THE CAPTION IF NECESSARY
                String shortText = FbSessionManager.shortenCaption(service.newsfeedItems[lastIndex].caption);
                // The shortened caption is wrapped in a font tag so that Html.fromHtml renders it
                // in this fixed color.
                shortText = "<font color='#5A6DAA'>" + shortText + "</font>";
                service.newsfeedItems[lastIndex].captionView.setText(Html.fromHtml(shortText));

                //populate like count & comment count
                if (service.newsfeedItems[lastIndex].likeCount.equals("0")) {
                    // Counts are strings compared with "0". INVISIBLE hides the number but keeps
                    // its layout space, so "0" is hidden and "12" shows 12.
                    service.likeCountView.setVisibility(View.INVISIBLE);
                } else {
                    service.likeCountView.setText(service.newsfeedItems[lastIndex].likeCount);
                    service.likeCountView.setVisibility(View.VISIBLE);
                }
                //like count click
                service.likeCountView.setOnClickListener(new FacebookPostClickListener(service,
                        service.newsfeedItems[lastIndex].postId));
                //like icon click
                service.likeIcon.setOnClickListener(new FacebookPostClickListener(service,
                        service.newsfeedItems[lastIndex].postId));
                // The comment count follows the same "0" rule as the like count. Both count views
                // are shared service views, so every lift overwrites them with the values of the
                // item now shown.
                if (service.newsfeedItems[lastIndex].commentCount.equals("0")) {
                    service.commentCountView.setVisibility(View.INVISIBLE);
                } else {
                    service.commentCountView.setText(service.newsfeedItems[lastIndex].commentCount);
                    service.commentCountView.setVisibility(View.VISIBLE);
                }
                break;

            //swipe detected
            case MotionEvent.ACTION_MOVE:
                swiped = true;
                break;
        }

        // This returns true only after an ACTION_MOVE that the up event did not mark as too short.
        return swiped;
    }

    /**
     * Tracks facebook swipe
     */
    private void trackFacebookSwipe() {

        // The analytics label names the newsfeed, and ActionLogger gets this listener's own code
        // pair.
        InAppService.tracker.sendEvent(
                "Facebook",
                "Swipe on Facebook",
                "Swipe on Facebook Newsfeed", null);

        ActionLogger.log(service, 1, 2);
    }
}
