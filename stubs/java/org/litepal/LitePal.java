// Replacement for the LitePal ORM (not served by Maven Central): the members the app calls, over Android's SQLite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database "garnenia": one table per model class, created on first use, with an
 * "id" primary key and a TEXT column for every String field of the class.
 */
public class LitePal {

    /**
     * The database name is fixed here, whereas LitePal itself takes it from litepal.xml or a
     * LitePalDB.
     */
    private static final String DB_NAME = "garnenia";
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<String> tables = new HashSet<>();

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (db != null) {
            db.close();
            db = null;
        }
        tables.clear();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /** conditions[0] is the where clause (blank = every row), the rest its arguments. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase database = table(modelClass);
        if (conditions == null || conditions.length == 0 || TextUtils.isEmpty(conditions[0].trim())) {
            return database.delete(tableName(modelClass), null, null);
        }
        return database.delete(tableName(modelClass), conditions[0],
                Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    public static synchronized <T extends LitePalSupport> void saveAll(Collection<T> collection) {
        if (collection == null) {
            return;
        }
        for (T model : collection) {
            model.save();
        }
    }

    public static synchronized boolean deleteDatabase(String dbName) {
        if (db != null) {
            db.close();
            db = null;
        }
        tables.clear();
        return context.deleteDatabase(dbName + ".db");
    }

    // ---- used by FluentQuery and LitePalSupport ----

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String limit, String offset) {
        SQLiteDatabase database = table(modelClass);
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0 && !TextUtils.isEmpty(conditions[0].trim())) {
            selection = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        String limitClause = null;
        if (limit != null || offset != null) {
            limitClause = (offset != null ? offset + "," : "") + (limit != null ? limit : "-1");
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = database.query(tableName(modelClass), null, selection, args, null, null, "id", limitClause);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(model, cursor.getString(index));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static synchronized long insert(Object model) {
        return table(model.getClass()).insert(tableName(model.getClass()), null, values(model));
    }

    public static synchronized int update(Object model, long id) {
        return table(model.getClass()).update(tableName(model.getClass()), values(model), "id = ?",
                new String[]{String.valueOf(id)});
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                values.put(field.getName(), (String) field.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only non-static, non-transient String fields other than id become columns in
                // this stub; LitePal itself also maps numeric, boolean and date fields, so here
                // such fields are neither stored nor read back.
                if (field.getType() == String.class && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static SQLiteDatabase table(Class<?> modelClass) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (db == null) {
            db = context.openOrCreateDatabase(DB_NAME + ".db", Context.MODE_PRIVATE, null);
        }
        String name = tableName(modelClass);
        if (tables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
