/*
 * Handles NotifyPopup's messages on the looper it was created on. arg2 picks the section:
 * applyLayout runs first, then the case refills or titles that section. Cases 1 to 3 clear a list
 * section, zero its counters and rebuild rows from FbLogin notifications, feed or photos through
 * addItem. Case 4 sets the title from keywords in the message's string obj, and case 5 only
 * centres the arrow.
 */
package com.calmenia.menu;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.FB.FbLogin;
import com.calmenia.FeedItem;
import com.calmenia.images.ImageSlot;

import java.text.SimpleDateFormat;
import java.util.Date;

final class PopupHandler extends Handler {

	private NotifyPopup owner;

	PopupHandler(NotifyPopup menu) {
		owner = menu;
	}


	@Override
	public final void handleMessage(Message msg) {
		// obj is read as a String; only case 4 uses it, and there it must be non-null.
		String obj = (String) msg.obj;
		owner.applyLayout(msg.arg2);

		switch (msg.arg2) {

			case 1:
				owner.centerHorizontally(owner.anchor.centerX());

				// The section is emptied and the counters zeroed first because addItem raises them
				// once per item. After the loop they equal notifications.size().
				owner.pendingList.removeAllViews();
				owner.pendingItems.clear();
				owner.pendingCount = 0;
				owner.pendingShown = 0;

				// Each notification row takes its label from the ImageSlot url and its icon from
				// that slot's current drawable.
				for ( int i = 0; i < FbLogin.notifications.size(); i++) {
					IconHolder action = new IconHolder(i);
					action.setLabel(((ImageSlot) FbLogin.notifications.get(i)).url);
					action.setIcon(((ImageSlot) FbLogin.notifications.get(i)).imageView.getDrawable());
					owner.addItem(action, 1);
				}
				break;

			case 3:

				owner.photoList.removeAllViews();
				owner.photoItems.clear();

				owner.photoCount = 0;
				owner.photoShown = 0;

				for ( int i = 0; i < FbLogin.photos.size(); i++) {
					IconHolder action = new IconHolder(msg.arg1);
					action.setLabel(null);
					action.setIcon(((ImageSlot) FbLogin.photos.get(i)).imageView.getDrawable());
					owner.addItem(action, 3);
				}
				break;

			case 2:

				owner.feedList.removeAllViews();
				owner.feedItems.clear();

				owner.feedCount = 0;
				owner.feedShown = 0;

				for ( int i = 0; i < FbLogin.feed.size(); i++) {
					// The timestamp is a decimal string of seconds, multiplied by 1000 for
					// milliseconds; a non-numeric string makes parseLong throw.
					Date date = new Date(Long.parseLong(((FeedItem) FbLogin.feed.get(i)).timestamp)*1000);
					SimpleDateFormat simpleDate =  new SimpleDateFormat("dd-MMM-yyyy");
					String strDt = simpleDate.format(date);

					IconHolder action = new IconHolder(i);
					action.setLabel(((FeedItem) FbLogin.feed.get(i)).text);
					action.setIcon(((FeedItem) FbLogin.feed.get(i)).imageView.getDrawable());
					String title = ((FeedItem) FbLogin.feed.get(i)).title;
					// The final label has the form "title, dd-MMM-yyyy: text".
					action.setLabel(title + ", " + strDt + ": " + action.getLabel());
					owner.addItem(action, 2);
				}
				break;

			case 5:
				owner.centerHorizontally(owner.anchor.centerX());
				break;

			case 4:
				// The checks are independent, so an obj with both FRIENDS and MESSAGES ends up
				// titled "Messages".
				if (obj.contains("FRIENDS")) {
					owner.centerHorizontally(owner.anchor.centerX());
					owner.title.setText("Friend Request");
				}
				if (obj.contains("MESSAGES")) {
					owner.centerHorizontally(owner.anchor.centerX());
					owner.title.setText("Messages");
				}
				// UPDATE only moves the arrow; the title keeps its previous text.
				if (obj.contains("UPDATE")) {
					owner.centerHorizontally(owner.anchor.centerX());
				}
				break;

		}
	}

}
