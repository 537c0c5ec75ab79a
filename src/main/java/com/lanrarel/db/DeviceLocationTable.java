/*
 * ORMLite entity for one saved device location. It stores a device address, a place name, a time
 * value, latitude and longitude as doubles, and an int map type. Each field maps to a column of
 * the same name in DeviceLocationTable. The class is Serializable, so whole records can be passed
 * as serialized objects.
 */
package com.lanrarel.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "DeviceLocationTable")
public class DeviceLocationTable implements Serializable{
    /**
     * generatedId makes the database assign id on insert. Before a record is saved, id stays 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "deviceAddress")
    private String deviceAddress;
    @DatabaseField(columnName = "LostLocation")
    private String LostLocation;
    @DatabaseField(columnName = "LostTime")
    private long LostTime;
    @DatabaseField(columnName = "LostLatitude")
    private double LostLatitude;
    @DatabaseField(columnName = "LostLongitude")
    private double LostLongitude;
    @DatabaseField(columnName = "mapType")
    private int mapType;

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public DeviceLocationTable(){
    }

    /**
     * The first argument is the map type. It takes no id, so the database supplies one when the
     * record is created.
     */
    public DeviceLocationTable(int mapType,String deviceAddress, String LostLocation, long LostTime, double LostLatitude, double LostLongitude){
        this.deviceAddress = deviceAddress;
        this.LostLocation = LostLocation;
        this.LostTime = LostTime;
        this.LostLatitude = LostLatitude;
        this.LostLongitude = LostLongitude;
        this.mapType = mapType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getLostLocation() {
        return LostLocation;
    }

    public void setLostLocation(String lostLocation) {
        LostLocation = lostLocation;
    }

    public long getLostTime() {
        return LostTime;
    }

    public void setLostTime(long lostTime) {
        LostTime = lostTime;
    }

    public double getLostLatitude() {
        return LostLatitude;
    }

    public void setLostLatitude(double lostLatitude) {
        LostLatitude = lostLatitude;
    }

    public double getLostLongitude() {
        return LostLongitude;
    }

    public void setLostLongitude(double lostLongitude) {
        LostLongitude = lostLongitude;
    }
}
