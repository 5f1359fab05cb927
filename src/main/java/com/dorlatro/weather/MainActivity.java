/*
 * Keeps the seven widget types current while this Capacitor bridge activity is alive. onCreate
 * registers the shared receiver instances for the time tick, onResume calls requestRefresh on each
 * widget class, and onDestroy unregisters those same instances.
 */
package com.dorlatro.weather;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    // Android sends TIME_TICK only to receivers registered at run time, so while the app runs each
    // widget type gets it through one of these.
    private final BroadcastReceiver[] tickReceivers = {
        new WeatherWidgetProvider(),
        new WeatherWidgetCompactProvider(),
        new WeatherWidgetStripProvider(),
        new WeatherWidgetWeeklyProvider(),
        new WeatherWidgetGraphProvider(),
        new ThreeDayWeatherWidgetProvider(),
        new ThreeDayWeatherWidgetCompactProvider()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter tick = new IntentFilter(Intent.ACTION_TIME_TICK);
        for (BroadcastReceiver receiver : tickReceivers) {
            registerReceiver(receiver, tick);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lists the same seven classes as tickReceivers, so a new widget type must be added in
        // both places.
        WeatherWidgetProvider.requestRefresh(this);
        WeatherWidgetCompactProvider.requestRefresh(this);
        WeatherWidgetStripProvider.requestRefresh(this);
        WeatherWidgetWeeklyProvider.requestRefresh(this);
        WeatherWidgetGraphProvider.requestRefresh(this);
        ThreeDayWeatherWidgetProvider.requestRefresh(this);
        ThreeDayWeatherWidgetCompactProvider.requestRefresh(this);
    }

    @Override
    public void onDestroy() {
        // Uses the exact instances registered in onCreate, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        for (BroadcastReceiver receiver : tickReceivers) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
