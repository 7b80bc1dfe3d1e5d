/*
 * Stores flags, strings, ints and Gson-serialized objects in one private SharedPreferences file.
 * The preferences and editor live in the companion, so all instances share them, and each
 * construction reopens the file and replaces the editor. Using a companion member before any
 * instance exists throws UninitializedPropertyAccessException. Some writes commit synchronously,
 * while others apply asynchronously.
 */
package com.jalrelix.sanj.news.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ComplexPreferences(context: Context) {
    private  val PREFERENCE_ID = "com.jalrelix.sanj.news"
    internal var context: Context = context
    init {
        preferences = this.context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE)
        editor = preferences.edit()
    }
    companion object {
        lateinit var preferences: SharedPreferences
        val GSON: Gson = Gson()
        var typeOfObject = object : TypeToken<Any>() {}.type
        lateinit var editor: SharedPreferences.Editor
    }
    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        editor.putBoolean(Global.IS_FIRST_TIME_LAUNCH, isFirstTime)
        editor.commit()
    }
    fun isFirstTimeLaunch(): Boolean {
        // Returns true until setFirstTimeLaunch stores a value.
        return preferences.getBoolean(Global.IS_FIRST_TIME_LAUNCH, true)
    }
    fun setObject(key: String?, `object`: Any?) {
        // A null object and a null or empty key are rejected before anything is written.
        `object`?: throw IllegalArgumentException("object is null")
        if (key == "" || key == null) {
            throw IllegalArgumentException("key is empty or null")
        }
        editor.putString(key, GSON.toJson(`object`))
        editor.apply()
    }

    /**
     * Returns null when the key was never stored; JSON that Gson can't map onto the class is
     * reported as an IllegalArgumentException naming the key.
     */
    fun <T> getObject(key: String, a: Class<T>): T? {
        val gson = preferences.getString(key, null)
        return if (gson == null) {
            null
        } else {
            try {
                GSON.fromJson(gson, a)
            } catch (e: Exception) {
                throw IllegalArgumentException("Object stored with key $key is instanceof other class")
            }
        }
    }

    fun commit() {
        editor.commit()
    }

    /**
     * A value of another type under this key makes getString throw ClassCastException, which is
     * caught and turned into an empty string.
     */
    fun getPref(mPrefKey: String, mPrefValue: String?): String {
        return try {
            preferences.getString(mPrefKey, mPrefValue).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun setPref(mPrefKey: String, mPrefValue: String?) {
        try {
            // A null value is stored as an empty string, not removed.
            if (mPrefValue != null) {
                editor.remove(mPrefKey)
                editor.putString(mPrefKey, mPrefValue)
            } else {
                editor.remove(mPrefKey)
                editor.putString(mPrefKey, "")
            }
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getIntPref(mPrefKey: String, defaultValue: Int): Int {
        return preferences.getInt(mPrefKey, defaultValue)
    }

    fun setIntPref(mPrefKey: String, mPrefValue: Int?) {
        // A null value writes nothing and leaves any stored int unchanged.
        mPrefValue?.let {
            editor.remove(mPrefKey)
            editor.putInt(mPrefKey, mPrefValue)
            editor.apply()
        }
    }

    fun clearNews() {
        // commit writes the removal to disk before this returns.
        editor.remove("home_page_news")
        editor.commit()
    }

}
