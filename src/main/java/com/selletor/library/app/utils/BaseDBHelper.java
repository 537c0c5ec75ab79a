/*
 * Builds an OrmLite database helper from a list of entity classes: onCreate creates one table per
 * class, and onUpgrade drops and recreates each, so any version change discards stored rows.
 * Exceptions are printed rather than thrown.
 */
package com.selletor.library.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * <h1>数据库创建帮助类</h1>
 *
 */

public abstract class BaseDBHelper extends OrmLiteSqliteOpenHelper {

    private Class<?>[] tableClassSet;

    public BaseDBHelper(Context context, String databaseName, int databaseVersion, Class<?>... tableClassSet) {
        // null selects the default cursor factory.
        super(context, databaseName, null, databaseVersion);
        this.tableClassSet = tableClassSet;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure ends the loop at that class, so tables for the classes after it are not
            // created.
            for (Class<?> tableClass : tableClassSet) {
                TableUtils.createTable(connectionSource, tableClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> tableClass : tableClassSet) {
                // The true flag makes OrmLite ignore drop errors, such as a table that does not
                // exist yet.
                TableUtils.dropTable(connectionSource, tableClass, true);
                TableUtils.createTable(connectionSource, tableClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
