/*
 * Stand-in for the Baidu map SDK's PoiSearch (a place search service). It searches the app's asset
 * baidu_places.json, a list of {"city","name","address","lat","lon"}: a place matches when its city
 * equals the option's city (a trailing "市" ignored) and its name or address contains the keyword.
 * As with the SDK, the answer arrives later on the main thread; no match gives getAllPoi() == null.
 */
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.rentalor.util.AppInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    static final String PLACES_ASSET = "baidu_places.json";
    private static List<PoiInfo> sPlaces;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final List<PoiInfo> found = new ArrayList<PoiInfo>();
        String city = cityKey(option.city);
        String keyword = option.keyword.trim().toLowerCase();
        if (city.length() > 0 && keyword.length() > 0) {
            for (PoiInfo p : places()) {
                if (found.size() >= option.pageCapacity) {
                    break;
                }
                if (cityKey(p.city).equals(city)
                        && (p.name.toLowerCase().contains(keyword) || p.address.toLowerCase().contains(keyword))) {
                    found.add(p);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(new PoiResult(found.isEmpty() ? null : found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static String cityKey(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static synchronized List<PoiInfo> places() {
        if (sPlaces == null) {
            List<PoiInfo> list = new ArrayList<PoiInfo>();
            try {
                Context context = AppInfoUtil.getContext();
                InputStream in = context.getAssets().open(PLACES_ASSET);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONArray arr = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    PoiInfo p = new PoiInfo();
                    p.city = o.optString("city");
                    p.name = o.optString("name");
                    p.address = o.optString("address");
                    if (o.has("lat") && o.has("lon")) {
                        p.location = new LatLng(o.getDouble("lat"), o.getDouble("lon"));
                    }
                    list.add(p);
                }
            } catch (Exception e) {
                // A missing or malformed asset throws here on the first search; the SDK reads no
                // asset and reports search errors through its result.
                throw new IllegalStateException("place list asset " + PLACES_ASSET, e);
            }
            sPlaces = list;
        }
        return sPlaces;
    }
}
