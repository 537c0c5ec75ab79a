/*
 * Lazily created singleton DAO wrapper for DormancyTable records, one of the four classes DBHelper
 * registers. Both the Context and the Dao come from DBHelper, so DBHelper.init must precede the
 * first getInstance call.
 */
package com.lanrarel.db;

import com.j256.ormlite.dao.Dao;
import com.selletor.library.app.utils.BaseDao;

import java.sql.SQLException;

public class DormancyTableDBUtil extends BaseDao<DormancyTable, Integer> {

    /**
     * Double-checked locking on the class object keeps creation to a single instance while later
     * calls skip synchronization.
     */
    public static DormancyTableDBUtil getInstance() {
        if (instance == null) {
            synchronized (DormancyTableDBUtil.class) {
                if (instance == null) {
                    instance = new DormancyTableDBUtil();
                }
            }
        }
        return instance;
    }

    private DormancyTableDBUtil() {
        // Construction fails with RuntimeException if DBHelper.init has not been called.
        super(DBHelper.getInstance().getContext());
    }

    @Override
    public Dao<DormancyTable, Integer> getDao() {
        Dao<DormancyTable, Integer> dao = null;

        try {
            dao = DBHelper.getInstance().getDao(DormancyTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * volatile lets the lock-free outer check safely observe the published instance.
     */
    private static volatile DormancyTableDBUtil instance = null;

}
