package com.calmenia;

/**
 * Keeps the widget host listening for widget updates while widgets are on the screen.
 */
public final class WidgetScheduler {
    private boolean active;

    public void setActive(boolean active) {
        if (active == this.active) return;
        this.active = active;
        if (active) {
            InAppService.appWidgetHost.startListening();
        } else {
            InAppService.appWidgetHost.stopListening();
        }
    }
}
