/*
 * Lazily created singleton DAO wrapper for DeviceTable records. It takes its Context and its
 * ORMLite Dao from the DBHelper singleton, so DBHelper.init has to run before getInstance.
 */
package com.lanrarel.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class DeviceTableDBUtil extends BaseDao<DeviceTable, Integer> {

    /**
     * Checks twice, outside and inside the class lock, so only one instance is created even under
     * concurrent first calls.
     */
    public static DeviceTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceTableDBUtil.class) {
                if (instance == null) {
                    instance = new DeviceTableDBUtil();
                }
            }
        }
        return instance;
    }

    private DeviceTableDBUtil() {
        // DBHelper.getInstance throws here if the helper has not been initialized.
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<DeviceTable, Integer> getDao() {
        Dao<DeviceTable, Integer> dao = null;

        try {
            dao = DBHelper.getInstance().getDao(DeviceTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * volatile ensures the unsynchronized read sees a completely constructed object.
     */
    private static volatile DeviceTableDBUtil instance = null;

}
