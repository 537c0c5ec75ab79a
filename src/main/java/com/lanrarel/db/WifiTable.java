/*
 * ORMLite row for one whitelisted Wi-Fi network, read back through its getters.
 */
package com.lanrarel.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A whitelisted Wi-Fi: the user's name for it and the SSID as WifiManager reports it.
 */
@DatabaseTable(tableName = "WifiTable")
public class WifiTable {
    /**
     * Generated by the database on insert; getId returns 0 for an unsaved row.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "app")
    private String app;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "mywifiName")
    private String mywifiName;

    /**
     * ORMLite needs a no-argument constructor to build rows from query results.
     */
    public WifiTable() {
    }

    public WifiTable(String app, String name, String mywifiName) {
        this.app = app;
        this.name = name;
        this.mywifiName = mywifiName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMywifiName() {
        return mywifiName;
    }

    @Override
    public String toString() {
        // Lists every column, including app, which has no getter.
        return "WifiTable{id=" + id + ", app='" + app + "', name='" + name + "', mywifiName='" + mywifiName + "'}";
    }
}
