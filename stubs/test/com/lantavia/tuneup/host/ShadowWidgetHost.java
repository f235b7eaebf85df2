/*
 * Host stand-in for tests: Robolectric's widget manager ignores updateAppWidget(ComponentName,
 * RemoteViews), the call a provider makes outside onUpdate. This shadow does the home screen's
 * part: it applies the views to every widget of that provider.
 */
package com.lantavia.tuneup.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @RealObject
    private AppWidgetManager manager;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(manager.getAppWidgetIds(provider), views);
    }
}
