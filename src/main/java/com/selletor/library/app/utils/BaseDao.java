/*
 * Offers boolean add, delete and update plus a query-all on top of the OrmLite Dao a subclass
 * returns from getDao. Each write reports true only when the affected row count is above zero. It
 * reports false when getDao is null or, except in addAll, when an SQLException is caught and
 * printed; addAll passes SQLException to the caller.
 */
package com.selletor.library.app.utils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * <h1>数据库操作基类</h1>
 *
 */

public abstract class BaseDao<T, V> {
    protected Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    /**
     * 添加对象
     *
     * @param t t
     * @return boolean
     */
    public boolean add(T t) {
        boolean result = false;
        if (getDao() != null) {
            try {
                // create returns the number of rows inserted, so an insert affecting no row yields
                // false.
                int r = getDao().create(t);
                if (r > 0) {
                    result = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * 添加对象
     *
     * @param data datas
     * @return boolean
     */
    public boolean addAll(List<T> data) throws SQLException {
        boolean result = false;
        if (getDao() != null) {
            // An empty list inserts nothing, so the result is false.
            int r = getDao().create(data);
            if (r > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * <h1>删除对象</h1>
     *
     * @param t t
     * @return boolean
     */
    public boolean delete(T t) {
        boolean r = false;
        if (getDao() != null) {
            try {
                if (getDao().delete(t) > 0) {
                    r = true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * <h1>更新对象</h1>
     *
     * @param t t
     * @return boolean
     */
    public boolean update(T t) {
        boolean result = false;
        try {
            if (getDao() != null) {
                int r = getDao().update(t);
                if (r > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <h1>得到所有对象</h1>
     *
     * @return data list
     */
    public List<T> query() {
        List<T> result = null;
        if (getDao() != null) {
            try {
                // null means no dao or a failed query, while an empty table gives an empty list.
                result = getDao().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * <h1>获得dao</h1>
     *
     * @return dao
     */
    public abstract Dao<T, V> getDao();
}
