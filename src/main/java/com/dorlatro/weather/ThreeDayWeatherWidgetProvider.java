/*
 * Draws a three-day forecast home-screen widget from one JSON string kept in SharedPreferences.
 * Widget lifecycle callbacks and the broadcasts accepted in onReceive all end in updateWidget,
 * either for the given ids or, through refreshAllWidgets, for every placed instance of this
 * provider. updateWidget picks a layout by the reported size and starts from placeholder text. It
 * overwrites that text with the first three stored days, renders a bitmap of the daily highs and
 * lows, and attaches a tap intent that opens MainActivity. requestRefresh lets other code trigger
 * the same redraw by sending this provider its refresh action.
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
import android.os.Bundle;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreeDayWeatherWidgetProvider extends AppWidgetProvider {
    /**
     * WeatherWidgetCompactProvider reads the same preference file and key, so one stored JSON
     * feeds both widgets.
     */
    private static final String PREFS_NAME = "CapacitorStorage";
    private static final String KEY_WEATHER = "widget_weather";
    private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET_3DAY";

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
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize changes the size that pickLayout reads, so the widget is drawn again.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onEnabled and the
        // other callbacks, so only the extra actions checked below need handling here.
        super.onReceive(context, intent);
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || ACTION_REFRESH.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            refreshAllWidgets(context);
        }
    }

    /**
     * The intent names this class explicitly, so the broadcast arrives in this provider's
     * onReceive with ACTION_REFRESH and redraws every instance.
     */
    public static void requestRefresh(Context context) {
        Intent intent = new Intent(context, ThreeDayWeatherWidgetProvider.class);
        intent.setAction(ACTION_REFRESH);
        context.sendBroadcast(intent);
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, ThreeDayWeatherWidgetProvider.class));
        for (int widgetId : ids) {
            updateWidget(context, manager, widgetId);
        }
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int layoutId = pickLayout(appWidgetManager, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // These defaults stay on screen when nothing is stored, when the JSON cannot be parsed, or
        // for any day slot the data does not fill.
        String city = "Konum";
        String[] dayLabels = new String[]{"Bugün", "Yarın", "+2 Gün"};
        String[] icons = new String[]{"⛅", "⛅", "⛅"};
        String[] temps = new String[]{"--/--", "--/--", "--/--"};
        double[] maxes = new double[]{Double.NaN, Double.NaN, Double.NaN };
        double[] mins = new double[]{Double.NaN, Double.NaN, Double.NaN };
        // Defaulting to now makes the time label show the current time when the data carries no
        // "updated" value.
        long updated = System.currentTimeMillis();

        // Any exception is swallowed; a malformed string makes the JSONObject constructor throw,
        // leaving every placeholder in place.
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_WEATHER, null);
            if (raw != null) {
                JSONObject data = new JSONObject(raw);
                city = data.optString("city", city);
                updated = data.optLong("updated", updated);

                JSONArray days = data.optJSONArray("days");
                if (days != null) {
                    // Only the first three entries are read; with two entries the third slot keeps
                    // "--/--". A null entry is skipped and keeps its own placeholders.
                    for (int i = 0; i < Math.min(3, days.length()); i++) {
                        JSONObject day = days.optJSONObject(i);
                        if (day == null) continue;
                        double tempMax = day.optDouble("tempMax", Double.NaN);
                        double tempMin = day.optDouble("tempMin", Double.NaN);
                        int weatherCode = day.optInt("weatherCode", -1);

                        // Missing temperatures stay NaN so that buildTrendGraph leaves them out of
                        // the range and mapTemp places them at mid height.
                        maxes[i] = tempMax;
                        mins[i] = tempMin;

                        icons[i] = WeatherWidgetProvider.iconForCode(weatherCode);
                        // Labels come from the slot index, not from the data, so they match the
                        // defaults for slots 0 to 2.
                        dayLabels[i] = dayLabel(i);
                        // Math.round rounds half up: a max of 21.5 and a min of 13.2 give
                        // "22°/13°", and a missing max gives "--/13°".
                        String mx = Double.isNaN(tempMax) ? "--" : Math.round(tempMax) + "°";
                        String mn = Double.isNaN(tempMin) ? "--" : Math.round(tempMin) + "°";
                        temps[i] = String.format(Locale.US, "%s/%s", mx, mn);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        views.setTextViewText(R.id.widget3_city, city);
        views.setTextViewText(R.id.widget3_day1, dayLabels[0]);
        views.setTextViewText(R.id.widget3_day2, dayLabels[1]);
        views.setTextViewText(R.id.widget3_day3, dayLabels[2]);
        views.setTextViewText(R.id.widget3_icon1, icons[0]);
        views.setTextViewText(R.id.widget3_icon2, icons[1]);
        views.setTextViewText(R.id.widget3_icon3, icons[2]);
        views.setTextViewText(R.id.widget3_temp1, temps[0]);
        views.setTextViewText(R.id.widget3_temp2, temps[1]);
        views.setTextViewText(R.id.widget3_temp3, temps[2]);

        // SimpleDateFormat uses the device's default time zone, so the stored epoch millis are
        // shown as local hour and minute.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR"));
        views.setTextViewText(R.id.widget3_updated, sdf.format(new Date(updated)));

        Bitmap trend = buildTrendGraph(maxes, mins);
        if (trend != null) {
            views.setImageViewBitmap(R.id.widget3_graph, trend);
        }

        Intent openIntent = new Intent(context, MainActivity.class);
        // The request code is offset per widget id (+2000 here, +4000 in
        // WeatherWidgetCompactProvider, +6000 in ThreeDayWeatherWidgetCompactProvider), so each
        // instance keeps its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId + 2000,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Only these four views open the app; the day, icon and temperature cells are not wired to
        // the intent.
        views.setOnClickPendingIntent(R.id.widget3_city, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget3_graph, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget3_title, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget3_updated, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Sizes are in dp, and a value of 0 (unknown) never forces the compact layout. For example,
     * 300x200 gives compact because the width is under 320; 0x0 gives the full layout.
     */
    private static int pickLayout(AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0) : 0;
        int minHeight = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0) : 0;
        if ((minWidth > 0 && minWidth < 320) || (minHeight > 0 && minHeight < 160)) {
            return R.layout.widget_weather_3day_compact;
        }
        return R.layout.widget_weather_3day;
    }

    private static String dayLabel(int index) {
        if (index == 0) return "Bugün";
        if (index == 1) return "Yarın";
        return "+" + index + " Gün";
    }

    /**
     * The bitmap is a fixed 640x150; the background and the baseline at y=128 are always drawn.
     * The range spans the lowest min to the highest max. If no finite value exists, only the
     * background and baseline are returned. A flat range such as all 20° is widened to 19..21 so
     * that mapTemp never divides by zero.
     */
    private static Bitmap buildTrendGraph(double[] maxes, double[] mins) {
        int w = 640;
        int h = 150;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setStyle(Paint.Style.FILL);
        bg.setColor(Color.parseColor("#223A5A7C"));
        canvas.drawRect(0, 0, w, h, bg);

        float leftPad = 24f;
        float rightPad = 24f;
        float bottomPad = 22f;

        Paint guide = new Paint(Paint.ANTI_ALIAS_FLAG);
        guide.setColor(Color.parseColor("#3A628D"));
        guide.setStrokeWidth(2.4f);
        canvas.drawLine(leftPad, h - bottomPad, w - rightPad, h - bottomPad, guide);

        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (!Double.isNaN(mins[i])) min = Math.min(min, mins[i]);
            if (!Double.isNaN(maxes[i])) max = Math.max(max, maxes[i]);
        }
        if (!Double.isFinite(min) || !Double.isFinite(max)) {
            return bitmap;
        }
        if (Math.abs(max - min) < 0.001) {
            max += 1;
            min -= 1;
        }

        // The three days sit at x=64, 320 and 576.
        float[] xs = new float[]{
                64f,
                w / 2f,
                w - 64f
        };
        float[] yMaxes = new float[3];
        float[] yMins = new float[3];
        for (int i = 0; i < 3; i++) {
            yMaxes[i] = mapTemp(maxes[i], min, max, h);
            yMins[i] = mapTemp(mins[i], min, max, h);
        }

        Paint maxStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        maxStroke.setColor(Color.parseColor("#FFB74D"));
        maxStroke.setStyle(Paint.Style.STROKE);
        maxStroke.setStrokeWidth(5f);
        maxStroke.setStrokeCap(Paint.Cap.ROUND);
        maxStroke.setStrokeJoin(Paint.Join.ROUND);

        Paint minStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        minStroke.setColor(Color.parseColor("#81D4FA"));
        minStroke.setStyle(Paint.Style.STROKE);
        minStroke.setStrokeWidth(5f);
        minStroke.setStrokeCap(Paint.Cap.ROUND);
        minStroke.setStrokeJoin(Paint.Join.ROUND);

        Paint maxFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        maxFill.setStyle(Paint.Style.FILL);
        maxFill.setColor(Color.parseColor("#33FFB74D"));
        Paint minFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        minFill.setStyle(Paint.Style.FILL);
        minFill.setColor(Color.parseColor("#3381D4FA"));

        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setStyle(Paint.Style.FILL);

        Path maxPath = new Path();
        Path minPath = new Path();
        maxPath.moveTo(xs[0], yMaxes[0]);
        minPath.moveTo(xs[0], yMins[0]);
        for (int i = 1; i < 3; i++) {
            maxPath.lineTo(xs[i], yMaxes[i]);
            minPath.lineTo(xs[i], yMins[i]);
        }

        // Each fill path follows its line and then closes down to the baseline at y=128. mapTemp
        // reserves 30 px at the bottom, so the lowest point sits at y=120, 8 px above that
        // baseline.
        Path maxFillPath = new Path(maxPath);
        maxFillPath.lineTo(xs[2], h - bottomPad);
        maxFillPath.lineTo(xs[0], h - bottomPad);
        maxFillPath.close();

        Path minFillPath = new Path(minPath);
        minFillPath.lineTo(xs[2], h - bottomPad);
        minFillPath.lineTo(xs[0], h - bottomPad);
        minFillPath.close();

        // Fills are painted first, then the strokes over them, and the dots last so they sit on
        // top of both lines.
        canvas.drawPath(maxFillPath, maxFill);
        canvas.drawPath(minFillPath, minFill);
        canvas.drawPath(maxPath, maxStroke);
        canvas.drawPath(minPath, minStroke);

        for (int i = 0; i < 3; i++) {
            dot.setColor(Color.parseColor("#FFB74D"));
            canvas.drawCircle(xs[i], yMaxes[i], 6f, dot);
            dot.setColor(Color.parseColor("#81D4FA"));
            canvas.drawCircle(xs[i], yMins[i], 6f, dot);
        }

        return bitmap;
    }

    /**
     * The mapping is linear inside 18 px top and 30 px bottom padding; with h=150 the range min
     * maps to y=120 and max to y=18. For example, min 10, max 20 and value 15 give ratio 0.5, so y
     * = 120 − 102·0.5 = 69. A non-finite value is placed at y=75.
     */
    private static float mapTemp(double value, double min, double max, int height) {
        if (!Double.isFinite(value)) return height / 2f;
        float topPad = 18f;
        float bottomPad = 30f;
        float usable = height - topPad - bottomPad;
        double ratio = (value - min) / (max - min);
        return (float) ((height - bottomPad) - usable * ratio);
    }
}
