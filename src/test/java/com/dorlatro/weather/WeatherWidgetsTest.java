/*
 * Robolectric tests for the seven weather widget providers: each test writes a weather JSON string
 * into shared preferences, places widgets through the shadow AppWidgetManager, which draws them at
 * once, and reads back the resulting texts and chart bitmaps. The default time zone is forced to
 * UTC before each test and restored after, so the stored update timestamp and hour labels render
 * as fixed times. Further tests cover placeholders for missing, unparsable or partly broken data,
 * compact layouts on resize, icon choice, redraw on boot, and the tap that opens MainActivity.
 */
package com.dorlatro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {

  /** Thursday 2026-12-17; "updated" is 09:05 UTC. */
  private static final String WEATHER = "{\"city\":\"Ankara\",\"temp\":21.46,\"condition\":\"Parçalı bulutlu\","
      + "\"weatherCode\":2,\"isDay\":1,\"updated\":1797498300000,\"humidity\":40,\"wind\":12,\"apparent\":20.6,"
      + "\"hours\":["
      + "{\"time\":\"2026-12-17T09:00\",\"temp\":18.4,\"weatherCode\":0,\"isDay\":1,\"precipProb\":0},"
      + "{\"time\":\"2026-12-17T10:00\",\"temp\":19.6,\"weatherCode\":61,\"isDay\":1,\"precipProb\":45},"
      + "{\"time\":\"2026-12-17T11:00\",\"temp\":20.2,\"weatherCode\":3,\"isDay\":1,\"precipProb\":20},"
      + "{\"time\":\"2026-12-17T12:00\",\"temp\":21.0,\"weatherCode\":2,\"isDay\":1,\"precipProb\":30},"
      + "{\"time\":\"2026-12-17T13:00\",\"temp\":21.5,\"weatherCode\":95,\"isDay\":1,\"precipProb\":80},"
      + "{\"time\":\"2026-12-17T14:00\",\"temp\":20.7,\"weatherCode\":0,\"isDay\":0,\"precipProb\":5},"
      + "{\"time\":\"2026-12-17T15:00\",\"temp\":19.1,\"weatherCode\":71,\"isDay\":0,\"precipProb\":60},"
      + "{\"time\":\"2026-12-17T16:00\",\"temp\":17.9,\"weatherCode\":2,\"isDay\":0,\"precipProb\":10}],"
      + "\"days\":["
      + "{\"date\":\"2026-12-17\",\"tempMax\":23.1,\"tempMin\":9.8,\"weatherCode\":2,\"precipProb\":10},"
      + "{\"date\":\"2026-12-18\",\"tempMax\":19.5,\"tempMin\":7.2,\"weatherCode\":61,\"precipProb\":70},"
      + "{\"date\":\"2026-12-19\",\"tempMax\":15.0,\"tempMin\":4.4,\"weatherCode\":71,\"precipProb\":40},"
      + "{\"date\":\"2026-12-20\",\"tempMax\":16.2,\"tempMin\":5.0,\"weatherCode\":0,\"precipProb\":0},"
      + "{\"date\":\"2026-12-21\",\"tempMax\":17.8,\"tempMin\":6.1,\"weatherCode\":3,\"precipProb\":20},"
      + "{\"date\":\"2026-12-22\",\"tempMax\":18.3,\"tempMin\":6.6,\"weatherCode\":2,\"precipProb\":35},"
      + "{\"date\":\"2026-12-23\",\"tempMax\":20.0,\"tempMin\":8.0,\"weatherCode\":95,\"precipProb\":90}]}";

  private static final String SUN = "\u2600\ufe0f";
  private static final String RAIN = "\ud83c\udf27\ufe0f";
  private static final String SNOW = "\ud83c\udf28\ufe0f";
  private static final String STORM = "\u26c8\ufe0f";
  private static final String CLOUD = "\u2601\ufe0f";
  private static final String PARTLY = "⛅";
  private static final String MOON = "🌙";

  /**
   * Captured when the test instance is built, before setUp changes the default, so tearDown can
   * restore the machine's zone for later tests.
   */
  private final TimeZone zone = TimeZone.getDefault();
  private Context context;
  private ShadowAppWidgetManager widgets;

  @Before
  public void setUp() {
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    context = RuntimeEnvironment.getApplication();
    widgets = shadowOf(AppWidgetManager.getInstance(context));
  }

  @After
  public void tearDown() {
    TimeZone.setDefault(zone);
  }

  /**
   * commit writes synchronously, so a widget created on the next line already sees the data; a
   * null json removes the key, which is how the placeholder test models having no weather.
   */
  private void store(String json) {
    context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
        .putString("widget_weather", json).commit();
  }

  private String text(int widget, int view) {
    return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
  }

  /**
   * Yields null when the ImageView holds no drawable, which the placeholder test relies on.
   */
  private BitmapDrawable image(int widget, int view) {
    return (BitmapDrawable) ((ImageView) widgets.getViewFor(widget).findViewById(view)).getDrawable();
  }

  @Test
  public void mainWidgetDrawsCurrentWeatherTodayAndHourlyRow() {
    store(WEATHER);
    // createWidget runs the provider's update at once, so the views are drawn before the asserts.
    int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);

    assertEquals("Ankara", text(id, R.id.widget_city));
    // Worked values: temp 21.46 shows as 21°, today's 23.1 and 9.8 as 23° and 10°, apparent 20.6
    // as 21°, and the update time as 09:05 only because the zone is UTC.
    assertEquals("21°", text(id, R.id.widget_temp));
    assertEquals("Parçalı bulutlu", text(id, R.id.widget_condition));
    assertEquals(PARTLY, text(id, R.id.widget_icon));
    assertEquals("↑ 23°   ↓ 10°", text(id, R.id.widget_minmax));
    assertEquals("Nem 40% · Rüzgar 12 km/sa · Hissedilen 21°", text(id, R.id.widget_details));
    assertEquals("09:05", text(id, R.id.widget_updated));
    assertEquals("09:00", text(id, R.id.h_time_0));
    assertEquals("18°", text(id, R.id.h_temp_0));
    // Hourly slots follow array order: slot 1 has precipProb 45 and shows 45%, slot 2 has 20 and
    // shows nothing, and slot 5 has weatherCode 0 with isDay 0, so it gets the night icon.
    assertEquals(RAIN, text(id, R.id.h_icon_1));
    assertEquals("45%", text(id, R.id.h_pop_1));
    assertEquals("", text(id, R.id.h_pop_2));
    assertEquals("14:00", text(id, R.id.h_time_5));
    assertEquals(MOON, text(id, R.id.h_icon_5));
  }

  @Test
  public void compactWidgetShowsOneDecimalAndTodaysRange() {
    store(WEATHER);
    int id = widgets.createWidget(WeatherWidgetCompactProvider.class, R.layout.widget_weather_compact);

    assertEquals("Ankara", text(id, R.id.widget_city));
    // The compact layout keeps one decimal, so 21.46 becomes 21.5°C; its labels are spelt without
    // Turkish special letters.
    assertEquals("21.5°C", text(id, R.id.widget_temp));
    assertEquals("Bugun 23° / 10°", text(id, R.id.widget_minmax));
    assertEquals("Nem 40% · Ruzgar 12 km/sa · Hissedilen 21°", text(id, R.id.widget_details));
    assertEquals(PARTLY, text(id, R.id.widget_icon));

    // A payload with only a code and isDay still drives the icon; refreshAllWidgets redraws the
    // placed compact widget without placing a new one.
    store("{\"weatherCode\":0,\"isDay\":0}");
    WeatherWidgetCompactProvider.refreshAllWidgets(context);
    assertEquals(MOON, text(id, R.id.widget_icon));
  }

  @Test
  public void stripWidgetSkipsTheCurrentHour() {
    store(WEATHER);
    int id = widgets.createWidget(WeatherWidgetStripProvider.class, R.layout.widget_weather_strip);

    assertEquals("Ankara", text(id, R.id.strip_city));
    assertEquals("21°", text(id, R.id.strip_now_temp));
    assertEquals(PARTLY, text(id, R.id.strip_now_icon));
    assertEquals("09:05", text(id, R.id.strip_updated));
    // The update time is 09:05, so the 09:00 entry is skipped and strip slot 1 is the 10:00 entry
    // (19.6 shown as 20°); slot 5 is 14:00, with 20.7 shown as 21°.
    assertEquals("10:00", text(id, R.id.strip_h1));
    assertEquals(RAIN, text(id, R.id.strip_i1));
    assertEquals("20°", text(id, R.id.strip_t1));
    assertEquals("45%", text(id, R.id.strip_p1));
    assertEquals("14:00", text(id, R.id.strip_h5));
    assertEquals("21°", text(id, R.id.strip_t5));
  }

  @Test
  public void weeklyWidgetNamesDaysInTurkishAndColoursTheWeekend() {
    store(WEATHER);
    int id = widgets.createWidget(WeatherWidgetWeeklyProvider.class, R.layout.widget_weather_weekly);

    int[] dayIds = {R.id.week_d1, R.id.week_d2, R.id.week_d3, R.id.week_d4, R.id.week_d5, R.id.week_d6, R.id.week_d7};
    // The first day is labelled as today and the rest by weekday abbreviation; the third and
    // fourth (Cmt, Pzr) must carry the first colour, all others the second.
    String[] names = {"Bugün", "Cum", "Cmt", "Pzr", "Pzt", "Sal", "Çar"};
    for (int i = 0; i < 7; i++) {
      TextView day = widgets.getViewFor(id).findViewById(dayIds[i]);
      assertEquals(names[i], day.getText().toString());
      boolean weekend = i == 2 || i == 3;
      assertEquals(names[i], Color.parseColor(weekend ? "#FF8A8A" : "#B3D2EC"), day.getCurrentTextColor());
    }
    assertEquals("23°", text(id, R.id.week_t1));
    assertEquals("10°", text(id, R.id.week_n1));
    // Day 3 has weatherCode 71 and gets the snow icon; day 2's 70% chance is shown, while day 5's
    // 20% leaves its slot empty.
    assertEquals(SNOW, text(id, R.id.week_i3));
    assertEquals("70%", text(id, R.id.week_p2));
    assertEquals("", text(id, R.id.week_p5));
  }

  @Test
  public void graphWidgetChartsHoursOrElseDays() {
    store(WEATHER);
    int id = widgets.createWidget(WeatherWidgetGraphProvider.class, R.layout.widget_weather_graph);
    assertEquals("21°", text(id, R.id.graph_temp));
    assertEquals("8 saatlik sıcaklık ve yağış olasılığı", text(id, R.id.graph_summary));
    // Eight hourly entries give the hourly summary and a chart bitmap 820 pixels wide.
    assertEquals(820, image(id, R.id.graph_chart).getBitmap().getWidth());

    // One hourly point cannot make a line: the week is charted instead.
    store(WEATHER.replaceFirst("\"hours\":\\[.*?\\],", "\"hours\":[{\"temp\":1}],"));
    int daily = widgets.createWidget(WeatherWidgetGraphProvider.class, R.layout.widget_weather_graph);
    assertEquals("7 günlük sıcaklık trendi", text(daily, R.id.graph_summary));
    assertNotNull(image(daily, R.id.graph_chart));
  }

  @Test
  public void threeDayWidgetsShowThreeDaysAndATrend() {
    store(WEATHER);
    int full = widgets.createWidget(ThreeDayWeatherWidgetProvider.class, R.layout.widget_weather_3day);
    // Both three-day providers read the same days; the compact one drops diacritics from its day
    // labels.
    int compact = widgets.createWidget(ThreeDayWeatherWidgetCompactProvider.class, R.layout.widget_weather_3day_compact);

    assertEquals("Bugün", text(full, R.id.widget3_day1));
    assertEquals("Yarın", text(full, R.id.widget3_day2));
    assertEquals("+2 Gün", text(full, R.id.widget3_day3));
    assertEquals("Bugun", text(compact, R.id.widget3_day1));
    assertEquals("+2 Gun", text(compact, R.id.widget3_day3));
    for (int id : new int[] {full, compact}) {
      assertEquals("Ankara", text(id, R.id.widget3_city));
      assertEquals("23°/10°", text(id, R.id.widget3_temp1));
      // Day two's 19.5 and 7.2 round to 20°/7°, and day three's 15.0 and 4.4 to 15°/4°; both
      // layouts draw a trend bitmap 640 pixels wide.
      assertEquals("20°/7°", text(id, R.id.widget3_temp2));
      assertEquals("15°/4°", text(id, R.id.widget3_temp3));
      assertEquals(RAIN, text(id, R.id.widget3_icon2));
      assertEquals("09:05", text(id, R.id.widget3_updated));
      assertEquals(640, image(id, R.id.widget3_graph).getBitmap().getWidth());
    }
  }

  /** Places one widget of each of the seven kinds; CITY_IDS holds each one's city view. */
  static int[] placeAll(ShadowAppWidgetManager widgets) {
    return new int[] {
      widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather),
      widgets.createWidget(WeatherWidgetCompactProvider.class, R.layout.widget_weather_compact),
      widgets.createWidget(WeatherWidgetStripProvider.class, R.layout.widget_weather_strip),
      widgets.createWidget(WeatherWidgetWeeklyProvider.class, R.layout.widget_weather_weekly),
      widgets.createWidget(WeatherWidgetGraphProvider.class, R.layout.widget_weather_graph),
      widgets.createWidget(ThreeDayWeatherWidgetProvider.class, R.layout.widget_weather_3day),
      widgets.createWidget(ThreeDayWeatherWidgetCompactProvider.class, R.layout.widget_weather_3day_compact)
    };
  }

  /**
   * Must stay in placeAll's order, since tests pair the two arrays by index; both single-day
   * layouts share widget_city, and both three-day layouts share widget3_city.
   */
  static final int[] CITY_IDS = {
    R.id.widget_city, R.id.widget_city, R.id.strip_city, R.id.week_city, R.id.graph_city, R.id.widget3_city,
    R.id.widget3_city
  };

  @Test
  public void withNoWeatherOrUnparsableWeatherEveryWidgetShowsPlaceholders() {
    // null removes the stored key and the second string is cut-off JSON; every widget must fall
    // back to the same placeholders either way, and raw is the assert message that tells the two
    // runs apart.
    for (String raw : new String[] {null, "{\"city\": \"Ankara\", \"temp\": }"}) {
      store(raw);
      int[] ids = placeAll(widgets);
      for (int i = 0; i < ids.length; i++) {
        assertEquals(raw, "Konum", text(ids[i], CITY_IDS[i]));
      }
      assertEquals("--°", text(ids[0], R.id.widget_temp));
      assertEquals("Veri bekleniyor", text(ids[0], R.id.widget_condition));
      assertEquals("--", text(ids[0], R.id.h_time_0));
      assertEquals("--.-°C", text(ids[1], R.id.widget_temp));
      assertEquals("--°", text(ids[2], R.id.strip_t1));
      assertEquals("--", text(ids[3], R.id.week_d1));
      assertEquals("Saatlik sıcaklık ve yağış", text(ids[4], R.id.graph_summary));
      assertNull(image(ids[4], R.id.graph_chart));
      assertEquals("--/--", text(ids[5], R.id.widget3_temp1));
      assertEquals("--/--", text(ids[6], R.id.widget3_temp1));
    }
  }

  @Test
  public void harmlessMistakesInTheWeatherKeepTheirSlotsPlaceholders() {
    // Each slot fails on its own: an hour time without a date gives -- but keeps its 18°, a null
    // hour gives --, an hour lacking temp still shows its 11:00 label in the strip, a null first
    // day blanks today's range, and the malformed date shows only the text after its first dash.
    // Missing wind and apparent become --, while humidity 65 still shows.
    store("{\"city\":\"Ankara\",\"humidity\":65,"
        + "\"hours\":[{\"time\":\"09:00\",\"temp\":18},null,{\"time\":\"2026-12-17T11:00\"}],"
        + "\"days\":[null,{\"date\":\"2026-1x-18\",\"tempMax\":19.5}]}");
    int[] ids = placeAll(widgets);

    assertEquals("--", text(ids[0], R.id.h_time_0));
    assertEquals("18°", text(ids[0], R.id.h_temp_0));
    assertEquals("--", text(ids[0], R.id.h_temp_1));
    assertEquals("-- / --", text(ids[0], R.id.widget_minmax));
    assertEquals("Nem 65% · Rüzgar -- km/sa · Hissedilen --°", text(ids[0], R.id.widget_details));
    assertEquals("--.-°C", text(ids[1], R.id.widget_temp));
    assertEquals("--", text(ids[2], R.id.strip_h1));
    assertEquals("11:00", text(ids[2], R.id.strip_h2));
    assertEquals("--", text(ids[3], R.id.week_d1));
    assertEquals("1x-18", text(ids[3], R.id.week_d2));
    // Three hourly entries are enough to keep the hourly summary rather than the weekly one.
    assertEquals("8 saatlik sıcaklık ve yağış olasılığı", text(ids[4], R.id.graph_summary));
    assertEquals("--/--", text(ids[5], R.id.widget3_temp1));
    // Day two has only tempMax 19.5, so the maximum rounds to 20° and the minimum stays --.
    assertEquals("20°/--", text(ids[5], R.id.widget3_temp2));
    assertEquals("20°/--", text(ids[6], R.id.widget3_temp2));
  }

  /**
   * updateAppWidgetOptions hands the new size to the provider; the asserts that follow show that
   * it redraws for that size.
   */
  private void resize(int id, int minWidth, int minHeight) {
    Bundle options = new Bundle();
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
    AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
  }

  @Test
  public void smallWidgetsSwitchToTheirCompactLayouts() {
    // Makes each update inflate fresh views instead of reapplying changes to the old ones, so a
    // switch to another layout becomes visible.
    widgets.setAlwaysRecreateViewsDuringUpdate(true);
    int main = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
    // 180x150 and 250x110 go compact, a zero width keeps the full layout, and 190x120 is large
    // enough for it; the main widget counts as compact when its first hourly view is absent.
    int[][] mainSizes = {{180, 150}, {250, 110}, {0, 150}, {190, 120}};
    boolean[] mainCompact = {true, true, false, false};
    for (int i = 0; i < mainSizes.length; i++) {
      resize(main, mainSizes[i][0], mainSizes[i][1]);
      View hourly = widgets.getViewFor(main).findViewById(R.id.h_time_0);
      assertEquals(mainSizes[i][0] + "x" + mainSizes[i][1], mainCompact[i], hourly == null);
    }

    int threeDay = widgets.createWidget(ThreeDayWeatherWidgetProvider.class, R.layout.widget_weather_3day);
    // The three-day widget goes compact at 300x200 and 400x150 but stays full at 0x0 and 320x160;
    // a compact layout shows as a title ending in (kompakt).
    int[][] threeDaySizes = {{300, 200}, {400, 150}, {0, 0}, {320, 160}};
    boolean[] threeDayCompact = {true, true, false, false};
    for (int i = 0; i < threeDaySizes.length; i++) {
      resize(threeDay, threeDaySizes[i][0], threeDaySizes[i][1]);
      String title = text(threeDay, R.id.widget3_title);
      assertEquals(threeDaySizes[i][0] + "x" + threeDaySizes[i][1], threeDayCompact[i], title.endsWith("(kompakt)"));
    }
  }

  @Test
  public void iconsPutStormRainAndSnowBeforeNight() {
    // Storm, rain and snow codes win even at night, while code 1 gets the moon at night and the
    // sun by day. With isDay 0, code 3 and unknown code -1 get the cloud, but the one-argument
    // overload gives the partly cloudy icon for both.
    assertEquals(STORM, WeatherWidgetProvider.iconForCode(95, 0));
    assertEquals(RAIN, WeatherWidgetProvider.iconForCode(81, 0));
    assertEquals(SNOW, WeatherWidgetProvider.iconForCode(86, 0));
    assertEquals(MOON, WeatherWidgetProvider.iconForCode(1, 0));
    assertEquals(SUN, WeatherWidgetProvider.iconForCode(1, 1));
    assertEquals(CLOUD, WeatherWidgetProvider.iconForCode(3, 0));
    assertEquals(PARTLY, WeatherWidgetProvider.iconForCode(3));
    assertEquals(CLOUD, WeatherWidgetProvider.iconForCode(-1, 0));
    assertEquals(PARTLY, WeatherWidgetProvider.iconForCode(-1));
  }

  @Test
  public void bootCompletedRedrawsEveryWidget() {
    // Widgets are placed before the weather is stored, so they first draw placeholders; only the
    // boot broadcast, delivered by idling the looper, can make them show Ankara.
    int[] ids = placeAll(widgets);
    store(WEATHER);
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < ids.length; i++) {
      assertEquals("Ankara", text(ids[i], CITY_IDS[i]));
    }
  }

  @Test
  public void tappingAWidgetOpensMainActivity() {
    store(WEATHER);
    int[] ids = placeAll(widgets);
    for (int i = 0; i < ids.length; i++) {
      widgets.getViewFor(ids[i]).findViewById(CITY_IDS[i]).performClick();
      // getNextStartedActivity removes the intent it returns, so each pass sees only the activity
      // started by its own click.
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
  }
}
