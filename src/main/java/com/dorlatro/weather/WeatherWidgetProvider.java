/*
 * Draws home-screen weather widgets from a JSON snapshot stored in the "CapacitorStorage"
 * SharedPreferences under "widget_weather"; it never fetches data itself. Every trigger ends in
 * updateWidget: system updates, resizes, first enable, time ticks, boot, package replacement and
 * the custom refresh broadcast. Some triggers pass a single id, others go through
 * refreshAllWidgets to cover every placed instance. updateWidget chooses a layout by size with
 * pickLayout and starts from placeholder text. It overwrites the placeholders with whatever fields
 * parse, binds the text and a launch tap target, then pushes the RemoteViews. iconForCode turns a
 * weather code and day flag into an emoji and is also called by the strip provider.
 */
package com.dorlatro.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Anasayfaya yerleştirilen hava durumu widget'ı.
 *
 * Veriyi kendisi çekmez: CapacitorStorage içindeki "widget_weather"
 * anahtarından okuyup gösterir. Veri yoksa varsayılan metinler görünür.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

  /**
   * The strip provider reads the same file and key, so both widget kinds show the same snapshot.
   */
  private static final String PREFS_NAME = "CapacitorStorage";
  private static final String KEY_WEATHER = "widget_weather";
  /**
   * Matched in onReceive; requestRefresh is the only sender shown, and it targets this class
   * explicitly.
   */
  private static final String ACTION_REFRESH = "com.dorlatro.weather.action.REFRESH_WIDGET";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Redraws only the ids the system passes in, not every instance.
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
    // Called first so the standard widget broadcasts still reach onUpdate, onEnabled and the
    // options callback. The check below only adds extra redraws.
    super.onReceive(context, intent);
    if (intent == null) return;
    String action = intent.getAction();
    // Sistem olayları ya da elle yenileme isteği gelince tüm widget'lar yeniden çizilir.
    if (
      Intent.ACTION_TIME_TICK.equals(action) ||
      Intent.ACTION_BOOT_COMPLETED.equals(action) ||
      Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) ||
      ACTION_REFRESH.equals(action)
    ) {
      refreshAllWidgets(context);
    }
  }

  /** Bu sağlayıcıya ait tüm widget'ları yeniden çizer. */
  public static void refreshAllWidgets(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    // Lists only instances of this provider; when none are placed the array is empty and nothing
    // is drawn.
    int[] ids = manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
    for (int id : ids) {
      updateWidget(context, manager, id);
    }
  }

  /**
   * Yeniden çizim isteğini doğrudan metot çağrısı yerine broadcast olarak gönderir.
   */
  public static void requestRefresh(Context context) {
    // The explicit component means only this receiver gets the broadcast, and the redraw then runs
    // in onReceive rather than in the caller.
    Intent intent = new Intent(context, WeatherWidgetProvider.class);
    intent.setAction(ACTION_REFRESH);
    context.sendBroadcast(intent);
  }

  private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    int layoutRes = pickLayout(appWidgetManager, appWidgetId);
    RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);
    // The hourly block further down is bound only when the full layout was chosen.
    boolean hasHourly = layoutRes == R.layout.widget_weather;

    String city = "Konum";
    String temp = "--°";
    String condition = "Veri bekleniyor";
    String icon = "⛅";
    String minMax = "-- / --";
    String details = "Nem --% · Rüzgar -- km/sa · Hissedilen --°";
    // Defaulting to now means the time label shows the current time when no snapshot exists.
    long updated = System.currentTimeMillis();
    JSONArray hours = null;

    try {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      // A missing key gives null, and every placeholder above is kept.
      String raw = prefs.getString(KEY_WEATHER, null);
      if (raw != null) {
        JSONObject data = new JSONObject(raw);
        city = data.optString("city", "Konum");
        double currentTemp = data.optDouble("temp", Double.NaN);
        // Math.round rounds half up: 21.5 shows "22°" and -0.5 shows "0°". A missing or
        // non-numeric value gives NaN and the dash text.
        temp = Double.isNaN(currentTemp) ? "--°" : Math.round(currentTemp) + "°";
        condition = data.optString("condition", "Veri bekleniyor");
        // A missing code (-1) falls through to the last return in iconForCode. A missing isDay
        // counts as day.
        icon = iconForCode(data.optInt("weatherCode", -1), data.optInt("isDay", 1));
        updated = data.optLong("updated", updated);
        hours = data.optJSONArray("hours");

        // Detay satırı: nem / rüzgar / hissedilen.
        int humidity = data.optInt("humidity", Integer.MIN_VALUE);
        int wind = data.optInt("wind", Integer.MIN_VALUE);
        double apparent = data.optDouble("apparent", Double.NaN);
        // The line is rebuilt only if humidity or wind exists; "apparent" alone keeps the all-dash
        // default. For example, humidity 65, no wind and apparent 3.4 give "Nem 65% · Rüzgar --
        // km/sa · Hissedilen 3°".
        if (humidity != Integer.MIN_VALUE || wind != Integer.MIN_VALUE) {
          details = String.format(
            Locale.US,
            "Nem %s · Rüzgar %s · Hissedilen %s",
            humidity == Integer.MIN_VALUE ? "--%" : humidity + "%",
            wind == Integer.MIN_VALUE ? "-- km/sa" : wind + " km/sa",
            Double.isNaN(apparent) ? "--°" : Math.round(apparent) + "°"
          );
        }

        // "Bugünün en düşük/en yüksek" özeti — günlük dizisindeki ilk (bugün) öğeden.
        JSONArray days = data.optJSONArray("days");
        // The first element of "days" is treated as today.
        if (days != null && days.length() > 0) {
          JSONObject today = days.optJSONObject(0);
          if (today != null) {
            double max = today.optDouble("tempMax", Double.NaN);
            double min = today.optDouble("tempMin", Double.NaN);
            // One side is enough: max 8.6 with no min shows "↑ 9°   ↓ --°".
            if (!Double.isNaN(max) || !Double.isNaN(min)) {
              minMax = String.format(
                Locale.US,
                "↑ %s   ↓ %s",
                Double.isNaN(max) ? "--°" : Math.round(max) + "°",
                Double.isNaN(min) ? "--°" : Math.round(min) + "°"
              );
            }
          }
        }
      }
    } catch (Exception ignored) {
      // Prefs/JSON hatası olursa yukarıdaki varsayılanlar gösterilir.
    }

    views.setTextViewText(R.id.widget_city, city);
    views.setTextViewText(R.id.widget_temp, temp);
    views.setTextViewText(R.id.widget_condition, condition);
    views.setTextViewText(R.id.widget_icon, icon);
    views.setTextViewText(R.id.widget_minmax, minMax);
    views.setTextViewText(R.id.widget_details, details);
    // "updated" is read as epoch milliseconds and shown as 24-hour HH:mm in the device time zone.
    views.setTextViewText(R.id.widget_updated, new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR")).format(new Date(updated)));

    if (hasHourly) {
      int[] tempIds = { R.id.h_temp_0, R.id.h_temp_1, R.id.h_temp_2, R.id.h_temp_3, R.id.h_temp_4, R.id.h_temp_5 };
      int[] iconIds = { R.id.h_icon_0, R.id.h_icon_1, R.id.h_icon_2, R.id.h_icon_3, R.id.h_icon_4, R.id.h_icon_5 };
      int[] popIds = { R.id.h_pop_0, R.id.h_pop_1, R.id.h_pop_2, R.id.h_pop_3, R.id.h_pop_4, R.id.h_pop_5 };
      int[] timeIds = { R.id.h_time_0, R.id.h_time_1, R.id.h_time_2, R.id.h_time_3, R.id.h_time_4, R.id.h_time_5 };
      SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("tr-TR"));
      // Six fixed slots starting at hours[0]. Extra entries are ignored, and slots past the
      // array's end keep their placeholders.
      for (int i = 0; i < 6; i++) {
        String hTemp = "--";
        String hIcon = "⛅";
        String hPop = "";
        String hTime = "--";
        if (hours != null && i < hours.length()) {
          JSONObject h = hours.optJSONObject(i);
          if (h != null) {
            double t = h.optDouble("temp", Double.NaN);
            hTemp = Double.isNaN(t) ? "--" : Math.round(t) + "°";
            hIcon = iconForCode(h.optInt("weatherCode", -1), h.optInt("isDay", 1));
            int pop = h.optInt("precipProb", -1);
            // Probabilities under 30, or missing ones (-1), show blank; 30 shows "30%".
            hPop = pop >= 30 ? pop + "%" : "";
            String timeStr = h.optString("time", "");
            // Takes characters 11 to 15, which is the HH:mm part of an ISO local date-time string.
            // Shorter strings keep "--".
            if (timeStr.length() >= 16) {
              hTime = timeStr.substring(11, 16);
            }
          }
        }
        views.setTextViewText(tempIds[i], hTemp);
        views.setTextViewText(iconIds[i], hIcon);
        views.setTextViewText(popIds[i], hPop);
        views.setTextViewText(timeIds[i], hTime);
      }
    }

    // Widget'a dokunmak uygulamayı açar.
    Intent launch = new Intent(context, MainActivity.class);
    // Using appWidgetId as the request code gives each instance its own PendingIntent.
    // FLAG_IMMUTABLE states the mutability flag that Android 12 and later require.
    PendingIntent pi = PendingIntent.getActivity(
      context, appWidgetId, launch,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
    // Only these views open the app; the hourly slots have no tap target.
    views.setOnClickPendingIntent(R.id.widget_city, pi);
    views.setOnClickPendingIntent(R.id.widget_temp, pi);
    views.setOnClickPendingIntent(R.id.widget_condition, pi);
    views.setOnClickPendingIntent(R.id.widget_icon, pi);
    views.setOnClickPendingIntent(R.id.widget_minmax, pi);
    views.setOnClickPendingIntent(R.id.widget_details, pi);
    views.setOnClickPendingIntent(R.id.widget_updated, pi);
    views.setOnClickPendingIntent(R.id.widget_title, pi);

    // Replaces the instance's whole view, so every value must be set on each pass.
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Widget'ın şu anki boyutuna göre iki düzenden birini seçer:
   * - minWidth 190dp'nin altında ya da minHeight 120dp'nin altındaysa
   *   (sıfır değerler hariç): widget_weather_compact.
   * - Aksi halde saatlik şeritli tam düzen: widget_weather.
   */
  private static int pickLayout(AppWidgetManager manager, int appWidgetId) {
    // Sizes are in dp. A null bundle or an absent key gives 0, which counts as unknown, not small.
    // For example, 180×200 is compact, 250×110 is compact, and 0×0 is full.
    Bundle options = manager.getAppWidgetOptions(appWidgetId);
    int minWidth = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0) : 0;
    int minHeight = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0) : 0;
    boolean tooSmall = (minWidth > 0 && minWidth < 190) || (minHeight > 0 && minHeight < 120);
    return tooSmall ? R.layout.widget_weather_compact : R.layout.widget_weather;
  }

  /**
   * WMO hava kodu -> emoji simge, gündüz varsayımıyla. Bilinmeyen
   * kodlar ⛅ olarak düşer.
   */
  static String iconForCode(int code) {
    // Uses the day variant.
    return iconForCode(code, 1);
  }

  /**
   * Gece/gündüz farkındalıklı sürüm: açık gökyüzü gece 🌙, gündüz güneş;
   * parçalı bulutlu ve bilinmeyen kodlar gece bulut, gündüz ⛅.
   */
  static String iconForCode(int code, int isDay) {
    // The code groups do not overlap, so order matters only for 0 and 1: the night check must come
    // before the day return below.
    if (code == 95 || code == 96 || code == 99) return "\u26c8\ufe0f";
    if (code >= 51 && code <= 67 || code >= 80 && code <= 82) return "\ud83c\udf27\ufe0f";
    if (code >= 71 && code <= 77 || code == 85 || code == 86) return "\ud83c\udf28\ufe0f";
    if ((code == 0 || code == 1) && isDay == 0) return "🌙";
    if (code == 45 || code == 48) return "\ud83c\udf2b\ufe0f";
    if (code == 2 || code == 3) return isDay == 0 ? "\u2601\ufe0f" : "⛅";
    if (code == 0 || code == 1) return "\u2600\ufe0f";
    // Reached by -1 and any code not matched above.
    return isDay == 0 ? "\u2601\ufe0f" : "⛅";
  }
}
