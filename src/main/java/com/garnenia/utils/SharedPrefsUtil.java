/*
 * Reads and writes typed values in one private preferences file, "share_data". get chooses a typed
 * getter from the runtime type of the default value. put chooses a typed setter from the value's
 * type and stores any other type as its toString. put and remove both save through EditorApplier,
 * which calls the editor's apply method when it exists and falls back to commit otherwise.
 */
package com.garnenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtil {
    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    public static boolean contains(final Context context, final String key) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);

    }

    /**
     * Supported defaults are String, Integer, Boolean, Float and Long; get(ctx, "n", 0) returns an
     * Integer. A null default or any other type returns null without reading. A default whose type
     * differs from the stored value makes SharedPreferences throw ClassCastException.
     */
    public static Object get(final Context context, final String key,
                             final Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        if (defaultObject != null) {
            if (defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            }
        }

        return null;
    }

    /**
     * 存储键值对
     *
     * @param context
     * @param key
     * @param object
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static void put(final Context context, final String key,
                           final Object object) throws IllegalAccessException,
            InvocationTargetException {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A null value writes nothing and leaves any existing entry for the key in place.
        if (object != null) {
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                // Any other type is stored as text, so a Double 1.5 becomes the String "1.5" and
                // must be read back with a String default.
                editor.putString(key, object.toString());
            }
            EditorApplier.apply(editor);
        }
    }
    //保存手机里面的文件，这里用了反射来实现

    public static void remove(final Context context, final String key)
            throws IllegalAccessException, InvocationTargetException {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorApplier.apply(editor);
        editor.apply();
    }
    private static class EditorApplier {
        /**
         * The lookup runs once, when the class is first used. A null result means the editor has
         * no apply method.
         */
        private static final Method applyMethod = lookupApplyMethod();

        public static void apply(SharedPreferences.Editor editor) throws IllegalAccessException, InvocationTargetException {
            if (applyMethod != null) {
                // apply writes to disk in the background, while commit writes synchronously on the
                // calling thread.
                applyMethod.invoke(editor);
            } else {
                editor.commit();
            }
        }

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
