/*
 * Fills a home-screen widget with up to seven forecast day cells from weather JSON that the app
 * stores in shared preferences. Redraws start from the system's widget callbacks, from the
 * broadcasts handled in onReceive, or from requestRefresh, which sends a broadcast back to this
 * provider. Each of these ends in updateWidget, called once per widget id. updateWidget starts
 * every cell with placeholders and overwrites them from the stored JSON where it parses. It then
 * pushes the text, the weekend colouring and a tap action that opens the app into RemoteViews.
 */
package com.dorlatro.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 7 günlük hücre widget'ı.
 */
public class WeatherWidgetWeeklyProvider extends AppWidgetProvider {

    private static final String PREFS_NAME = "CapacitorStorage";
    private static final String KEY_WEATHER = "widget_weather";
    private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET_WEEKLY";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from SUNDAY (1) to
     * SATURDAY (7); for example, Monday gives 2, which is index 1, "Pzt".
     */
    private static final String[] DAY_LABELS_TR = {"Pzr","Pzt","Sal","Çar","Per","Cum","Cmt"};

    @Override public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) updateWidget(context, mgr, id);
    }
    @Override public void onEnabled(Context context) { refreshAllWidgets(context); }
    @Override public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so standard widget broadcasts still reach onUpdate and
        // onEnabled; only the actions listed below then trigger a full refresh.
        super.onReceive(context, intent);
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) || ACTION_REFRESH.equals(action)) {
            refreshAllWidgets(context);
        }
    }

    /**
     * Sends an explicit broadcast to this provider; onReceive matches ACTION_REFRESH and redraws
     * every placed instance.
     */
    public static void requestRefresh(Context ctx) {
        Intent i = new Intent(ctx, WeatherWidgetWeeklyProvider.class).setAction(ACTION_REFRESH);
        ctx.sendBroadcast(i);
    }

    public static void refreshAllWidgets(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // Returns an empty array when no instance is placed, so the loop then does nothing.
        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, WeatherWidgetWeeklyProvider.class));
        for (int id : ids) updateWidget(ctx, mgr, id);
    }

    private static void updateWidget(Context context, AppWidgetManager mgr, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_weekly);

        String city = "Konum";
        long updatedMs = System.currentTimeMillis();
        // Parallel arrays where index i addresses the i-th of the seven cells; the drawing loop
        // below reads every array at indices 0 to 6.
        int[] dayIds = {R.id.week_d1,R.id.week_d2,R.id.week_d3,R.id.week_d4,R.id.week_d5,R.id.week_d6,R.id.week_d7};
        int[] iconIds = {R.id.week_i1,R.id.week_i2,R.id.week_i3,R.id.week_i4,R.id.week_i5,R.id.week_i6,R.id.week_i7};
        int[] tmaxIds = {R.id.week_t1,R.id.week_t2,R.id.week_t3,R.id.week_t4,R.id.week_t5,R.id.week_t6,R.id.week_t7};
        int[] tminIds = {R.id.week_n1,R.id.week_n2,R.id.week_n3,R.id.week_n4,R.id.week_n5,R.id.week_n6,R.id.week_n7};
        int[] precipIds = {R.id.week_p1,R.id.week_p2,R.id.week_p3,R.id.week_p4,R.id.week_p5,R.id.week_p6,R.id.week_p7};

        // Placeholders stay for any cell whose entry is missing or null, for cells past the end of
        // a shorter days array, and for all cells when no JSON is stored.
        String[] dayLabels = {"--","--","--","--","--","--","--"};
        String[] icons = {"⛅","⛅","⛅","⛅","⛅","⛅","⛅"};
        String[] tmaxes = {"--°","--°","--°","--°","--°","--°","--°"};
        String[] tmins  = {"--°","--°","--°","--°","--°","--°","--°"};
        String[] precips = {"","","","","","",""};
        boolean[] isWeekend = {false,false,false,false,false,false,false};

        // Any failure, such as malformed JSON, ends parsing silently; cells already filled keep
        // their values and the rest keep placeholders, so the widget is still drawn.
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String json = prefs.getString(KEY_WEATHER, null);
            if (json != null) {
                JSONObject root = new JSONObject(json);
                city = root.optString("city", "Konum");
                // Without an "updated" field, the header shows the time at which this update
                // began.
                updatedMs = root.optLong("updated", updatedMs);
                JSONArray days = root.optJSONArray("days");
                if (days != null) {
                    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // Only the first seven entries are used; a shorter array leaves the later
                    // cells at their placeholders.
                    int n = Math.min(7, days.length());
                    for (int i = 0; i < n; i++) {
                        JSONObject d = days.optJSONObject(i);
                        if (d == null) continue;
                        String dateStr = d.optString("date", "");
                        if (dateStr.length() >= 10) {
                            try {
                                Date dt = iso.parse(dateStr);
                                Calendar c = Calendar.getInstance();
                                c.setTime(dt);
                                int dow = c.get(Calendar.DAY_OF_WEEK);
                                // Bugün için "Bugün" göster
                                if (i == 0) {
                                    dayLabels[i] = "Bugün";
                                } else {
                                    dayLabels[i] = DAY_LABELS_TR[dow - 1];
                                }
                                // Weekend colouring is computed for every parsed entry, including
                                // the first one labelled as today.
                                isWeekend[i] = (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
                            } catch (Exception ignored) {
                                // On a parse failure, the label falls back to characters 5 to 9,
                                // the month-day part of a yyyy-MM-dd string; the length check
                                // above keeps substring in range. A short or missing date leaves
                                // "--".
                                dayLabels[i] = dateStr.substring(5, 10);
                            }
                        }
                        double tmax = d.optDouble("tempMax", Double.NaN);
                        double tmin = d.optDouble("tempMin", Double.NaN);
                        int code = d.optInt("weatherCode", -1);
                        int precip = d.optInt("precipProb", -1);
                        // Missing temperatures become NaN and show "--°"; other values are
                        // rounded, so 21.6 becomes "22°" and -0.4 becomes "0°".
                        tmaxes[i] = Double.isNaN(tmax) ? "--°" : Math.round(tmax) + "°";
                        tmins[i] = Double.isNaN(tmin) ? "--°" : Math.round(tmin) + "°";
                        icons[i] = WeatherWidgetProvider.iconForCode(code, 1);
                        // Precipitation shows only from 30 upward: 45 gives "45%", while 20 or a
                        // missing value (-1) gives an empty cell.
                        precips[i] = (precip >= 30) ? precip + "%" : "";
                    }
                }
            }
        } catch (Exception ignored) {}

        views.setTextViewText(R.id.week_city, city);
        // Only hours and minutes are shown, in the device's default time zone.
        String updTime = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR"))
            .format(new Date(updatedMs));
        views.setTextViewText(R.id.week_updated, updTime);

        int weekendColor = Color.parseColor("#FF8A8A");
        int dayColor = Color.parseColor("#B3D2EC");
        for (int i = 0; i < 7; i++) {
            views.setTextViewText(dayIds[i], dayLabels[i]);
            views.setTextViewText(iconIds[i], icons[i]);
            views.setTextViewText(tmaxIds[i], tmaxes[i]);
            views.setTextViewText(tminIds[i], tmins[i]);
            views.setTextViewText(precipIds[i], precips[i]);
            // Weekend cells get the first colour; weekdays and cells without a parsed date get the
            // second.
            views.setTextColor(dayIds[i], isWeekend[i] ? weekendColor : dayColor);
        }

        Intent launch = new Intent(context, MainActivity.class);
        // The request code is derived from the widget id, so each instance gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT updates an existing one with the same code rather
        // than creating another.
        PendingIntent pi = PendingIntent.getActivity(
            context, widgetId + 10000, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.week_city, pi);
        views.setOnClickPendingIntent(R.id.week_updated, pi);

        // Replaces this instance's entire view set with the one built here.
        mgr.updateAppWidget(widgetId, views);
    }
}
