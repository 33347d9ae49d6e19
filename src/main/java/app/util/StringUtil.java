package app.util;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.android.SharedPreferenceHelper;

/**
 * Small shared helpers: the signed-in uid, string joining, number keys built from strings, log
 * lines, view inflation and list set-up.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The uid that ":uid" path nodes stand for: the signed-in user's, or the override user's
     * while FirebaseHelper has one.
     */
    public static String currentUid() {
        return FirebaseHelper.getInstance().getCurrentUser().getUid();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    public static String concat(String text, int number) {
        return text + number;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Joins the number's digits after the text and reads the whole as an int; for example "9040"
     * and 3 give 90403.
     */
    public static int toInt(String text, int number) {
        return Integer.parseInt(text + number);
    }

    /**
     * The int stored in the app settings under the key, or the fallback when none is.
     */
    public static int getInt(String key, int fallback) {
        return SharedPreferenceHelper.instance.prefs().getInt(key, fallback);
    }

    public static void logValue(String message, int value, String tag) {
        Log.d(tag, message + value);
    }

    public static void logException(String message, Exception e, String tag) {
        Log.e(tag, message + e);
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * The list set-up the screens share before they give a list its layout manager and adapter.
     */
    public static void setUpList(RecyclerView list) {
        list.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The value a fraction of the way from start to end; 0 gives start and 1 gives end.
     */
    public static float interpolate(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }
}
