/*
 * Renders a compact three-day forecast home-screen widget from a JSON string stored in
 * SharedPreferences. onUpdate, onEnabled and the broadcasts matched in onReceive all lead to
 * updateWidget, either directly or through refreshAllWidgets for all placed instances.
 * updateWidget starts from placeholder texts and NaN temperatures and overwrites whatever parses.
 * It then passes the daily high and low arrays to buildTrendGraph, which scales them into pixel
 * rows through mapTemp and draws two filled lines. Tapping the city, graph, title or time label
 * opens MainActivity.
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

public class ThreeDayWeatherWidgetCompactProvider extends AppWidgetProvider {
  /**
   * Preferences file that updateWidget reads; only KEY_WEATHER is read from it.
   */
  private static final String PREFS_NAME = "CapacitorStorage";
  private static final String KEY_WEATHER = "widget_weather";
  /**
   * Custom action sent by requestRefresh and matched in onReceive, so other widget providers in
   * the app are not triggered by it.
   */
  private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET_3DAY_COMPACT";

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
    // The base class dispatches the standard widget broadcasts, such as update, to onUpdate; the
    // actions checked below additionally redraw all instances.
    super.onReceive(context, intent);
    if (intent == null) {
      return;
    }

    String action = intent.getAction();
    // Only these four actions trigger a full redraw from stored data; any other action gets only
    // the base class handling.
    if (Intent.ACTION_BOOT_COMPLETED.equals(action)
        || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
        || ACTION_REFRESH.equals(action)
        || Intent.ACTION_TIME_TICK.equals(action)) {
      refreshAllWidgets(context);
    }
  }

  public static void requestRefresh(Context context) {
    // The explicit component limits delivery to this provider, whose onReceive turns the broadcast
    // into refreshAllWidgets.
    Intent intent = new Intent(context, ThreeDayWeatherWidgetCompactProvider.class);
    intent.setAction(ACTION_REFRESH);
    context.sendBroadcast(intent);
  }

  public static void refreshAllWidgets(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    // Returns the ids of the placed instances of this provider; with none placed, the loop does
    // nothing.
    int[] ids = manager.getAppWidgetIds(new ComponentName(context, ThreeDayWeatherWidgetCompactProvider.class));
    for (int id : ids) {
      updateWidget(context, manager, id);
    }
  }

  private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_3day_compact);

    // These placeholders remain visible when nothing is stored, when a day entry is missing or
    // null, or when parsing throws before reaching a slot.
    String city = "Konum";
    String[] dayLabel = new String[] {"Bugun", "Yarin", "+2 Gun"};
    String[] dayIcon = new String[] {"\u26c5", "\u26c5", "\u26c5"};
    String[] dayTemp = new String[] {"--/--", "--/--", "--/--"};
    double[] dayMax = new double[] {Double.NaN, Double.NaN, Double.NaN};
    double[] dayMin = new double[] {Double.NaN, Double.NaN, Double.NaN};

    // Defaults to now, so the time label shows the current time when the stored JSON has no
    // "updated" field.
    long updated = System.currentTimeMillis();
    try {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      String json = prefs.getString(KEY_WEATHER, null);
      if (json != null) {
        JSONObject data = new JSONObject(json);
        city = data.optString("city", city);
        updated = data.optLong("updated", updated);

        JSONArray days = data.optJSONArray("days");
        if (days != null) {
          // Only the first three entries are read. If the array has two entries, the third slot
          // keeps "--/--" and NaN, and its graph points sit at mid-height.
          int count = Math.min(3, days.length());
          for (int i = 0; i < count; i++) {
            JSONObject d = days.optJSONObject(i);
            if (d == null) {
              continue;
            }

            // Missing keys become NaN and -1; NaN prints as "--" and is skipped when the graph
            // range is computed.
            double tMax = d.optDouble("tempMax", Double.NaN);
            double tMin = d.optDouble("tempMin", Double.NaN);
            int code = d.optInt("weatherCode", -1);
            dayMax[i] = tMax;
            dayMin[i] = tMin;

            dayIcon[i] = WeatherWidgetProvider.iconForCode(code);
            // Math.round rounds halves up. For example, tempMax 21.5 and tempMin 12.4 give
            // "22°/12°".
            String maxText = Double.isNaN(tMax) ? "--" : Math.round(tMax) + "\u00b0";
            String minText = Double.isNaN(tMin) ? "--" : Math.round(tMin) + "\u00b0";
            dayTemp[i] = String.format(Locale.US, "%s/%s", maxText, minText);
          }
        }
      }
    } catch (Exception ignored) {
    }

    views.setTextViewText(R.id.widget3_city, city);
    views.setTextViewText(R.id.widget3_day1, dayLabel[0]);
    views.setTextViewText(R.id.widget3_day2, dayLabel[1]);
    views.setTextViewText(R.id.widget3_day3, dayLabel[2]);
    views.setTextViewText(R.id.widget3_icon1, dayIcon[0]);
    views.setTextViewText(R.id.widget3_icon2, dayIcon[1]);
    views.setTextViewText(R.id.widget3_icon3, dayIcon[2]);
    views.setTextViewText(R.id.widget3_temp1, dayTemp[0]);
    views.setTextViewText(R.id.widget3_temp2, dayTemp[1]);
    views.setTextViewText(R.id.widget3_temp3, dayTemp[2]);

    // updated is epoch milliseconds, formatted as a 24-hour hour:minute time in the default time
    // zone.
    String updatedLabel = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR"))
        .format(new Date(updated));
    views.setTextViewText(R.id.widget3_updated, updatedLabel);

    Bitmap trend = buildTrendGraph(dayMax, dayMin);
    if (trend != null) {
      views.setImageViewBitmap(R.id.widget3_graph, trend);
    }

    Intent open = new Intent(context, MainActivity.class);
    // Offsetting the request code by appWidgetId gives each instance its own PendingIntent instead
    // of all instances sharing one.
    PendingIntent openPending = PendingIntent.getActivity(context, appWidgetId + 6000, open,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.widget3_city, openPending);
    views.setOnClickPendingIntent(R.id.widget3_graph, openPending);
    views.setOnClickPendingIntent(R.id.widget3_title, openPending);
    views.setOnClickPendingIntent(R.id.widget3_updated, openPending);

    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  private static Bitmap buildTrendGraph(double[] maxValues, double[] minValues) {
    int width = 640;
    int height = 150;
    // Fixed 640 by 150 canvas; the layout's image view scales it to fit.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bgPaint.setStyle(Paint.Style.FILL);
    bgPaint.setColor(Color.parseColor("#223A5A7C"));
    canvas.drawRect(0, 0, width, height, bgPaint);

    Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    axisPaint.setColor(Color.parseColor("#3A628D"));
    axisPaint.setStrokeWidth(2.4f);
    float axisLeft = 24f;
    float axisRight = width - 24f;
    // Baseline 22 px above the bottom edge; the fill areas below are closed down to this line.
    float axisY = height - 22f;
    canvas.drawLine(axisLeft, axisY, axisRight, axisY, axisPaint);

    // The range spans the lowest low and the highest high, ignoring NaN entries.
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < 3; i++) {
      if (!Double.isNaN(minValues[i])) {
        min = Math.min(min, minValues[i]);
      }
      if (!Double.isNaN(maxValues[i])) {
        max = Math.max(max, maxValues[i]);
      }
    }

    // If every low or every high is NaN, one bound stays infinite, and only the background and
    // axis are returned.
    if (!Double.isFinite(min) || !Double.isFinite(max)) {
      return bitmap;
    }
    // If all values are equal, the range is widened by one degree each way to avoid dividing by
    // zero. For example, 20 and 20 become 19 and 21, placing the points at mid-range.
    if (Math.abs(max - min) < 0.001) {
      max += 1.0;
      min -= 1.0;
    }

    // Three evenly spaced columns at x = 64, 320 and 576.
    float[] xs = new float[] {64f, width / 2f, width - 64f};

    float[] yMax = new float[3];
    float[] yMin = new float[3];
    for (int i = 0; i < 3; i++) {
      yMax[i] = mapTemp(maxValues[i], min, max, height);
      yMin[i] = mapTemp(minValues[i], min, max, height);
    }

    Paint maxLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    maxLinePaint.setColor(Color.parseColor("#FFB74D"));
    maxLinePaint.setStyle(Paint.Style.STROKE);
    maxLinePaint.setStrokeWidth(5f);
    maxLinePaint.setStrokeCap(Paint.Cap.ROUND);
    maxLinePaint.setStrokeJoin(Paint.Join.ROUND);

    Paint minLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    minLinePaint.setColor(Color.parseColor("#81D4FA"));
    minLinePaint.setStyle(Paint.Style.STROKE);
    minLinePaint.setStrokeWidth(5f);
    minLinePaint.setStrokeCap(Paint.Cap.ROUND);
    minLinePaint.setStrokeJoin(Paint.Join.ROUND);

    Paint maxFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    maxFill.setStyle(Paint.Style.FILL);
    maxFill.setColor(Color.parseColor("#33FFB74D"));

    Paint minFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    minFill.setStyle(Paint.Style.FILL);
    minFill.setColor(Color.parseColor("#3381D4FA"));

    Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    pointPaint.setStyle(Paint.Style.FILL);

    Path maxPath = new Path();
    Path minPath = new Path();
    maxPath.moveTo(xs[0], yMax[0]);
    minPath.moveTo(xs[0], yMin[0]);

    for (int i = 1; i < 3; i++) {
      maxPath.lineTo(xs[i], yMax[i]);
      minPath.lineTo(xs[i], yMin[i]);
    }

    // The copied line is extended straight down to the axis at the right end, back along the axis,
    // and closed, giving the area under the curve.
    Path maxFillPath = new Path(maxPath);
    maxFillPath.lineTo(xs[2], axisY);
    maxFillPath.lineTo(xs[0], axisY);
    maxFillPath.close();

    Path minFillPath = new Path(minPath);
    minFillPath.lineTo(xs[2], axisY);
    minFillPath.lineTo(xs[0], axisY);
    minFillPath.close();

    // Fills are drawn first, then lines, then points, so the dots stay on top.
    canvas.drawPath(maxFillPath, maxFill);
    canvas.drawPath(minFillPath, minFill);
    canvas.drawPath(maxPath, maxLinePaint);
    canvas.drawPath(minPath, minLinePaint);

    for (int i = 0; i < 3; i++) {
      pointPaint.setColor(Color.parseColor("#FFB74D"));
      canvas.drawCircle(xs[i], yMax[i], 6f, pointPaint);

      pointPaint.setColor(Color.parseColor("#81D4FA"));
      canvas.drawCircle(xs[i], yMin[i], 6f, pointPaint);
    }

    return bitmap;
  }

  // Maps a temperature to a y coordinate between the top and bottom margins; missing values sit mid-height.
  private static float mapTemp(double value, double min, double max, int height) {
    // NaN has no place on the scale, so a missing day is drawn at y = 75 for height 150.
    if (!Double.isFinite(value)) {
      return height / 2f;
    }
    double top = 18.0;
    double bottom = height - 30.0;
    // With height 150, top is 18 and bottom is 120. For min 10 and max 20, a value of 15 gives
    // ratio 0.5 and y = 69; warmer values get smaller y and so appear higher.
    double ratio = (value - min) / (max - min);
    return (float) (bottom - ((bottom - top) * ratio));
  }
}
