package com.dorlatro.weather;

public final class R {
   private R() {
   }

   public static final class color {
      public static int ic_launcher_background = 2131034179;

      private color() {
      }
   }

   public static final class drawable {
      public static int ic_launcher_background = 2131165301;
      public static int ic_launcher_foreground = 2131165302;
      public static int s1_grid = 2131165318;
      public static int s2_grid = 2131165319;
      public static int splash = 2131165320;
      public static int widget_bg = 2131165324;
      public static int widget_bg_glass = 2131165325;
      public static int widget_chip_bg = 2131165326;
      public static int widget_chip_glass_bg = 2131165327;
      public static int widget_preview_3day = 2131165328;
      public static int widget_preview_graph = 2131165329;
      public static int widget_preview_main = 2131165330;
      public static int widget_preview_strip = 2131165331;
      public static int widget_preview_weekly = 2131165332;

      private drawable() {
      }
   }

   public static final class id {
      public static int graph_chart = 2131230818;
      public static int graph_city = 2131230819;
      public static int graph_summary = 2131230820;
      public static int graph_temp = 2131230821;
      public static int graph_updated = 2131230822;
      public static int h_icon_0 = 2131230824;
      public static int h_icon_1 = 2131230825;
      public static int h_icon_2 = 2131230826;
      public static int h_icon_3 = 2131230827;
      public static int h_icon_4 = 2131230828;
      public static int h_icon_5 = 2131230829;
      public static int h_pop_0 = 2131230830;
      public static int h_pop_1 = 2131230831;
      public static int h_pop_2 = 2131230832;
      public static int h_pop_3 = 2131230833;
      public static int h_pop_4 = 2131230834;
      public static int h_pop_5 = 2131230835;
      public static int h_temp_0 = 2131230836;
      public static int h_temp_1 = 2131230837;
      public static int h_temp_2 = 2131230838;
      public static int h_temp_3 = 2131230839;
      public static int h_temp_4 = 2131230840;
      public static int h_temp_5 = 2131230841;
      public static int h_time_0 = 2131230842;
      public static int h_time_1 = 2131230843;
      public static int h_time_2 = 2131230844;
      public static int h_time_3 = 2131230845;
      public static int h_time_4 = 2131230846;
      public static int h_time_5 = 2131230847;
      public static int strip_city = 2131230911;
      public static int strip_h1 = 2131230912;
      public static int strip_h2 = 2131230913;
      public static int strip_h3 = 2131230914;
      public static int strip_h4 = 2131230915;
      public static int strip_h5 = 2131230916;
      public static int strip_i1 = 2131230917;
      public static int strip_i2 = 2131230918;
      public static int strip_i3 = 2131230919;
      public static int strip_i4 = 2131230920;
      public static int strip_i5 = 2131230921;
      public static int strip_now_icon = 2131230922;
      public static int strip_now_lbl = 2131230923;
      public static int strip_now_temp = 2131230924;
      public static int strip_p1 = 2131230925;
      public static int strip_p2 = 2131230926;
      public static int strip_p3 = 2131230927;
      public static int strip_p4 = 2131230928;
      public static int strip_p5 = 2131230929;
      public static int strip_t1 = 2131230930;
      public static int strip_t2 = 2131230931;
      public static int strip_t3 = 2131230932;
      public static int strip_t4 = 2131230933;
      public static int strip_t5 = 2131230934;
      public static int strip_updated = 2131230935;
      public static int week_city = 2131230976;
      public static int week_d1 = 2131230977;
      public static int week_d2 = 2131230978;
      public static int week_d3 = 2131230979;
      public static int week_d4 = 2131230980;
      public static int week_d5 = 2131230981;
      public static int week_d6 = 2131230982;
      public static int week_d7 = 2131230983;
      public static int week_i1 = 2131230984;
      public static int week_i2 = 2131230985;
      public static int week_i3 = 2131230986;
      public static int week_i4 = 2131230987;
      public static int week_i5 = 2131230988;
      public static int week_i6 = 2131230989;
      public static int week_i7 = 2131230990;
      public static int week_n1 = 2131230991;
      public static int week_n2 = 2131230992;
      public static int week_n3 = 2131230993;
      public static int week_n4 = 2131230994;
      public static int week_n5 = 2131230995;
      public static int week_n6 = 2131230996;
      public static int week_n7 = 2131230997;
      public static int week_p1 = 2131230998;
      public static int week_p2 = 2131230999;
      public static int week_p3 = 2131231000;
      public static int week_p4 = 2131231001;
      public static int week_p5 = 2131231002;
      public static int week_p6 = 2131231003;
      public static int week_p7 = 2131231004;
      public static int week_t1 = 2131231005;
      public static int week_t2 = 2131231006;
      public static int week_t3 = 2131231007;
      public static int week_t4 = 2131231008;
      public static int week_t5 = 2131231009;
      public static int week_t6 = 2131231010;
      public static int week_t7 = 2131231011;
      public static int week_updated = 2131231012;
      public static int widget3_city = 2131231014;
      public static int widget3_day1 = 2131231015;
      public static int widget3_day2 = 2131231016;
      public static int widget3_day3 = 2131231017;
      public static int widget3_graph = 2131231018;
      public static int widget3_icon1 = 2131231019;
      public static int widget3_icon2 = 2131231020;
      public static int widget3_icon3 = 2131231021;
      public static int widget3_temp1 = 2131231022;
      public static int widget3_temp2 = 2131231023;
      public static int widget3_temp3 = 2131231024;
      public static int widget3_title = 2131231025;
      public static int widget3_updated = 2131231026;
      public static int widget_city = 2131231027;
      public static int widget_condition = 2131231028;
      public static int widget_details = 2131231029;
      public static int widget_icon = 2131231030;
      public static int widget_logo = 2131231031;
      public static int widget_minmax = 2131231032;
      public static int widget_pin = 2131231033;
      public static int widget_temp = 2131231034;
      public static int widget_title = 2131231035;
      public static int widget_updated = 2131231036;

      private id() {
      }
   }

   public static final class layout {
      public static int activity_main = 2131427356;
      public static int widget_weather = 2131427373;
      public static int widget_weather_3day = 2131427374;
      public static int widget_weather_3day_compact = 2131427375;
      public static int widget_weather_compact = 2131427376;
      public static int widget_weather_graph = 2131427377;
      public static int widget_weather_strip = 2131427378;
      public static int widget_weather_weekly = 2131427379;

      private layout() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher = 2131492864;
      public static int ic_launcher_foreground = 2131492865;
      public static int ic_launcher_round = 2131492866;

      private mipmap() {
      }
   }

   public static final class string {
      public static int app_name = 2131623964;
      public static int custom_url_scheme = 2131623990;
      public static int gcm_defaultSenderId = 2131623992;
      public static int google_api_key = 2131623993;
      public static int google_app_id = 2131623994;
      public static int google_crash_reporting_api_key = 2131623995;
      public static int google_storage_bucket = 2131623996;
      public static int package_name = 2131623998;
      public static int project_id = 2131623999;
      public static int title_activity_main = 2131624002;
      public static int widget_desc = 2131624003;
      public static int widget_desc_3day = 2131624004;
      public static int widget_desc_3day_compact = 2131624005;
      public static int widget_desc_compact = 2131624006;
      public static int widget_desc_graph = 2131624007;
      public static int widget_desc_strip = 2131624008;
      public static int widget_desc_weekly = 2131624009;

      private string() {
      }
   }

   public static final class style {
      public static int AppTheme = 2131689477;
      public static int AppTheme_NoActionBar = 2131689478;
      public static int AppTheme_NoActionBarLaunch = 2131689479;

      private style() {
      }
   }

   public static final class xml {
      public static int config = 2131820544;
      public static int file_paths = 2131820545;
      public static int weather_widget_3day_compact_info = 2131820546;
      public static int weather_widget_3day_info = 2131820547;
      public static int weather_widget_compact_info = 2131820548;
      public static int weather_widget_graph_info = 2131820549;
      public static int weather_widget_info = 2131820550;
      public static int weather_widget_strip_info = 2131820551;
      public static int weather_widget_weekly_info = 2131820552;

      private xml() {
      }
   }
}
