/*
 * Draws a second kind of home-screen widget from the same "widget_weather" JSON snapshot. It shows
 * a current block (city, temperature, icon, update time) and five hourly slots taken from hours[1]
 * to hours[5]. It redraws on the same system broadcasts as the other provider, plus its own
 * refresh action. Every path leads to updateWidget, which fills placeholders, overwrites them from
 * parsed JSON, binds a launch tap target and pushes one fixed layout. Icons come from
 * WeatherWidgetProvider.iconForCode, so both widgets map codes the same way.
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

/**
 * Anasayfa widget'ı: şimdiki durum bloğu (şehir + sıcaklık + simge +
 * güncellenme saati) ve 5 saatlik yatay bilgi şeridi.
 *
 * Şehir, şimdiki sıcaklık, şimdiki simge ve güncellenme saatine dokunmak
 * uygulamayı açar.
 *
 * Veri kaynağı: CapacitorStorage → widget_weather.
 * Simgeler WeatherWidgetProvider.iconForCode() ile seçilir.
 */
public class WeatherWidgetStripProvider extends AppWidgetProvider {

  private static final String PREFS_NAME = "CapacitorStorage";
  private static final String KEY_WEATHER = "widget_weather";
  /**
   * Differs from the other provider's action, so each refresh request is recognised only by its
   * own onReceive.
   */
  private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET_STRIP";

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
    // Keeps standard widget broadcasts routed to onUpdate and onEnabled before the extra redraw
    // check.
    super.onReceive(context, intent);
    if (intent == null) return;
    String action = intent.getAction();
    if (
      Intent.ACTION_TIME_TICK.equals(action) ||
      Intent.ACTION_BOOT_COMPLETED.equals(action) ||
      Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) ||
      ACTION_REFRESH.equals(action)
    ) {
      refreshAllWidgets(context);
    }
  }

  /** Widget'ı yeniden çizdirmek için yenileme broadcast'i gönderir. */
  public static void requestRefresh(Context context) {
    // The explicit component delivers the broadcast only to this provider, whose onReceive calls
    // refreshAllWidgets.
    Intent intent = new Intent(context, WeatherWidgetStripProvider.class);
    intent.setAction(ACTION_REFRESH);
    context.sendBroadcast(intent);
  }

  public static void refreshAllWidgets(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    ComponentName cn = new ComponentName(context, WeatherWidgetStripProvider.class);
    // Returns only strip instances; an empty array means nothing is drawn.
    int[] ids = manager.getAppWidgetIds(cn);
    for (int id : ids) {
      updateWidget(context, manager, id);
    }
  }

  private static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
    // There is no size check; every instance uses this one layout.
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_strip);

    // Varsayılanlar
    String city = "Konum";
    String nowTemp = "--°";
    String nowIcon = "⛅";
    // With no snapshot, the update label shows the current time.
    long updated = System.currentTimeMillis();

    // 5 saatlik blok için 5 dizi
    int[] hIds = { R.id.strip_h1, R.id.strip_h2, R.id.strip_h3, R.id.strip_h4, R.id.strip_h5 };
    int[] iIds = { R.id.strip_i1, R.id.strip_i2, R.id.strip_i3, R.id.strip_i4, R.id.strip_i5 };
    int[] tIds = { R.id.strip_t1, R.id.strip_t2, R.id.strip_t3, R.id.strip_t4, R.id.strip_t5 };
    int[] pIds = { R.id.strip_p1, R.id.strip_p2, R.id.strip_p3, R.id.strip_p4, R.id.strip_p5 };

    // Any slot the loop does not fill keeps these placeholders.
    String[] times = { "--", "--", "--", "--", "--" };
    String[] icons = { "⛅", "⛅", "⛅", "⛅", "⛅" };
    String[] temps = { "--°", "--°", "--°", "--°", "--°" };
    String[] precips = { "", "", "", "", "" };

    try {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      String raw = prefs.getString(KEY_WEATHER, null);
      if (raw != null) {
        JSONObject data = new JSONObject(raw);
        city = data.optString("city", "Konum");

        double temp = data.optDouble("temp", Double.NaN);
        nowTemp = Double.isNaN(temp) ? "--°" : Math.round(temp) + "°";

        int code = data.optInt("weatherCode", -1);
        int isDay = data.optInt("isDay", 1);
        // Calls the other provider's package-private static mapping, so both widget kinds stay
        // consistent.
        nowIcon = WeatherWidgetProvider.iconForCode(code, isDay);

        updated = data.optLong("updated", updated);

        JSONArray hours = data.optJSONArray("hours");
        if (hours != null) {
          // hours[0] atlanır; şerit hours[1]..hours[5] ile doldurulur.
          int count = Math.min(5, Math.max(0, hours.length() - 1));
          for (int i = 0; i < count; i++) {
            JSONObject h = hours.optJSONObject(i + 1);
            // A null entry leaves its own slot at the placeholder and does not shift later
            // entries.
            if (h == null) continue;

            double hTemp = h.optDouble("temp", Double.NaN);
            int hCode = h.optInt("weatherCode", -1);
            int hIsDay = h.optInt("isDay", 1);
            int pop = h.optInt("precipProb", -1);
            String hTime = h.optString("time", "");

            if (hTime.length() >= 16) {
              times[i] = hTime.substring(11, 16);
            }
            icons[i] = WeatherWidgetProvider.iconForCode(hCode, hIsDay);
            temps[i] = Double.isNaN(hTemp) ? "--°" : Math.round(hTemp) + "°";
            // Uses the same 30 percent threshold as the other widget; below it, or when missing,
            // the slot is blank.
            precips[i] = pop >= 30 ? (pop + "%") : "";
          }
        }
      }
    } catch (Exception ignored) {
      // Varsayılanlar gösterilir
    }

    // Bind
    views.setTextViewText(R.id.strip_city, city);
    views.setTextViewText(R.id.strip_now_temp, nowTemp);
    views.setTextViewText(R.id.strip_now_icon, nowIcon);
    views.setTextViewText(R.id.strip_updated, new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR")).format(new Date(updated)));

    for (int i = 0; i < 5; i++) {
      views.setTextViewText(hIds[i], times[i]);
      views.setTextViewText(iIds[i], icons[i]);
      views.setTextViewText(tIds[i], temps[i]);
      views.setTextViewText(pIds[i], precips[i]);
    }

    // Tıklama → uygulamayı aç
    Intent launch = new Intent(context, MainActivity.class);
    // The offset keeps these request codes apart from the other provider's, which use the bare
    // ids. They coincide only if an id there equals this id plus 8000.
    PendingIntent pi = PendingIntent.getActivity(
      context, appWidgetId + 8000, launch,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
    // Only the current block opens the app; the hourly slots are not clickable.
    views.setOnClickPendingIntent(R.id.strip_city, pi);
    views.setOnClickPendingIntent(R.id.strip_now_temp, pi);
    views.setOnClickPendingIntent(R.id.strip_now_icon, pi);
    views.setOnClickPendingIntent(R.id.strip_updated, pi);

    manager.updateAppWidget(appWidgetId, views);
  }
}
