/*
 * Shows current weather in a small widget built from the same stored JSON string as the three-day
 * widget. Lifecycle callbacks and the accepted broadcasts lead to updateWidget, directly or
 * through refreshAllWidgets for every placed instance. updateWidget starts from placeholder text
 * and overwrites it from the JSON: city, current temperature, condition, icon, the
 * humidity/wind/feels-like line and today's high and low. It then sets the update time and a tap
 * intent that opens MainActivity. The layout is fixed, and this class does not redraw on resize.
 */
package com.dorlatro.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherWidgetCompactProvider extends AppWidgetProvider {
    private static final String PREFS_NAME = "CapacitorStorage";
    private static final String KEY_WEATHER = "widget_weather";
    /**
     * onReceive checks this action string to decide when to redraw, and requestRefresh sends it.
     */
    private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET_COMPACT";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        refreshAllWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || ACTION_REFRESH.equals(action)) {
            refreshAllWidgets(context);
        }
    }

    public static void requestRefresh(Context context) {
        Intent intent = new Intent(context, WeatherWidgetCompactProvider.class);
        intent.setAction(ACTION_REFRESH);
        context.sendBroadcast(intent);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetCompactProvider.class));
        for (int widgetId : ids) {
            updateWidget(context, manager, widgetId);
        }
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Unlike the three-day widget, no size check is made; every instance uses the compact
        // layout.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_compact);
        String city = "Konum";
        String temp = "--.-°C";
        String condition = "Veri bekleniyor";
        String minMax = "-- / --";
        String details = "Nem --% · Ruzgar -- km/sa · Hissedilen --°";
        String icon = "⛅";
        long updated = System.currentTimeMillis();

        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_WEATHER, null);
            if (raw != null) {
                JSONObject data = new JSONObject(raw);
                city = data.optString("city", city);
                double current = data.optDouble("temp", Double.NaN);
                if (!Double.isNaN(current)) {
                    // Locale.US keeps a decimal point whatever the device language, so 21.46
                    // becomes "21.5°C".
                    temp = String.format(Locale.US, "%.1f°C", current);
                }
                condition = data.optString("condition", condition);
                // A missing weatherCode is passed on as -1, and a missing isDay counts as daytime.
                icon = WeatherWidgetProvider.iconForCode(data.optInt("weatherCode", -1), data.optInt("isDay", 1));
                updated = data.optLong("updated", updated);

                double apparent = data.optDouble("apparent", Double.NaN);
                // Integer.MIN_VALUE marks a missing number. The details line is rebuilt only if
                // humidity or wind exists, so a feels-like value alone leaves the placeholder. For
                // example, humidity 60, no wind and apparent 18.6 give "Nem 60% · Ruzgar -- km/sa
                // · Hissedilen 19°".
                int humidity = data.optInt("humidity", Integer.MIN_VALUE);
                int wind = data.optInt("wind", Integer.MIN_VALUE);
                if (humidity != Integer.MIN_VALUE || wind != Integer.MIN_VALUE) {
                    String humidityVal = humidity == Integer.MIN_VALUE ? "--%" : humidity + "%";
                    String windVal = wind == Integer.MIN_VALUE ? "-- km/sa" : wind + " km/sa";
                    String apparentVal = Double.isNaN(apparent) ? "--°" : Math.round(apparent) + "°";
                    details = String.format(Locale.US, "Nem %s · Ruzgar %s · Hissedilen %s", humidityVal, windVal, apparentVal);
                }

                JSONArray days = data.optJSONArray("days");
                // Only the first day entry is used for today's high and low. The line is replaced
                // when at least one of the two is present, so a missing min shows as "Bugun 24° /
                // --".
                if (days != null && days.length() > 0) {
                    JSONObject today = days.optJSONObject(0);
                    if (today != null) {
                        double tempMax = today.optDouble("tempMax", Double.NaN);
                        double tempMin = today.optDouble("tempMin", Double.NaN);
                        if (!Double.isNaN(tempMax) || !Double.isNaN(tempMin)) {
                            String hi = Double.isNaN(tempMax) ? "--" : Math.round(tempMax) + "°";
                            String lo = Double.isNaN(tempMin) ? "--" : Math.round(tempMin) + "°";
                            minMax = String.format(Locale.US, "Bugun %s / %s", hi, lo);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // hata durumunda placeholder gostermeye devam
        }

        views.setTextViewText(R.id.widget_city, city);
        views.setTextViewText(R.id.widget_temp, temp);
        views.setTextViewText(R.id.widget_condition, condition);
        views.setTextViewText(R.id.widget_icon, icon);
        views.setTextViewText(R.id.widget_minmax, minMax);
        views.setTextViewText(R.id.widget_details, details);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR"));
        views.setTextViewText(R.id.widget_updated, sdf.format(new Date(updated)));

        Intent openIntent = new Intent(context, MainActivity.class);
        // The +4000 offset keeps this widget's request codes apart from the three-day widget's
        // +2000 range for the same widget ids.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId + 4000,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Every text view in the layout opens the app, so a tap anywhere on the widget behaves the
        // same.
        views.setOnClickPendingIntent(R.id.widget_city, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_temp, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_condition, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_minmax, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_details, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_updated, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_title, pendingIntent);

        // The RemoteViews is built fresh each time, so every call replaces all texts and click
        // targets for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
