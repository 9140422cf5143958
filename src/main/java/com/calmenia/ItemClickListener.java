package com.calmenia;

import android.view.View;

/**
 * A tap on a grid item: a widget is shown in the panel, the ADD button adds a widget, the FACEBOOK
 * button shows the notification popup.
 */
public final class ItemClickListener implements View.OnClickListener {
    private final InAppService service;
    private final int position;

    public ItemClickListener(InAppService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        MenuButtonView item = (MenuButtonView) service.buttonViews.get(position);
        if (item == null) return;
        if (item.isWidget) {
            service.handler.post(new WidgetDisplayTask(service.widgetPlacer, item.widgetId));
        } else if ("ADD".equals(item.name)) {
            service.addWidget();
        } else if ("FACEBOOK".equals(item.name)) {
            service.popup.show(view);
        }
    }
}
