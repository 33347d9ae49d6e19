/*
 * Static helpers for dp-to-pixel conversion, OK and YES/NO dialogs, and an image check by the MIME
 * type guessed from a file name. The main helper names a new dive trip after the city with the
 * most shops near a coordinate, read from a bundled asset, and falls back to the current month.
 * The calls are independent; the trip name depends on the session locale.
 */
package app.util;

import app.session.SessionHolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.vallerix.divecomputer.R;

import java.io.InputStreamReader;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DiveUtils {

  static {
    new HashMap<Integer, String>(){{
      put(0, "");
      put(1, "Seal Team");
      put(2, "Bubble Maker");
      put(3, "Junior Scuba Diver");
      put(4, "Scuba Diver");
      put(5, "Junior Open Water Diver");
      put(6, "Open Water Diver");
      put(7, "Advanced Open Water Diver");
      put(8, "Rescue Diver");
      put(9, "Master Scuba Diver");
      put(10, "Dive Master");
      put(11, "Assistant Instructor");
      put(12, "Open Water Scuba Instructor");
      put(13, "Specially Instructor");
      put(14, "Master Scuba Diver Trainer");
      put(15, "IDC Staff Instructor");
      put(16, "Master Instructor");
      put(17, "PADI Course Director");
      put(18, "Other");
    }};
  }

  /**
   * Same as the scaled version with a ratio of 1.
   */
  static public int dpToPx(Resources resource, int dp) {
    return dpToPxScaled(resource, dp, 1);
  }

  static public int dpToPxScaled(Resources resource, int dp, float scaleRatio) {

    // The scale is the screen's horizontal dpi over DENSITY_DEFAULT (160): with xdpi 320, dp 10
    // and ratio 1.5, round(2 × 15) gives 30.
    final float scale = resource.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    return  Math.round(scale * (scaleRatio * dp));
  }

  static public void showAlert(Context context, String alertBody){
    AlertDialog.Builder ab = new AlertDialog.Builder(context);
    ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    ab.setMessage(alertBody);
    ab.show();
  }

  /**
   * confirmListener receives both the YES and the NO click, told apart by its which argument
   * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
   */
  static public void showConfirm(Context context, String alertBody, DialogInterface.OnClickListener confirmListener)
  {
    {
      AlertDialog.Builder ab = new AlertDialog.Builder(context);
      ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) { dialog.dismiss();
        }
      });
      ab.setMessage(alertBody).setPositiveButton("YES", confirmListener)
              .setNegativeButton("NO", confirmListener);
      ab.show();
    }
  }

  /**
   * Decided from the name's extension only; an unknown extension gives a null type and false.
   */
  static public boolean isImagePath(String path){
    String mimeType = URLConnection.guessContentTypeFromName(path);
    Log.d("GlobalUtils", "path : + " + path + " || mimeType : " + mimeType);
    if (mimeType != null && mimeType.startsWith("image")) {
      return true;
    }
    return false;
  }

  //좌표 근처에 샵이 가장 많은 도시 이름으로 다이빙 여행 이름 생성 (없으면 현재 월 사용)
  static public String findNearestShopName(double lat, double lng, Context context){
    String cityName = "";
    // (0, 0) is treated as no location, so the search is skipped and the month name is used.
    if(lat != 0.0 || lng != 0.0)
    {
      JsonParser parser =  new JsonParser();
      HashMap<String, ArrayList> cities = new HashMap<String, ArrayList>();
      try {
        JsonArray shops = (JsonArray)parser.parse(new InputStreamReader(context.getAssets().open("shop_location.json")));
        for (JsonElement element : shops)
        {
          JsonObject shop = element.getAsJsonObject();
          double shopLat = shop.get("lat").getAsDouble();
          double shopLng = shop.get("lng").getAsDouble();
          // Distance is taken in raw degrees, not kilometres: a shop 0.1 away in latitude and 0.2
          // in longitude gives sqrt(0.05) ≈ 0.224, under the 0.3 cutoff.
          double dist = Math.sqrt((shopLat - lat)*(shopLat - lat) + (shopLng - lng)*(shopLng - lng));
          //도시별로 가까운 샵 개수와 최소 거리 집계
          if(dist < 0.3)
          {
            // Each city's list holds exactly [count, minimum distance]; both are removed and the
            // updated pair is re-added in the same order.
            if(cities.containsKey(shop.get("city").getAsString())) {
                ArrayList distances = cities.get(shop.get("city").getAsString());
                int count = ((Number)distances.remove(0)).intValue();
                double minDist = ((Number)distances.remove(0)).doubleValue();

                dist = (minDist > dist) ? dist : minDist;

                distances.add(count+1);
                distances.add(dist);
            }
            else{
              ArrayList distances = new ArrayList();
              distances.add(1);
              distances.add(dist);
              cities.put(shop.get("city").getAsString(), distances);
            }
          }
        }
        int maxCount = 0;
        // The most shops wins and ties go to the smaller minimum distance: A with 3 shops at 0.2
        // loses to B with 3 at 0.1.
        double minDistance = 200.0f;
        for(String key : cities.keySet()){
          ArrayList distances = cities.get(key);

          if(((Number)distances.get(0)).intValue() > maxCount ||
                  (((Number)distances.get(0)).intValue() == maxCount && ((Number)distances.get(1)).doubleValue() < minDistance))
          {
            maxCount = ((Number)distances.get(0)).intValue();
            minDistance = ((Number)distances.get(1)).doubleValue();
            cityName = key;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    String diveName;
    if(!cityName.equals("")){
      Locale locale = SessionHolder.getLocale();
      String preProfix = context.getString(R.string.new_trip_sample_preprofix);
      // The city goes before the prefix for Locale.KOREAN and after it for any other locale.
      if(locale == Locale.KOREAN){
        diveName = cityName + " " + preProfix;
      }
      else{
        diveName = preProfix + " " + cityName;
      }
    }
    else{
      Locale locale = SessionHolder.getLocale();
      // Abbreviated month name in the session locale; the English text is used for Locale.ENGLISH
      // and the Korean text otherwise.
      String curMonth = new SimpleDateFormat("MMM", locale).format(new Date());
      if(locale == Locale.ENGLISH)
        diveName = "Diving Trip in " + curMonth;
      else
        diveName = curMonth + "의 다이빙 여행";
    }
    return diveName;
  }
}
