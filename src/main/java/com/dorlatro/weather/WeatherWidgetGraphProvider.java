/*
 * Renders a home-screen widget showing a city, the current temperature and a chart of temperatures
 * and precipitation chances, all read from one JSON string in shared preferences. Refreshes come
 * in through onUpdate, onEnabled or onReceive, which handles certain system broadcasts and the
 * custom action sent by requestRefresh. Each path ends in updateWidget for each widget id.
 * updateWidget parses the stored JSON into parallel per-point arrays, preferring hourly data and
 * falling back to daily data. It hands those arrays to buildChart to draw a bitmap, then pushes
 * text, chart and a tap handler that opens MainActivity in a single RemoteViews update.
 */
package com.dorlatro.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherWidgetGraphProvider extends AppWidgetProvider {

    private static final String PREFS_NAME = "CapacitorStorage";
    private static final String KEY_WEATHER = "widget_weather";
    /**
     * Custom broadcast action; requestRefresh sends it and onReceive matches it to redraw every
     * instance.
     */
    private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET_GRAPH";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) updateWidget(context, appWidgetManager, id);
    }

    @Override
    public void onEnabled(Context context) { refreshAllWidgets(context); }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call is kept so the standard widget broadcasts still reach onUpdate and
        // onEnabled; the checks below only add extra refresh triggers.
        super.onReceive(context, intent);
        if (intent == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || ACTION_REFRESH.equals(action)) {
            refreshAllWidgets(context);
        }
    }

    /**
     * Sends an explicit broadcast addressed to this provider class, so other code can trigger a
     * redraw without holding an AppWidgetManager or widget ids.
     */
    public static void requestRefresh(Context context) {
        Intent intent = new Intent(context, WeatherWidgetGraphProvider.class);
        intent.setAction(ACTION_REFRESH);
        context.sendBroadcast(intent);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Asks the manager for every placed instance of this provider; with none placed the array
        // is empty and nothing is drawn.
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, WeatherWidgetGraphProvider.class));
        for (int id : ids) updateWidget(context, mgr, id);
    }

    private static void updateWidget(Context context, AppWidgetManager mgr, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_graph);

        // Fallback values shown whenever the preference is missing or fields are absent; a null
        // values array means no chart bitmap is set.
        String city = "Konum";
        String temp = "--°";
        String summary = "Saatlik sıcaklık ve yağış";
        long updated = System.currentTimeMillis();
        double[] values = null;
        int[] codes = null;
        int[] rains = null;
        int[] isDay = null;
        String[] labels = null;

        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String json = prefs.getString(KEY_WEATHER, null);
            if (json != null) {
                JSONObject data = new JSONObject(json);
                city = data.optString("city", "Konum");
                // Keeps the current time as the default, so a missing "updated" field shows the
                // refresh time instead.
                updated = data.optLong("updated", updated);
                double current = data.optDouble("temp", Double.NaN);
                // NaN marks a missing temperature, so the "--°" placeholder stays; otherwise the
                // value is rounded, e.g. 21.6 becomes "22°".
                if (!Double.isNaN(current)) temp = Math.round(current) + "°";

                JSONArray hours = data.optJSONArray("hours");
                // Hourly data wins only with at least two entries, because the chart needs two
                // points for a line; otherwise the daily array is tried.
                if (hours != null && hours.length() >= 2) {
                    int n = Math.min(8, hours.length());
                    values = new double[n];
                    codes = new int[n];
                    rains = new int[n];
                    isDay = new int[n];
                    labels = new String[n];
                    for (int i = 0; i < n; i++) {
                        JSONObject h = hours.optJSONObject(i);
                        // A null entry is skipped, leaving that slot at the array defaults,
                        // including a null label that the drawing loop checks for.
                        if (h == null) continue;
                        values[i] = h.optDouble("temp", Double.NaN);
                        codes[i] = h.optInt("weatherCode", -1);
                        rains[i] = h.optInt("precipProb", 0);
                        isDay[i] = h.optInt("isDay", 1);
                        String t = h.optString("time", "");
                        // In a yyyy-MM-ddTHH:mm stamp, characters 11 and 12 are the hour; shorter
                        // strings get "--".
                        labels[i] = t.length() >= 16 ? t.substring(11, 13) : "--";
                    }
                    summary = "8 saatlik sıcaklık ve yağış olasılığı";
                } else {
                    JSONArray days = data.optJSONArray("days");
                    // With no daily array either, values stays null and the widget shows text
                    // only.
                    if (days != null) {
                        int n = Math.min(7, days.length());
                        values = new double[n];
                        codes = new int[n];
                        rains = new int[n];
                        isDay = new int[n];
                        labels = new String[n];
                        for (int i = 0; i < n; i++) {
                            JSONObject d = days.optJSONObject(i);
                            if (d == null) continue;
                            values[i] = d.optDouble("tempMax", Double.NaN);
                            codes[i] = d.optInt("weatherCode", -1);
                            rains[i] = d.optInt("precipProb", 0);
                            // Daily points have no day/night flag, so each is drawn with the
                            // daytime value 1.
                            isDay[i] = 1;
                            String date = d.optString("date", "");
                            // In a yyyy-MM-dd string, characters 8 and 9 are the day of the month.
                            labels[i] = date.length() >= 10 ? date.substring(8, 10) : "--";
                        }
                        summary = "7 günlük sıcaklık trendi";
                    }
                }
            }
        } catch (Exception ignored) {}

        views.setTextViewText(R.id.graph_city, city);
        views.setTextViewText(R.id.graph_temp, temp);
        views.setTextViewText(R.id.graph_summary, summary);
        String updatedText = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR")).format(new Date(updated));
        views.setTextViewText(R.id.graph_updated, updatedText);

        if (values != null) {
            Bitmap chart = buildChart(values, codes, rains, isDay, labels);
            if (chart != null) views.setImageViewBitmap(R.id.graph_chart, chart);
        }

        // The request code is derived from the widget id, so each instance gets its own
        // PendingIntent and FLAG_UPDATE_CURRENT does not merge them.
        PendingIntent launch = PendingIntent.getActivity(context, appWidgetId + 12000,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.graph_city, launch);
        views.setOnClickPendingIntent(R.id.graph_chart, launch);
        views.setOnClickPendingIntent(R.id.graph_updated, launch);

        mgr.updateAppWidget(appWidgetId, views);
    }

    private static Bitmap buildChart(double[] values, int[] codes, int[] rains, int[] isDay, String[] labels) {
        int n = values.length;
        // A single point cannot form a line, so no bitmap is returned and the caller leaves the
        // chart view unchanged.
        if (n < 2) return null;
        int w = 820;
        int h = 320;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.parseColor("#1A0E2238"));
        canvas.drawRect(0, 0, w, h, bg);

        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double v : values) {
            if (Double.isFinite(v)) { min = Math.min(min, v); max = Math.max(max, v); }
        }
        // When no value is finite, only the background-filled bitmap is returned.
        if (!Double.isFinite(min) || !Double.isFinite(max)) return bitmap;
        // A flat series would divide by zero below; widening it, e.g. all 12 to 11..13, puts every
        // point at mid-height.
        if (Math.abs(max - min) < 0.001) { max += 1; min -= 1; }

        float left = 28;
        float right = w - 28;
        float top = 36;
        float bottom = h - 78;
        // With right at 792 and left at 28, eight points give 764/7 ≈ 109.1 px between them.
        float xStep = (right - left) / (n - 1);

        Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
        grid.setColor(Color.parseColor("#22597FA3"));
        grid.setStrokeWidth(1.2f);
        for (int i = 0; i < 4; i++) {
            float y = top + (bottom - top) * i / 3f;
            canvas.drawLine(left, y, right, y, grid);
        }

        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            float x = left + xStep * i;
            // Non-finite temperatures are plotted at the minimum so the path stays continuous;
            // their text label is skipped later.
            double v = Double.isFinite(values[i]) ? values[i] : min;
            // Higher temperatures are drawn nearer the top.
            float y = top + (bottom - top) - (float) ((bottom - top) * ((v - min) / (max - min)));
            xs[i] = x;
            ys[i] = y;
        }

        Paint rain = new Paint(Paint.ANTI_ALIAS_FLAG);
        rain.setColor(Color.parseColor("#553B82F6"));
        float baseY = top + (bottom - top);
        // The tallest bar reaches 35% down the plot: 242 − 108.1 ≈ 133.9 px, so 50% rain draws a
        // bar about 67 px high.
        float maxBar = baseY - (top + (bottom - top) * 0.35f);
        if (rains != null) {
            float barWidth = xStep * 0.55f;
            for (int i = 0; i < n; i++) {
                int p = rains[i];
                // Chances of 5% or less draw no bar; the percentage text needs at least 20%
                // (checked further down).
                if (p <= 5) continue;
                float cx = xs[i];
                float barH = maxBar * (p / 100f);
                canvas.drawRoundRect(cx - barWidth / 2f, baseY - barH, cx + barWidth / 2f, baseY, 4f, 4f, rain);
            }
        }

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.parseColor("#33FB923C"));
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) path.lineTo(xs[i], ys[i]);
        // The fill area copies the line path and closes it down to the baseline, leaving the
        // stroke path open for drawing the line.
        Path area = new Path(path);
        area.lineTo(xs[n - 1], baseY);
        area.lineTo(xs[0], baseY);
        area.close();
        canvas.drawPath(area, fill);

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.parseColor("#FFFB923C"));
        line.setStrokeWidth(5f);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is drawn after the bars and the fill so the line sits on top of them.
        canvas.drawPath(path, line);

        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setStyle(Paint.Style.FILL);
        dot.setColor(Color.parseColor("#FFFFFFFF"));
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(Color.parseColor("#FFFFFFFF"));
        label.setTextSize(20f);
        label.setFakeBoldText(true);
        label.setTextAlign(Paint.Align.CENTER);
        Paint axis = new Paint(Paint.ANTI_ALIAS_FLAG);
        axis.setColor(Color.parseColor("#B3D2EC"));
        axis.setTextSize(18f);
        axis.setTextAlign(Paint.Align.CENTER);
        Paint pct = new Paint(Paint.ANTI_ALIAS_FLAG);
        pct.setColor(Color.parseColor("#79B7FF"));
        pct.setTextSize(16f);
        pct.setFakeBoldText(true);
        pct.setTextAlign(Paint.Align.CENTER);
        Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);
        icon.setTextSize(24f);
        icon.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(xs[i], ys[i], 5f, dot);
            if (Double.isFinite(values[i])) {
                canvas.drawText(Math.round(values[i]) + "°", xs[i], ys[i] - 12f, label);
            }
            // Missing arrays fall back to code −1 and daytime, the same defaults the parser uses
            // for absent fields.
            String emoji = WeatherWidgetProvider.iconForCode(codes != null ? codes[i] : -1, isDay != null ? isDay[i] : 1);
            // Icon, percentage and axis label are stacked at fixed offsets from the bitmap bottom,
            // inside the 78 px left below the plot.
            canvas.drawText(emoji, xs[i], h - 50f, icon);
            int p = rains != null ? rains[i] : 0;
            if (p >= 20) canvas.drawText(p + "%", xs[i], h - 28f, pct);
            if (labels != null && labels[i] != null) canvas.drawText(labels[i], xs[i], h - 10f, axis);
        }
        return bitmap;
    }
}
