package com.calmenia;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

/**
 * Widget display task
 * shows the widget in the content view of the lock screen
 */
public final class WidgetDisplayTask implements Runnable {
    //temporary widget id
    private int widgetId;
    //widget placer
    private WidgetPlacer widgetPlacer;

    /**
     * Constructor
     *
     * @param widgetPlacer placer that creates the widget view
     * @param widgetId     widget to show
     */
    public WidgetDisplayTask(WidgetPlacer widgetPlacer, int widgetId) {

        this.widgetPlacer = widgetPlacer;
        this.widgetId = widgetId;
    }

    /**
     * Child 5 of contentFlipper is the widget view throughout. If the panel is open on another
     * child it is toggled first, then reopened after the switch.
     */
    @Override
    public final void run() {

        //toggle the panel if another view is shown
        if (((InAppService) widgetPlacer.serviceRef.get()).panelShown) {
            if (((InAppService) widgetPlacer.serviceRef.get()).contentFlipper
                    .getDisplayedChild() != 5) {
                ((InAppService) widgetPlacer.serviceRef.get()).getPanel().toggle();
            }
        }

        //hide page indicator and keypad
        ((InAppService) widgetPlacer.serviceRef.get()).pageIndicator.setVisibility(View.GONE);
        ((InAppService) widgetPlacer.serviceRef.get()).hideKeypad();

        //set phone and sms view backgrounds
        ((InAppService) widgetPlacer.serviceRef.get()).phoneView.setBackgroundDrawable(new BitmapDrawable(((InAppService) widgetPlacer.serviceRef.get()).getResources(), FeedItem.loadBitmap((Context) widgetPlacer.serviceRef.get(), ((Theme) ThemeRegistry.themes.get(((InAppService) widgetPlacer.serviceRef.get()).themeIndex)).phoneBackground, true)));
        ((InAppService) widgetPlacer.serviceRef.get()).smsView.setBackgroundDrawable(new BitmapDrawable(((InAppService) widgetPlacer.serviceRef.get()).getResources(), FeedItem.loadBitmap((Context) widgetPlacer.serviceRef.get(), ((Theme) ThemeRegistry.themes.get(((InAppService) widgetPlacer.serviceRef.get()).themeIndex)).smsBackground, true)));

        //display widget view
        ((InAppService) widgetPlacer.serviceRef.get()).contentFlipper.setDisplayedChild(5);

        //hide page indicator
        ((InAppService) widgetPlacer.serviceRef.get()).pageIndicator.setVisibility(View.GONE);

        // This relies on panelShown reflecting the state after the first toggle.
        if (!((InAppService) widgetPlacer.serviceRef.get()).panelShown) {
            ((InAppService) widgetPlacer.serviceRef.get()).getPanel().toggle();
        }

        //if panel shows the widget view
        if (((InAppService) widgetPlacer.serviceRef.get()).panelShown && ((InAppService) widgetPlacer.serviceRef.get()).contentFlipper.getDisplayedChild() == 5) {
            ((InAppService) widgetPlacer.serviceRef.get()).shownWidgetId = widgetId;
            ((InAppService) widgetPlacer.serviceRef.get()).widgetContainer.removeAllViews();
            // The widget id is recorded and the container cleared first, so only one widget view
            // is hosted at a time. Listening starts before the view is created so the host
            // receives its updates.
            InAppService.appWidgetHost.startListening();
            //create the view
            AppWidgetHostView requestView = widgetPlacer.createWidgetView(widgetId);
            ((InAppService) widgetPlacer.serviceRef.get()).widgetContainer.setGravity(Gravity.CENTER);
            //add to view
            ((InAppService) widgetPlacer.serviceRef.get()).widgetContainer.addView(requestView);
        }
    }
}
