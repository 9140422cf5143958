/*
 * Shows one of four smartbar screens, chosen once in onCreate from the launch intent, each built
 * in code as a dimmed page holding the panel that panel() makes. The app wall fills its list from
 * a cached archive or from paged downloads: loadContent starts over at page 0, loadMore asks for
 * the next page, and the download listeners feed pages into showResults. Several close-code fields
 * record why the screen closed; each action sets its own field before finish(), and onDestroy
 * reports only the field that belongs to currentView. The close receiver lives for the whole
 * activity, the battery receiver only while Utilities is shown.
 */
package com.velneza.smartbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.velneza.smartbar.toggle.AirplaneModeToggle;
import com.velneza.smartbar.toggle.BatteryStatusToggle;
import com.velneza.smartbar.toggle.BluetoothToggle;
import com.velneza.smartbar.toggle.FlashlightToggle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Full-screen smartbar page opened on the view named by the "VelneZaViewType" extra: AppWall,
 * Search, Utilities or Settings. Closing tracks the close code of the view on screen.
 */
public class VelneZaActivity extends Activity {

	/**
	 * List position i in the Settings menu shows MENU_LABELS[i], so reordering this array changes
	 * what each position stands for.
	 */
	static final String[] MENU_LABELS = { "Free Apps", "Search", "Utilities", "Contact us", "Hide smartbar",
			"Uninstall", "Help", "Exit" };

	/**
	 * Every code starts as "back", so a close with nothing recorded is reported as back. onDestroy
	 * reads activityCloseCode for AppWall, closeCode for Search, overlayCloseCode for Utilities
	 * and menuCloseCode for Settings.
	 */
	String menuCloseCode = "back", overlayCloseCode = "back", activityCloseCode = "back", closeCode = "back";
	/**
	 * Set by the close paths before closeBar(), which copies it into activityCloseCode.
	 */
	String closeReason;
	/**
	 * Set by each show method; onDestroy uses it to choose which close event to track.
	 */
	String currentView;

	AppListAdapter appListAdapter;
	ListView menuList;
	View overlayView;
	View closeButton;
	View loadingFooter;
	boolean loadingMore;
	/**
	 * Turns true when a downloaded page has no items; loadContent clears it.
	 */
	boolean allResultsLoaded;
	int pageNum;
	/**
	 * Taken from the last valid archive and sent with the app wall close event.
	 */
	String archiveId;

	/**
	 * The primary row sits above the list and covers the first load; the secondary row is the list
	 * footer.
	 */
	ViewGroup primaryStatusLayout, secondaryStatusLayout;
	View primaryProgressView, secondaryProgressView;
	View primaryErrorView, secondaryErrorView;
	TextView primaryStatusText, secondaryStatusText;
	Button primaryReloadButton, secondaryReloadButton;

	SearchEditText searchField;
	ResultReceiver softInputReceiver;

	int batteryLevel;
	BatteryStatusToggle batteryStatus;

	/**
	 * Built with no looper argument, so it is bound to the thread that creates the activity; it
	 * runs the delayed keyboard task and backs softInputReceiver.
	 */
	private final Handler handler = new Handler();
	private final CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);
	private BatteryLevelReceiver batteryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so the page can be closed by a CloseVelneZaView broadcast from this app
		// whatever view it shows; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
		registerReceiver(closeReceiver, new IntentFilter("CloseVelneZaView"), Context.RECEIVER_NOT_EXPORTED);
		softInputReceiver = new ResultReceiver(handler);
		// A missing or unknown view type falls through to the app wall.
		String viewType = getIntent().getStringExtra("VelneZaViewType");
		if ("Search".equals(viewType)) {
			showSearch("Smartbar");
		} else if ("Utilities".equals(viewType)) {
			showUtilities("Smartbar");
		} else if ("Settings".equals(viewType)) {
			showSettings();
		} else {
			showAppWall("Smartbar");
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		// Only showUtilities creates this receiver, so on every other screen it is still null
		// here.
		if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
		// For example, after hideSmartbar on the Settings screen, menuCloseCode holds
		// "hidesmartbar" and only that is tracked.
		if ("AppWall".equals(currentView)) {
			AnalyticsTracker.trackAppWallClose(this, archiveId, activityCloseCode);
		} else if ("Search".equals(currentView)) {
			AnalyticsTracker.trackSearchClose(this, closeCode);
		} else if ("Utilities".equals(currentView)) {
			AnalyticsTracker.trackUtilitiesClose(this, overlayCloseCode);
		} else if ("Settings".equals(currentView)) {
			AnalyticsTracker.trackSettingsClose(this, menuCloseCode);
		}
		super.onDestroy();
	}

	/** A transparent page that holds a white panel; a tap outside the panel goes to the page. */
	private LinearLayout panel(String title, View closeView) {
		FrameLayout page = new FrameLayout(this);
		// Alpha 0x80 makes the page a half-transparent black over what lies behind it.
		page.setBackgroundColor(0x80000000);
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0xFF303438);
		// A clickable panel takes the taps that land on it, so only taps outside it reach the
		// click listener set on overlayView.
		panel.setClickable(true);
		LinearLayout header = new LinearLayout(this);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setTextColor(0xFFFFFFFF);
		header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(closeView);
		panel.addView(header);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Margins are raw pixels: 24 at the sides, 48 at the top and bottom.
		params.setMargins(24, 48, 24, 48);
		page.addView(panel, params);
		// Kept so the show methods can attach an outside-tap listener to the page; setContentView
		// replaces whatever screen was shown before.
		overlayView = page;
		setContentView(page);
		return panel;
	}

	private Button button(String label, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(listener);
		return button;
	}

	void showAppWall(String from) {
		currentView = "AppWall";
		LinearLayout panel = panel("Free Apps", button("Close", new AppWallCloseClickListener(this)));
		overlayView.setOnClickListener(new TransparentClickListener(this));

		primaryProgressView = new ProgressBar(this);
		primaryStatusText = new TextView(this);
		primaryReloadButton = button("Reload", null);
		// The reload button stands as the error view but is not added here; showError puts it into
		// the row when a load fails.
		primaryErrorView = primaryReloadButton;
		primaryStatusLayout = new LinearLayout(this);
		primaryStatusLayout.addView(primaryProgressView);
		primaryStatusLayout.addView(primaryStatusText);
		panel.addView(primaryStatusLayout);

		secondaryProgressView = new ProgressBar(this);
		secondaryStatusText = new TextView(this);
		secondaryReloadButton = button("Reload", null);
		secondaryErrorView = secondaryReloadButton;
		secondaryStatusLayout = new LinearLayout(this);
		secondaryStatusLayout.addView(secondaryProgressView);
		secondaryStatusLayout.addView(secondaryStatusText);
		// The footer starts hidden, and showResults hides it again after each page.
		loadingFooter = secondaryStatusLayout;
		loadingFooter.setVisibility(View.GONE);

		ListView list = new ListView(this);
		// Added before setAdapter; the false flag makes the footer unselectable, so taps on it
		// never reach the item click listener.
		list.addFooterView(loadingFooter, null, false);
		appListAdapter = new AppListAdapter(this);
		list.setAdapter(appListAdapter);
		list.setOnItemClickListener(new ItemClickListener(this));
		list.setOnScrollListener(new ListScrollListener(this));
		panel.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		// A valid cached archive is shown at once with no download; anything else starts a load
		// from page 0.
		String cached = AppWallCache.loadJson(this);
		if (AppItem.isValidArchive(cached)) {
			showResults(cached);
		} else {
			loadContent();
		}
	}

	/** Loads the app wall again from its first page. */
	void loadContent() {
		// Paging and the list are reset before the download, so a reload never appends to the old
		// results.
		pageNum = 0;
		allResultsLoaded = false;
		appListAdapter.items.clear();
		appListAdapter.notifyDataSetChanged();
		primaryStatusLayout.setVisibility(View.VISIBLE);
		primaryStatusText.setText("Loading...");
		// The first page goes through QueryListener, while later pages in loadMore go through
		// ResultListener.
		new UrlDownloadTask(new QueryListener(this)).execute(AppWallCache.buildUrl(this, pageNum, null));
	}

	void loadMore() {
		// Incremented before the URL is built, so the first loadMore after loadContent asks for
		// page 1.
		pageNum++;
		new UrlDownloadTask(new ResultListener(this)).execute(AppWallCache.buildUrl(this, pageNum, null));
	}

	/** Adds the items of one downloaded page; a page that is no archive shows the error state. */
	void showResults(String json) {
		// Cleared on failure as well as on success, so another page load can start.
		loadingMore = false;
		AppArchive archive = AppItem.isValidArchive(json) ? AppItem.parseArchive(json) : null;
		if (archive == null) {
			// A failed page puts both rows into the error state, the top row and the footer alike.
			showError(primaryStatusLayout, primaryProgressView, primaryErrorView, primaryStatusText, primaryReloadButton);
			showError(secondaryStatusLayout, secondaryProgressView, secondaryErrorView, secondaryStatusText,
					secondaryReloadButton);
			return;
		}
		archiveId = archive.archiveId;
		// An empty page ends the paging; for example page 3 answering "Items": [] sets
		// allResultsLoaded while the list keeps its earlier items.
		if (archive.items.isEmpty()) allResultsLoaded = true;
		appListAdapter.items.addAll(archive.items);
		appListAdapter.notifyDataSetChanged();
		// The top row stays visible, reading "No apps", only when the list as a whole is still
		// empty after this page.
		primaryStatusLayout.setVisibility(appListAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
		primaryStatusText.setText(appListAdapter.items.isEmpty() ? "No apps" : "");
		loadingFooter.setVisibility(View.GONE);
	}

	private void showError(ViewGroup layout, View progress, View error, TextView text, Button reload) {
		layout.setVisibility(View.VISIBLE);
		layout.removeView(progress);
		// The reload button is inserted at index 0 only while it has no parent, so a second
		// failure does not try to add it again; adding a view that already has a parent would
		// throw.
		if (error.getParent() == null) layout.addView(error, 0);
		text.setText("Could not load the apps");
		// Each failure sets a new ReloadClickListener on the button.
		reload.setOnClickListener(new ReloadClickListener(this));
	}

	void closeBar() {
		// For example, the close button sets closeReason to "closebutton", and that value is what
		// onDestroy reports for the app wall.
		activityCloseCode = closeReason;
		finish();
	}

	void showSearch(String from) {
		currentView = "Search";
		LinearLayout panel = panel("Search", button("Close", new CloseClickListener(this)));
		searchField = new SearchEditText(this, this);
		searchField.setSingleLine();
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
		panel.addView(searchField);
		// The keyboard task is posted to run 200 ms later instead of at once.
		handler.postDelayed(new ShowKeyboardRunnable(this), 200);
	}

	/** Runs the typed query as a web search. */
	void onSearch(TextView view) {
		String query = view.getText().toString();
		// Only the tracking call gets the URL-encoded query; the search intent carries the raw
		// text.
		AnalyticsTracker.trackSearch(Uri.encode(query), this);
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		// The web search starts in a new task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	void onSearchKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release of the back key closes the page, so one press does not act twice; the
		// close is reported as "backbutton".
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			closeCode = "backbutton";
			finish();
		}
	}

	void showUtilities(String from) {
		currentView = "Utilities";
		closeButton = button("Close", null);
		LinearLayout panel = panel("Utilities", closeButton);
		SlideOutClickListener slideOut = new SlideOutClickListener(this);
		// The close button and a tap outside the panel share one SlideOutClickListener.
		closeButton.setOnClickListener(slideOut);
		overlayView.setOnClickListener(slideOut);

		LinearLayout toggles = new LinearLayout(this);
		toggles.setGravity(Gravity.CENTER);
		batteryStatus = new BatteryStatusToggle(this);
		View[] buttons = { new AirplaneModeToggle(this), batteryStatus, new BluetoothToggle(this), new FlashlightToggle(this) };
		for (View toggle : buttons) {
			toggles.addView(toggle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		panel.addView(toggles);
		batteryReceiver = new BatteryLevelReceiver(this);
		// Registered only on this screen and unregistered in onDestroy.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		panel.addView(button("Browser", new PackageLaunchClickListener("com.android.chrome", null)));
		panel.addView(button("Wi-Fi", new ActionClickListener(Settings.ACTION_WIFI_SETTINGS, "wifi", null)));
		panel.addView(button("Display", new ActionClickListener(Settings.ACTION_DISPLAY_SETTINGS, "display", null)));
	}

	void showSettings() {
		currentView = "Settings";
		// A Space takes the place of a close button in the header, so leaving Settings without a
		// menu action keeps menuCloseCode at "back".
		LinearLayout panel = panel("Settings", new Space(this));
		menuList = new ListView(this);
		menuList.setAdapter(new StringListAdapter(this, new ArrayList(Arrays.asList(MENU_LABELS))));
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
		panel.addView(menuList);
	}

	void showHelp(String from) {
		// The source is always tracked as "settings", whatever from holds.
		AnalyticsTracker.trackHelpOpen(this, "settings");
		new AlertDialog.Builder(this).setTitle("Help")
				.setMessage("Tap the smartbar button twice to open the bubbles. Long press a bubble to move it; "
						+ "drop the button on the bar at the bottom to hide it.")
				.setPositiveButton("OK", null).show();
	}

	void hideSmartbar() {
		// The extra source "settings" is what HideBarReceiver passes on for tracking; the close
		// code is set before finish so that onDestroy reports it.
		sendBroadcast(new Intent("com.velneza.hidesmartbar").putExtra("source", "settings"));
		menuCloseCode = "hidesmartbar";
		finish();
	}

	void showUninstallDialog() {
		// One listener serves all three dialog buttons, while a cancelled dialog goes to
		// DialogCancelListener.
		ConfirmDialogClickListener listener = new ConfirmDialogClickListener(this);
		new AlertDialog.Builder(this).setTitle("Uninstall").setMessage("Remove the smartbar?")
				.setPositiveButton("Yes", listener).setNegativeButton("No", listener)
				.setNeutralButton("Cancel", listener).setOnCancelListener(new DialogCancelListener(this)).show();
	}

	void onUninstallConfirmed() {
		// The broadcast is sent first, then "uninstall" is recorded for onDestroy to track.
		sendBroadcast(new Intent("com.velneza.uninstallsmartbar"));
		menuCloseCode = "uninstall";
		finish();
	}

	void onUninstallDeclined() {
		// Leaving the dialog with No records "uninstalldeclined" before the page closes.
		menuCloseCode = "uninstalldeclined";
		finish();
	}
}
