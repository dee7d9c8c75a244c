/*
 * Wraps one SharedPreferences file and a directory under the app's files directory, offering typed
 * reads and writes, JSON-encoded maps and lists, and file saves that set a flag and a timestamp.
 * All state lives in static fields that the constructor sets, so every construction replaces the
 * prefs, editor and path that all instances share. getInstance builds the instance on its first
 * call and also fetches SdkInfo, while peekInstance and getSdkInfo return null until that has
 * happened. Most writes use apply, which persists in the background; putStringSync uses commit,
 * which writes on the calling thread.
 */
package p.haeg.adnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsStore {

    public static SharedPreferences prefs;
    /**
     * One editor is shared by every write method, so all puts and removals go through it.
     */
    public static SharedPreferences.Editor editor;

    public static PrefsStore instance;
    public static String geFilesPath;
    public static SdkInfo sdkInfo;


    /**
     * Mode 0 is Context.MODE_PRIVATE, and the path resolves to "<filesDir>/GEFiles".
     */
    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", 0);
        editor = prefs.edit();
        geFilesPath = context.getFilesDir() + "/GEFiles";
    }

    public static class StoreBuilder {
        /**
         * Only a weak reference to the application context is kept, and build passes whatever that
         * reference holds to the constructor.
         */
        public final WeakReference<Context> contextRef;

        public StoreBuilder(Context context) {
            if (context == null) {
                // Rejects null before getApplicationContext is called, so a null context fails
                // with a clear message.
                throw new IllegalArgumentException("Context must not be null.");
            }

            this.contextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        public PrefsStore build() {
            return new PrefsStore(contextRef.get());
        }
    }


    /**
     * The context is used only on the first call, and later calls return the existing instance
     * whatever context they pass.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore.StoreBuilder(context).build();
            sdkInfo = SdkInfo.getInstance(context);
        }

        return instance;
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public final void putStringSync(String key, String value) {
        editor.putString(key, value).commit();
    }

    /**
     * On the main thread, the synchronous commit is handed to TaskExecutor to run after 1 ms, so
     * the method returns before the value is written; on any other thread it commits right away.
     */
    public void putStringSafe(String key, String value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskExecutor.getInstance().schedule(new DelayedAction(() -> {
                putStringSync(key, value);
            }), 1, TimeUnit.MILLISECONDS);
        } else {
            putStringSync(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        editor.remove(key).apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public Map<String, Boolean> getStringBooleanMap(String key) {
        return JsonUtils.toBooleanMap(prefs.getString(key, null));
    }

    /**
     * A map such as {a=true} is stored as the string {"a":true}, which getStringBooleanMap reads
     * back through JsonUtils.
     */
    public void putBooleanMap(String key, Map<String, Boolean> map) {
        JSONObject json = new JSONObject(map);
        putString(key, json.toString());
    }

    /**
     * If serialising the list throws a RuntimeException, the error is logged and nothing is stored
     * under the key.
     */
    public <I extends JsonConvertible> void putList(String key, FieldPath<I> list) {
        try {
            JSONArray array = EventBundle.toJsonArray(list);
            putString(key, array.toString());
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The value is kept as a float, so precision can be lost: for example, 16777217.0 is stored as
     * 16777216.0. A null value is stored as 0.
     */
    public void putDouble(String key, Double value) {
        if (value == null) {
            value = 0d;
        }

        editor.putFloat(key, value.floatValue()).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    /**
     * With no keys given nothing is written; otherwise all removals go out together in a single
     * apply.
     */
    public void removeKeys(String... keys) {
        if (keys.length < 1) {
            return;
        }
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * A missing key gives an empty list. Unparsable JSON is logged and reported as a DEBUG event,
     * and the list is returned as it stands at that point.
     */
    public <T> FieldPath<T> getList(String key, Function1<JSONObject, T> converter) {
        FieldPath<T> list = new FieldPath<T>();
        String strList = prefs.getString(key, null);

        if (strList == null) {
            return list;
        }

        try {
            JSONArray array = new JSONArray(strList);
            JsonUtils.fillList(array, list, converter);
        } catch (JSONException e) {
            ErrorLogger.log(e);
            AdEventReporter.reportEvent(LogCategory.DEBUG, ClassUtils.stackTraceToString(e));
        }

        return list;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }


    public static PrefsStore peekInstance() {
        return instance;
    }

    /**
     * The flag and the timestamp, in epoch milliseconds, are set only when FileUtils reports that
     * the write succeeded.
     */
    public void saveFileWithFlags(String content, String fileName, String flagKey, String timeKey) {
        if (FileUtils.writeFile(geFilesPath, fileName, content)) {
            putBoolean(flagKey, true);
            putLong(timeKey, System.currentTimeMillis());
        }
    }

    public String readFile(String fileName, String flagKey) {
        try {
            return FileUtils.readFile(geFilesPath, fileName);

        } catch (Exception e) {
            // A failed read is reported as FILE_CORRUPTED only if the flag shows the file was
            // saved before, so a file that was never written is only logged.
            if (getBoolean(flagKey, false)) {
                AdEventReporter.reportEvent(LogCategory.FILE_CORRUPTED, "Couldn't read local file: '" + geFilesPath + "/" + fileName + "'\n" + e.getMessage());
            }
            ErrorLogger.log(e);

        }
        // A failed read returns the empty string, the same as an empty file would.
        return "";
    }

    public static SdkInfo getSdkInfo() {
        return sdkInfo;
    }


}
