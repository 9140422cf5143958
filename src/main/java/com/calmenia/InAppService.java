/*
 * Runs the overlay as a started service whose windows are all added through the window manager.
 * onCreate opens the preferences, measures the screen, builds the page views and adds them as one
 * full-screen window, then creates the widget placer, floating menu and popup. It then registers
 * itself with the Facebook session manager and starts the connection monitor. The floating menu is
 * shown at once when the theme images were downloaded before; otherwise handleMessage counts the
 * download messages and shows it after all five succeed. Loads from other threads arrive through
 * notifyEvent, which moves the page rebuilding onto the main thread.
 */
package com.calmenia;

import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calmenia.FB.FbLogin;
import com.calmenia.FB.FbSessionManager;
import com.calmenia.analytics.EventTracker;
import com.calmenia.db.MenuDatabase;
import com.calmenia.images.ImageSlot;
import com.calmenia.images.ZipDownloadTask;
import com.calmenia.menu.Config;
import com.calmenia.menu.ConnectionMonitor;
import com.calmenia.menu.DisplayHelper;
import com.calmenia.menu.FloatingMenuBuilder;
import com.calmenia.menu.LoadState;
import com.calmenia.menu.MenuViewFactory;
import com.calmenia.menu.NotifyPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The overlay: a full-screen page view (a home page and the Facebook pages, flipped by vertical
 * swipes), the panel that shows widgets, and the floating menu's buttons and small M window, each
 * in its own window. It downloads the theme images it draws with when they are missing, and keeps
 * the Facebook pages filled through the connection monitor.
 */
public class InAppService extends Service implements Handler.Callback {
    /**
     * The database file name handed to MenuDatabase when the widget slots are read.
     */
    public static final String dbName = "calmenia.db";
    /**
     * Identifies this service's widget host to the system's widget manager.
     */
    static final int HOST_ID = 1024;
    /**
     * Indexed by pageFlipper's displayed child: 0 the home page, 1 the Facebook pages.
     */
    static final String[] PAGE_ICONS = {"page_home", "page_facebook"};
    /**
     * Indexed by facebookFlipper's displayed child, in the order its three pages are added:
     * newsfeed, photos, notifications.
     */
    static final String[] FACEBOOK_ICONS = {"fb_newsfeed", "fb_messages", "fb_notifications"};

    /**
     * These statics are set in onCreate and read from other classes, such as the preferences in
     * FbSessionManager.fetchUser; they are null before the first onCreate.
     */
    public static AppWidgetManager appWidgetManager;
    public static AppWidgetHost appWidgetHost;
    public static EventTracker tracker;
    public static SharedPreferences preferences;

    public WindowManager windowManager;
    public Handler handler;
    public MenuViewFactory viewFactory;
    public DisplayHelper displayHelper;
    public FloatingMenuBuilder floatingMenu;
    public WidgetPlacer widgetPlacer;
    public WidgetPlacer iconLoader;
    public WidgetScheduler scheduler = new WidgetScheduler();
    public SlideAnimations animations = new SlideAnimations();
    public ConnectionMonitor connectionMonitor;
    public NotifyPopup popup;

    /** Every item on the grid, menu buttons and widgets, by cell. */
    public Hashtable buttonViews = new Hashtable();
    /**
     * Button type to grid cell, filled by registerButton; the cell is the key into buttonViews.
     */
    public Hashtable registeredButtons = new Hashtable();
    public ArrayList widgetSlots = new ArrayList();
    public List<MenuEntry> defaultItems;
    /**
     * Replaced by defaultItems once createMenuItems has run in showFloatingMenu.
     */
    public List<MenuEntry> menuItems = new ArrayList<MenuEntry>();
    public int displayMode;
    public int themeIndex;
    public boolean menuShown;
    public WindowManager.LayoutParams smallIconParams;
    public ImageView smallIconView;
    public WindowManager itemLayout;

    boolean editMode;
    boolean contextMenuEnabled = true;
    boolean panelShown;
    /**
     * -1 means no widget is shown.
     */
    int shownWidgetId = -1;
    float pageTouchStartX, pageTouchStartY, touchStartX, touchStartY;

    FrameLayout root;
    ViewFlipper pageFlipper, facebookFlipper, newsfeedFlipper, messagesFlipper, notificationsFlipper, contentFlipper;
    ImageView pageIcon, likeIcon;
    TextView likeCountView, commentCountView, userView;
    PageIndicator pageIndicator;
    Panel panel;
    View phoneView, smsView;
    LinearLayout widgetContainer;
    FeedItem[] newsfeedItems, notificationItems;
    /**
     * Count of download messages received and whether any reported failure; read in handleMessage.
     */
    private int downloadsDone;
    private boolean downloadFailed;

    /**
     * Undoes enterEditMode: clears the flag and returns every grid item from 0.6 to full opacity.
     */
    final Runnable stopEditModeTask = new Runnable() {
        @Override
        public void run() {
            editMode = false;
            for (Object item : buttonViews.values()) ((MenuButtonView) item).imageView.setAlpha(1f);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the display mode and theme below and the static field that
        // other classes read all depend on it.
        preferences = getSharedPreferences("calmenia", MODE_PRIVATE);
        displayMode = preferences.getInt("displayMode", 1);
        themeIndex = preferences.getInt("themeIndex", 0);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The same window manager under a second name.
        itemLayout = windowManager;
        // On the main looper with this service as callback, so download messages reach
        // handleMessage and notifyEvent's work runs where views may be changed.
        handler = new Handler(Looper.getMainLooper(), this);
        tracker = new EventTracker(this);
        displayHelper = new DisplayHelper(this, getResources().getDisplayMetrics());
        // Both measurements must come before buildPages, which reads the item size, icon size and
        // screen height.
        displayHelper.measureScreen();
        displayHelper.measureGrid();
        viewFactory = new MenuViewFactory(this);
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new AppWidgetHost(this, HOST_ID);

        buildPages();
        WindowManager.LayoutParams rootParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The page view is one full-screen system-alert window; being not focusable, it leaves key
        // input to the window beneath.
        windowManager.addView(root, rootParams);

        widgetPlacer = new WidgetPlacer(this, displayHelper);
        iconLoader = widgetPlacer;
        widgetSlots = MenuDatabase.getInstance(this, dbName).widgetSlots();
        floatingMenu = new FloatingMenuBuilder(this, displayHelper);
        popup = new NotifyPopup(this);

        // Registered before the monitor starts, so loads it triggers can find the service; the
        // session manager drops reports while no service is set.
        FbSessionManager.getInstance().serviceRef = new WeakReference(this);
        connectionMonitor = new ConnectionMonitor(this);
        connectionMonitor.start();

        // The flag is only written after a fully successful download, so any failed or interrupted
        // download is retried on the next start.
        if (preferences.getBoolean("imagesDownloaded", false)) {
            showFloatingMenu();
        } else {
            ImageSlot.startDownload(this, handler);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectionMonitor.connectivityReceiver);
        windowManager.removeView(root);
        // Only grid views still attached to a window are removed, since the window manager rejects
        // removing a view it does not hold.
        for (Object item : buttonViews.values()) {
            View view = ((MenuButtonView) item).imageView;
            if (view.getParent() != null) windowManager.removeView(view);
        }
        if (smallIconView != null) windowManager.removeView(smallIconView);
        super.onDestroy();
    }

    private static TextView text(android.content.Context context, int color) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(18);
        return view;
    }

    /** The page flipper with the home and Facebook pages, the page icon, indicator and panel. */
    private void buildPages() {
        root = new FrameLayout(this);
        root.setBackgroundColor(0xE0101820);
        pageFlipper = new ViewFlipper(this);
        LinearLayout home = new LinearLayout(this);
        home.setOrientation(LinearLayout.VERTICAL);
        home.setGravity(Gravity.CENTER);
        TextClock clock = new TextClock(this);
        clock.setTextSize(48);
        clock.setTextColor(0xFFFFFFFF);
        home.addView(clock);
        userView = text(this, 0xFFB0C4E8);
        home.addView(userView);
        pageFlipper.addView(home);

        facebookFlipper = new ViewFlipper(this);
        LinearLayout newsfeed = new LinearLayout(this);
        newsfeed.setOrientation(LinearLayout.VERTICAL);
        newsfeedFlipper = new ViewFlipper(this);
        // Height 0 with weight 1 lets the post flipper take all the height the counts row leaves.
        newsfeed.addView(newsfeedFlipper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout counts = new LinearLayout(this);
        likeIcon = new ImageView(this);
        likeCountView = text(this, 0xFFFFFFFF);
        commentCountView = text(this, 0xFFFFFFFF);
        commentCountView.setPadding(displayHelper.getItemSize() / 2, 0, 0, 0);
        counts.addView(likeIcon, new LinearLayout.LayoutParams(displayHelper.getItemSize(), displayHelper.getItemSize()));
        counts.addView(likeCountView);
        counts.addView(commentCountView);
        newsfeed.addView(counts);
        facebookFlipper.addView(newsfeed);
        messagesFlipper = new ViewFlipper(this);
        facebookFlipper.addView(messagesFlipper);
        notificationsFlipper = new ViewFlipper(this);
        facebookFlipper.addView(notificationsFlipper);
        pageFlipper.addView(facebookFlipper);
        root.addView(pageFlipper);
        // These run only after the count views and like icon exist, because buildNewsfeed writes
        // into them.
        buildNewsfeed();
        buildMessages();
        buildNotifications();

        // Clickable views consume the down event, so the swipe listeners also receive the moves
        // and the lift that follow it.
        pageFlipper.setClickable(true);
        newsfeedFlipper.setClickable(true);
        notificationsFlipper.setClickable(true);
        pageFlipper.setOnTouchListener(new ViewSwipeListener(this));
        newsfeedFlipper.setOnTouchListener(new FacebookNewsfeedSwipeListener(this));
        messagesFlipper.setOnTouchListener(new FacebookMessagesSwipeListener(this));
        notificationsFlipper.setOnTouchListener(new FacebookNotificationsSwipeListener(this));

        pageIcon = new ImageView(this);
        root.addView(pageIcon, new FrameLayout.LayoutParams(displayHelper.getIconSize(), displayHelper.getIconSize(),
                Gravity.TOP | Gravity.RIGHT));
        pageIndicator = new PageIndicator(this);
        root.addView(pageIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                displayHelper.getItemSize(), Gravity.BOTTOM));

        panel = new Panel(this);
        contentFlipper = new ViewFlipper(this);
        // Five empty frames come first, so the widget view added below is child 5 of
        // contentFlipper.
        for (int i = 0; i < 5; i++) contentFlipper.addView(new FrameLayout(this));
        LinearLayout widgetView = new LinearLayout(this);
        widgetView.setOrientation(LinearLayout.VERTICAL);
        phoneView = new View(this);
        smsView = new View(this);
        widgetContainer = new LinearLayout(this);
        widgetView.addView(phoneView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.getIconSize()));
        widgetView.addView(smsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHelper.getIconSize()));
        widgetView.addView(widgetContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        contentFlipper.addView(widgetView);
        panel.addView(contentFlipper);
        // The panel takes the lower half of the screen.
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                displayHelper.getScreenHeight() / 2, Gravity.BOTTOM));
    }

    /** One page per post; a single empty page while nothing is loaded. */
    private void buildNewsfeed() {
        newsfeedFlipper.removeAllViews();
        // Works on a copy so the placeholder item never enters FbLogin.feed; the list holds at
        // least one item, so index 0 below always exists.
        List feed = new ArrayList(FbLogin.feed);
        if (feed.isEmpty()) feed.add(new FeedItem());
        newsfeedItems = new FeedItem[feed.size()];
        for (int i = 0; i < newsfeedItems.length; i++) {
            newsfeedItems[i] = (FeedItem) feed.get(i);
            newsfeedFlipper.addView(feedPage(newsfeedItems[i], newsfeedItems[i].title));
        }
        FeedItem first = newsfeedItems[0];
        likeCountView.setText(first.likeCount);
        // A count of "0" hides its text but keeps its space, since the view is made invisible
        // rather than gone.
        likeCountView.setVisibility(first.likeCount.equals("0") ? View.INVISIBLE : View.VISIBLE);
        commentCountView.setText(first.commentCount);
        commentCountView.setVisibility(first.commentCount.equals("0") ? View.INVISIBLE : View.VISIBLE);
        // Both the count and the like icon open the first post only.
        likeCountView.setOnClickListener(new FacebookPostClickListener(this, first.postId));
        likeIcon.setOnClickListener(new FacebookPostClickListener(this, first.postId));
    }

    /** One page per photo of the feed. */
    private void buildMessages() {
        messagesFlipper.removeAllViews();
        for (Object photo : FbLogin.photos) {
            ImageView image = new ImageView(this);
            image.setImageDrawable(((ImageSlot) photo).imageView.getDrawable());
            messagesFlipper.addView(image);
        }
        // An empty text page keeps the flipper from having no child when there are no photos.
        if (FbLogin.photos.isEmpty()) messagesFlipper.addView(text(this, 0xFFFFFFFF));
    }

    /** One page per notification, its text as the caption. */
    private void buildNotifications() {
        notificationsFlipper.removeAllViews();
        List notifications = FbLogin.notifications;
        // Never fewer than one page: 3 notifications give 3 items, none gives one empty item.
        notificationItems = new FeedItem[Math.max(1, notifications.size())];
        for (int i = 0; i < notificationItems.length; i++) {
            notificationItems[i] = new FeedItem();
            if (i < notifications.size()) notificationItems[i].caption = ((ImageSlot) notifications.get(i)).url;
            // Notification pages have an empty title, and their caption is the slot's url field.
            notificationsFlipper.addView(feedPage(notificationItems[i], ""));
        }
    }

    private View feedPage(FeedItem item, String title) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = text(this, 0xFFFFFFFF);
        titleView.setText(title);
        page.addView(titleView);
        item.captionView = text(this, 0xFF5A6DAA);
        item.captionView.setBackgroundColor(0xFFF0F2F8);
        // The caption is shortened to the 120-character limit before it is wrapped in the font
        // markup.
        item.captionView.setText(Html.fromHtml("<font color='#5A6DAA'>" + FbSessionManager.shortenCaption(item.caption) + "</font>"));
        page.addView(item.captionView);
        return page;
    }

    /**
     * The connection monitor and the session manager report here, from any thread: 2 the user is
     * known, 8 the feed and 9 the notifications were loaded.
     */
    public void notifyEvent(final int event, int detail) {
        // Callers may be on background threads, so every change to views is posted to the
        // main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == 2) {
                    FbLogin user = FbSessionManager.getInstance().userStore.getUser();
                    userView.setText(user == null ? "" : user.name);
                } else if (event == 8) {
                    buildNewsfeed();
                    buildMessages();
                    // After the feed, the popup is sent messages with arg2 2 and 3; after
                    // notifications, arg2 1.
                    popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 2));
                    popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 3));
                } else if (event == 9) {
                    buildNotifications();
                    popup.handler.sendMessage(Message.obtain(popup.handler, 0, 0, 1));
                }
            }
        });
    }

    /** Counts the theme image archives as they arrive; once all are unpacked the menu is built. */
    @Override
    public boolean handleMessage(Message msg) {
        // Anything other than a download message is reported as not handled.
        if (msg.what != ZipDownloadTask.DOWNLOADED) return false;
        downloadsDone++;
        // arg2 0 marks a failed archive, and one failure spoils the whole set.
        downloadFailed |= msg.arg2 == 0;
        // Decided on the fifth message: four successes and one failure set the state to Failed,
        // leave the flag unsaved and show no menu.
        if (downloadsDone == 5) {
            Config.downloadState = downloadFailed ? LoadState.Failed : LoadState.Done;
            if (!downloadFailed) {
                preferences.edit().putBoolean("imagesDownloaded", true).commit();
                showFloatingMenu();
            }
        }
        return true;
    }

    private void showFloatingMenu() {
        floatingMenu.createMenuItems();
        // menuItems only points at defaultItems after createMenuItems has run.
        menuItems = defaultItems;
        floatingMenu.showMenu();
        menuShown = true;
        // The like icon's image is set here because the theme image it uses may only exist after
        // the download.
        likeIcon.setImageBitmap(FeedItem.loadBitmap(this, "facebook_s", false));
        updatePageIcon();
    }

    /**
     * Precondition: buttonViews already holds a MenuButtonView at this cell, and its view is then
     * added as a window of its own with the button's own layout.
     */
    public void registerButton(String type, int position) {
        registeredButtons.put(type, position);
        MenuButtonView button = (MenuButtonView) buttonViews.get(position);
        button.imageView.setOnClickListener(new ItemClickListener(this, position));
        button.imageView.setOnLongClickListener(new ItemLongClickListener(this));
        button.imageView.setOnTouchListener(new ItemTouchListener(this, position, false));
        windowManager.addView(button.imageView, button.layoutParams);
    }

    public void addMenuItem(MenuEntry entry) {
        floatingMenu.addItemView(entry);
    }

    public void addContentItem(MenuEntry entry) {
        floatingMenu.addItemView(entry);
    }

    /**
     * Only indices present in CategoryRegistry (0, 5, 9, 15) have a category to update.
     */
    public void updateCategory(int index, int extra) {
        ((Category) CategoryRegistry.categories.get(index)).extra = extra;
    }

    /**
     * Invisible rather than removed, so the button windows keep their places.
     */
    public void setMenuShown(boolean shown) {
        menuShown = shown;
        for (Object item : buttonViews.values()) {
            ((MenuButtonView) item).imageView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Binds the first installed widget provider that is not on the screen yet and places it. */
    void addWidget() {
        // A provider counts as placed when a widget cell's name equals its label. With providers A
        // and B where A is placed, B is bound and placed. Only one provider is tried per call,
        // whether or not binding succeeds; when every provider is placed, nothing happens.
        for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
            boolean placed = false;
            for (Object item : buttonViews.values()) {
                placed |= ((MenuButtonView) item).isWidget && info.label.equals(((MenuButtonView) item).name);
            }
            if (placed) continue;
            int widgetId = appWidgetHost.allocateAppWidgetId();
            if (appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, info.provider)) {
                widgetPlacer.addWidget(widgetId);
            }
            return;
        }
    }

    void enterEditMode() {
        editMode = true;
        for (Object item : buttonViews.values()) ((MenuButtonView) item).imageView.setAlpha(0.6f);
    }

    void setContextMenuEnabled(boolean enabled) {
        contextMenuEnabled = enabled;
    }

    void updatePageIcon() {
        // The icon follows the page shown; a missing theme image leaves it empty.
        pageIcon.setImageBitmap(FeedItem.loadBitmap(this, PAGE_ICONS[pageFlipper.getDisplayedChild()], false));
    }

    void updateFacebookPageIcon() {
        pageIcon.setImageBitmap(FeedItem.loadBitmap(this, FACEBOOK_ICONS[facebookFlipper.getDisplayedChild()], false));
    }

    void onFacebookPageChanged() {
        pageIndicator.setVisibility(View.VISIBLE);
    }

    Panel getPanel() {
        return panel;
    }

    /**
     * Hides the soft keyboard for the overlay's window, using the root view's window token.
     */
    void hideKeypad() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(root.getWindowToken(), 0);
    }
}
