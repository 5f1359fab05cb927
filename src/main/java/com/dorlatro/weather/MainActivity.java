package com.dorlatro.weather;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onResume() {
        super.onResume();
        // Each widget type is asked to refresh whenever the app resumes; new providers need a call
        // here.
        WeatherWidgetProvider.requestRefresh(this);
        WeatherWidgetCompactProvider.requestRefresh(this);
        WeatherWidgetStripProvider.requestRefresh(this);
        WeatherWidgetWeeklyProvider.requestRefresh(this);
        WeatherWidgetGraphProvider.requestRefresh(this);
        ThreeDayWeatherWidgetProvider.requestRefresh(this);
        ThreeDayWeatherWidgetCompactProvider.requestRefresh(this);
    }
}
