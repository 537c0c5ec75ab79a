/*
 * ORMLite row for a dormancy period: a start and an end time, plus an app value stored with them.
 */
package com.lanrarel.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dormancy hours; times are stored as "yyyy-MM-dd HH:mm", only the time of day counts.
 */
@DatabaseTable(tableName = "DormancyTable")
public class DormancyTable {
    /**
     * Assigned by the database on insert, so rows built with the constructor have 0 until they are
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "app")
    private String app;
    @DatabaseField(columnName = "startTime")
    private String startTime;
    @DatabaseField(columnName = "endTime")
    private String endTime;

    /**
     * ORMLite uses the no-argument constructor to build rows when it reads query results.
     */
    public DormancyTable() {
    }

    /**
     * The times go in as given, with no check of the "yyyy-MM-dd HH:mm" form.
     */
    public DormancyTable(String app, String startTime, String endTime) {
        this.app = app;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
