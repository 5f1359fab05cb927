/*
 * Checks that launching the main activity redraws all seven kinds of placed widget from the
 * weather JSON in shared preferences. It also checks that, while the activity stays resumed, a
 * minute-tick broadcast redraws them again from whatever is stored by then. Widgets are placed
 * through the helper in WeatherWidgetsTest, whose CITY_IDS array pairs with the returned ids by
 * index.
 */
package com.dorlatro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
    int[] ids = WeatherWidgetsTest.placeAll(widgets);
    // commit writes synchronously, so the weather is stored before the activity is built and its
    // launch redraw can read it.
    context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
        .putString("widget_weather", "{\"city\":\"Ankara\",\"temp\":12}").commit();

    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // setup() takes the activity through create, start and resume; the looper is then idled so
    // work posted to the main thread, including the redraw, has run before the asserts.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    assertNotNull(controller.get().getBridge());
    for (int i = 0; i < ids.length; i++) {
      TextView city = widgets.getViewFor(ids[i]).findViewById(WeatherWidgetsTest.CITY_IDS[i]);
      assertEquals("Ankara", city.getText().toString());
    }

    // While the app runs, the minute tick redraws every widget from what is stored now.
    context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
        .putString("widget_weather", "{\"city\":\"Izmir\"}").commit();
    // The second payload holds only a city, so the check is just that each city text changes from
    // Ankara to Izmir; idling the looper delivers the broadcast.
    context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < ids.length; i++) {
      TextView city = widgets.getViewFor(ids[i]).findViewById(WeatherWidgetsTest.CITY_IDS[i]);
      assertEquals("Izmir", city.getText().toString());
    }
  }
}
