/*
 * Lazily created singleton DAO wrapper for WifiTable records, the type that WifiRegionAdapter
 * displays. It depends on DBHelper for both its Context and its Dao, so DBHelper.init must run
 * first.
 */
package com.lanrarel.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class WifiTableDBUtil extends BaseDao<WifiTable, Integer> {

    /**
     * The second check under the lock stops duplicate construction when several threads race on
     * the first call.
     */
    public static WifiTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (WifiTableDBUtil.class) {
                if (instance == null) {
                    instance = new WifiTableDBUtil();
                }
            }
        }
        return instance;
    }

    private WifiTableDBUtil() {
        // Throws RuntimeException through DBHelper.getInstance when the helper was never
        // initialized.
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<WifiTable, Integer> getDao() {
        Dao<WifiTable, Integer> dao = null;

        try {
            dao = DBHelper.getInstance().getDao(WifiTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * volatile makes the double-checked read of this field see the finished object.
     */
    private static volatile WifiTableDBUtil instance = null;

}
