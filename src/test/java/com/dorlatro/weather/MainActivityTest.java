package com.dorlatro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void launchRedrawsEveryPlacedWidgetFromStoredWeather() {
    Context context = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    Class<?>[] providers = {
      WeatherWidgetProvider.class, WeatherWidgetCompactProvider.class, WeatherWidgetStripProvider.class,
      WeatherWidgetWeeklyProvider.class, WeatherWidgetGraphProvider.class, ThreeDayWeatherWidgetProvider.class,
      ThreeDayWeatherWidgetCompactProvider.class
    };
    int[] layouts = {
      R.layout.widget_weather, R.layout.widget_weather_compact, R.layout.widget_weather_strip,
      R.layout.widget_weather_weekly, R.layout.widget_weather_graph, R.layout.widget_weather_3day,
      R.layout.widget_weather_3day_compact
    };
    int[] cityIds = {
      R.id.widget_city, R.id.widget_city, R.id.strip_city, R.id.week_city, R.id.graph_city, R.id.widget3_city,
      R.id.widget3_city
    };
    int[] ids = new int[providers.length];
    for (int i = 0; i < providers.length; i++) {
      @SuppressWarnings("unchecked")
      Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) providers[i];
      ids[i] = widgets.createWidget(provider, layouts[i]);
    }
    context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
        .putString("widget_weather", "{\"city\":\"Ankara\",\"temp\":12}").commit();

    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    shadowOf(android.os.Looper.getMainLooper()).idle();

    assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    assertNotNull(controller.get().getBridge());
    for (int i = 0; i < ids.length; i++) {
      TextView city = widgets.getViewFor(ids[i]).findViewById(cityIds[i]);
      assertEquals(providers[i].getSimpleName(), "Ankara", city.getText().toString());
    }
  }
}
