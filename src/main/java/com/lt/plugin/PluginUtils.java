/*
 * Static helpers for plug-ins: JSON through one shared Gson, the app's launch intent, dp-to-pixel
 * sizes, short toasts and an insertion-ordered map builder.
 */
package com.lt.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Null input and malformed JSON both give null rather than throwing.
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** This package's launch intent, with the uri as its data when there is one. */
    public static Intent getLaunchIntent(Context context, Uri uri) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and that
        // null is returned as is.
        if (intent != null && uri != null) {
            intent.setData(uri);
        }
        return intent;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.625 is 26.25, giving 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static MapBuilder newMap(int capacity) {
        return new MapBuilder(capacity);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showFeatureUnavailable(Context context, String message, String feature) {
        if (TextUtils.isEmpty(message)) {
            // Only an empty or null message falls back to the resource text, formatted with the
            // feature.
            message = context.getString(R.string.feature_unavailable, feature);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static final class MapBuilder {
        private final Map<String, Object> map;

        MapBuilder(int capacity) {
            // Insertion order is kept, so toJson writes the keys in put order.
            map = new LinkedHashMap<>(capacity);
        }

        public MapBuilder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, so later put calls still change it.
            return map;
        }
    }
}
