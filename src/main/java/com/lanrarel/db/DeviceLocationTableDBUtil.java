/*
 * Lazily created singleton DAO wrapper for DeviceLocationTable. It is built on the Context held by
 * DBHelper and fetches its ORMLite Dao from that same helper. DBHelper.init must run before the
 * first getInstance call.
 */
package com.lanrarel.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class DeviceLocationTableDBUtil extends BaseDao<DeviceLocationTable, Integer> {

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from creating two instances.
     */
    public static DeviceLocationTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceLocationTableDBUtil.class) {
                if (instance == null) {
                    instance = new DeviceLocationTableDBUtil();
                }
            }
        }
        return instance;
    }

    private DeviceLocationTableDBUtil() {
        // Calls DBHelper.getInstance, so this throws RuntimeException if DBHelper.init has not run
        // yet.
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<DeviceLocationTable, Integer> getDao() {
        Dao<DeviceLocationTable, Integer> dao = null;

        try {
            dao = DBHelper.getInstance().getDao(DeviceLocationTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * volatile makes other threads see a fully built instance after the unlocked check.
     */
    private static volatile DeviceLocationTableDBUtil instance = null;

}
