/*
 * ORMLite entity for a known device. It stores an address, icon path, name and auto-connect flag.
 * The class is also Parcelable, so records can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle fields in the same order. The no-argument and
 * four-argument constructors serve ORMLite reads and new records.
 */
package com.lanrarel.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DeviceTable")
public class DeviceTable implements Parcelable {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Address is the only uniqueCombo field, so the combination reduces to address alone, and two
     * rows cannot share an address.
     */
    @DatabaseField(columnName = "address", uniqueCombo = true)
    private String address;
    @DatabaseField(columnName = "iconPath")
    private String iconPath;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * Defaults to true for objects from the no-argument constructor. ORMLite then overwrites it
     * with the stored column value on reads.
     */
    @DatabaseField(columnName = "autoConnect")
    private boolean autoConnect = true;

    public DeviceTable() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them: id, address, iconPath, name, then one
     * byte for the flag. Changing either side alone scrambles the fields.
     */
    protected DeviceTable(Parcel in) {
        id = in.readInt();
        address = in.readString();
        iconPath = in.readString();
        name = in.readString();
        // Any nonzero byte counts as true. writeToParcel only writes 1 or 0.
        autoConnect = in.readByte() != 0;
    }

    public DeviceTable(String address, String iconPath, String name, boolean autoConnect) {
        this.address = address;
        this.iconPath = iconPath;
        this.name = name;
        this.autoConnect = autoConnect;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(address);
        dest.writeString(iconPath);
        dest.writeString(name);
        // Parcel is written here without a boolean helper, so the flag is encoded as a single
        // byte: 1 for true, 0 for false.
        dest.writeByte(autoConnect ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild DeviceTable objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<DeviceTable> CREATOR = new Parcelable.Creator<DeviceTable>() {
        public DeviceTable createFromParcel(Parcel source) {
            return new DeviceTable(source);
        }

        public DeviceTable[] newArray(int size) {
            return new DeviceTable[size];
        }
    };

    @Override
    public String toString() {
        return "DeviceTable{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", name='" + name + '\'' +
                ", autoConnect=" + autoConnect +
                '}';
    }
}
