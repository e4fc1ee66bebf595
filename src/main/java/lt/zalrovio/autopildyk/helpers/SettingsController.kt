/*
 * Stores app settings in the default SharedPreferences and reads them back. Strings, ints and
 * booleans go in directly. Array lists and int-keyed maps are turned into JSON text by Gson, and
 * loadArray reads them back using a reflected Type. All methods share one SharedPreferences
 * instance, which is cached on the first call. Every save commits synchronously before it returns.
 */
package lt.zalrovio.autopildyk.helpers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson

import java.lang.reflect.Type

class SettingsController {
    companion object {

        /**
         * The branch is picked by the runtime type of value, and a null value matches the String?
         * branch. Types with no branch are silently not stored. A call whose static type is
         * ArrayList resolves to the more specific non-generic overload below.
         */
        fun <T : Any?> save(name: String, value: T, context: Context) {
            val preferences = loadSharedPreferences(context)
            val editor = preferences.edit()
            when (value) {
                is String?  -> editor.putString(name, value)
                is Int      -> editor.putInt(name, value)
                is Boolean  -> editor.putBoolean(name, value)
                is java.util.ArrayList<*> -> {
                    val set = HashSet<Long>()
                    set.addAll(value as java.util.ArrayList<Long>)
                }
            }
            // commit blocks until the write finishes; its boolean result is ignored.
            editor.commit()
        }

        fun save(name: String, value: java.util.ArrayList<*>, context: Context) {
            val preferences = loadSharedPreferences(context)
            val editor = preferences.edit()
            val gson = Gson()

            val json = gson.toJson(value)
            editor.putString(name, json)
            editor.commit()
        }

        /**
         * Gson writes the map keys as JSON strings, so {1: "a"} is stored as {"1":"a"}. Reading it
         * back needs a Type that declares Int keys.
         */
        fun save(name: String, value: Map<Int, Any?>, context: Context) {
            val preferences = loadSharedPreferences(context)
            val editor = preferences.edit()
            val gson = Gson()

            val json = gson.toJson(value)
            editor.putString(name, json)
            editor.commit()
        }

        /**
         * Both a missing key and JSON that fails to parse return default. The type argument must
         * describe T, for example a TypeToken of ArrayList<Long>.
         */
        fun <T: Any?> loadArray(name: String, default: T, type: Type, context: Context): T {
            val preferences = loadSharedPreferences(context)
            val gson = Gson()
            val json: String? = preferences.getString(name, null)
            if (json != null) {
                try {
                    return gson.fromJson(json, type)
                } catch (e: Exception) {
                    return default
                }
            }
            return default
        }

        /**
         * The runtime type of default decides which getter runs, so load("userId", 0, ctx) reads
         * an Int. A default of another type, such as a Long, is returned without reading anything.
         * A key stored under a different type makes the getter throw.
         */
        fun <T : Any?> load(name: String, default: T, context: Context): T {
            val preferences = loadSharedPreferences(context)
            var value: Any?
            when (default) {
                is String?  -> value = preferences.getString(name, default)
                is Int      -> value = preferences.getInt(name, default)
                is Boolean  -> value = preferences.getBoolean(name, default)
                else        -> value = default
            }
            // This cast is unchecked, so a mismatch only shows up where the caller uses the value.
            return value as T
        }

        /**
         * A null default means a String is read. Without this overload the result type of
         * load(name, null, context) would be inferred as Nothing?, and a stored String would fail
         * the cast at the caller.
         */
        fun load(name: String, default: Nothing?, context: Context): String? = load<String?>(name, default, context)

        // PRIVATE /////////////////////////////////////////////////////////////////////////////////////////////////////
        var preferences: SharedPreferences? = null
        /**
         * Only the first context passed in is used. Its applicationContext is taken, so no
         * activity is held by the cache.
         */
        private fun loadSharedPreferences(context: Context): SharedPreferences {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            }
            return preferences!!
        }
    }
}
