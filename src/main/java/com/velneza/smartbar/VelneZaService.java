/*
 * Unless the stored uninstalled flag is set, onCreate builds the bottom bar, the main button and
 * four hidden bubbles, adds each one as an overlay window at a saved or default position with its
 * own drag listener, registers four non-exported receivers and schedules the app wall poll from
 * the time of the last update. Shared lists keep every window, drag listener and receiver, so
 * onConfigurationChanged can re-orient the drags and cleanup can undo all of it. The handler also
 * serves as a flag: it is null when onCreate stopped early or cleanup has already run.
 */
package com.velneza.smartbar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calmenia.R;

import java.util.ArrayList;

/**
 * Runs the smartbar: the main button and one bubble per smartbar view in overlay windows, the
 * bottom bar they are dropped on, the broadcasts that hide, show and remove it, and the app wall
 * poll.
 */
public class VelneZaService extends Service {

	/** Bubbles may not be dropped on a grid cell another bubble holds. */
	public static boolean avoidOverlap = true;

	/**
	 * Parallel to BUBBLE_IMAGES: index i gives both the bubble's image and the view type its click
	 * sends, so the two arrays must keep the same length and order.
	 */
	static final String[] VIEW_TYPES = { "AppWall", "Search", "Utilities", "Settings" };
	private static final int[] BUBBLE_IMAGES = { R.drawable.bubble_appwall, R.drawable.bubble_search,
			R.drawable.bubble_utilities, R.drawable.bubble_settings };

	/** The bottom bar that pops up while the smartbar is open or a bubble is dragged. */
	SmartBarView popup;
	/** The main button. */
	BubbleView smartbar;
	SmartbarToggle toggleListener;
	Handler handler;
	Runnable updateTask;
	/**
	 * Six hours in milliseconds.
	 */
	long pollInterval = 6 * 3600000L;
	boolean barHidden;

	private WindowManager windowManager;
	private final ArrayList bubbles = new ArrayList();
	private final ArrayList allViews = new ArrayList();
	private final ArrayList dragListeners = new ArrayList();
	private final ArrayList receivers = new ArrayList();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences("com.velneza.sharedprefs", Context.MODE_MULTI_PROCESS);
		// Stops before any window, receiver or handler is made; handler stays null, so cleanup and
		// onConfigurationChanged do nothing.
		if (prefs.getBoolean("com.velneza.smartbaruninstalled", false)) {
			stopSelf();
			return;
		}
		handler = new Handler(Looper.getMainLooper());
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels, height = metrics.heightPixels;
		// A square screen counts as vertical.
		boolean vertical = height >= width;
		// 64 dp in pixels, for example 128 at density 2.0; the same value is the bubble size and
		// the drag grid size.
		int size = (int) (64 * metrics.density);

		popup = new SmartBarView(this, windowManager, width, height);
		toggleListener = new SmartbarToggle(popup);
		// The toggle shares this very list, so it sees the bubbles the loop below adds.
		toggleListener.items = bubbles;
		toggleListener.inactive_background = getResources().getDrawable(R.drawable.smartbar_inactive);
		toggleListener.active_background = getResources().getDrawable(R.drawable.smartbar_active);

		smartbar = new BubbleView(this, size, true);
		smartbar.image.setImageResource(R.drawable.smartbar_main);
		smartbar.image.setBackgroundDrawable(toggleListener.inactive_background);
		smartbar.setOnClickListener(new DoubleTapListener(this));
		toggleListener.mainButton = smartbar;
		// By default the main button sits at the left edge, at half the screen height.
		addBubble(smartbar, "MainButton", 0, height / 2, prefs, vertical, size, new HideSmartbarListener(this));

		for (int i = 0; i < VIEW_TYPES.length; i++) {
			BubbleView bubble = new BubbleView(this, size, false);
			bubble.image.setImageResource(BUBBLE_IMAGES[i]);
			bubble.setVisibility(BubbleView.INVISIBLE);
			bubble.setOnClickListener(new ViewTypeClickListener(VIEW_TYPES[i], toggleListener));
			bubbles.add(bubble);
			// The four bubbles are stacked one size apart at x = size; for example with height
			// 1920 and size 128, i = 0..3 give y = 704, 832, 960 and 1088.
			addBubble(bubble, VIEW_TYPES[i], size, height / 2 + (i - 2) * size, prefs, vertical, size, null);
		}

		register(new HideBarReceiver(this), "com.velneza.hidesmartbar");
		register(new ShowBarReceiver(this), "com.velneza.showsmartbar");
		register(new PermissionHiddenReceiver(this), "com.velneza.permhidesmartbar");
		register(new UninstallReceiver(this), "com.velneza.uninstallsmartbar");

		// A permanent hide stored earlier is applied at once at start.
		if (prefs.getBoolean("com.velneza.smartbarpermhidden", false)) {
			smartbar.hideWithAnimation();
			barHidden = true;
		}

		updateTask = new PollRunnable(this);
		// The first poll waits pollInterval minus the time since the last update, never less than
		// 0; for example an update 2 hours ago gives a 4 hour wait, while no stored update counts
		// from 0 and runs at once.
		long sinceUpdate = System.currentTimeMillis() - prefs.getLong("LastAppWallUpdate", 0);
		handler.postDelayed(new DelayedTaskRunnable(this), Math.max(0, pollInterval - sinceUpdate));
	}

	/**
	 * Places a bubble at its saved grid position, or the given one, and makes it draggable.
	 */
	private void addBubble(BubbleView bubble, String tag, int x, int y, SharedPreferences prefs,
			boolean vertical, int gridSize, DropListener dropListener) {
		bubble.setTag(tag);
		bubble.windowManager = windowManager;
		// The saved keys swap between orientations: in portrait x comes from tag+"xpos", in
		// landscape from tag+"ypos", and y the other way round.
		bubble.windowParams.x = prefs.getInt(tag + (vertical ? "xpos" : "ypos"), x);
		bubble.windowParams.y = prefs.getInt(tag + (vertical ? "ypos" : "xpos"), y);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		SmartbarDragListener drag = new SmartbarDragListener(bubble, windowManager, gridSize, vertical, allViews,
				metrics.widthPixels, metrics.heightPixels, popup, dropListener);
		bubble.setOnLongClickListener(drag);
		bubble.setOnTouchListener(drag);
		// Kept so onConfigurationChanged can pass each drag listener the new orientation and size.
		dragListeners.add(drag);
		allViews.add(bubble);
		windowManager.addView(bubble, bubble.windowParams);
	}

	private void register(BroadcastReceiver receiver, String action) {
		registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		receivers.add(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// popup is null when onCreate stopped early because of the uninstalled flag.
		if (popup == null) return;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boolean vertical = metrics.heightPixels >= metrics.widthPixels;
		popup.resize(vertical, metrics.widthPixels, metrics.heightPixels);
		for (Object drag : dragListeners) {
			((SmartbarDragListener) drag).setOrientation(vertical, metrics.widthPixels, metrics.heightPixels);
		}
	}

	/**
	 * A hidden smartbar is closed first, so no bubble stays on screen without its main button.
	 */
	void setBarHidden(boolean hidden) {
		barHidden = hidden;
		if (hidden) {
			toggleListener.restore();
		}
	}

	/**
	 * Removes every window and receiver and stops the poll.
	 */
	void cleanup() {
		// Returns at once when onCreate bailed out or cleanup already ran, so nothing is removed
		// or unregistered twice.
		if (handler == null) return;
		handler.removeCallbacksAndMessages(null);
		for (Object receiver : receivers) {
			unregisterReceiver((BroadcastReceiver) receiver);
		}
		receivers.clear();
		for (Object view : allViews) {
			windowManager.removeView((BubbleView) view);
		}
		allViews.clear();
		// popup is not in allViews, so it is removed on its own.
		windowManager.removeView(popup);
		handler = null;
	}

	@Override
	public void onDestroy() {
		cleanup();
		super.onDestroy();
	}
}
