/*
 * Process-wide holder for the app's database helper. init builds it once from a Context,
 * registering four entity classes at schema version 8. getInstance then hands it to the DAO
 * singletons, and it fails if init was never called.
 */
package com.lanrarel.db;

import android.content.Context;

import com.selletor.library.app.utils.BaseDBHelper;

public class DBHelper extends BaseDBHelper {


    private Context context;
    private static final String DATABASENAME = "foryou.db";

    private static volatile DBHelper dbHelper;


    private DBHelper(Context context) {
        // Passes the database file name, schema version 8 and the four entity classes to
        // BaseDBHelper.
        super(context,DATABASENAME,8, DeviceTable.class, DeviceLocationTable.class,WifiTable.class,DormancyTable.class);
        this.context = context;
    }

    /**
     * Only the first call creates the helper. Later calls keep it and ignore their own Context.
     */
    public static void init(Context context){
        if(dbHelper == null){
            dbHelper = new DBHelper(context);
        }
    }

    public static DBHelper getInstance(){
        if(dbHelper == null){
            // Thrown when getInstance runs before init, for example from any DBUtil constructor
            // called too early.
            throw new RuntimeException("you need call DBHelper.init(Context context) !!!");

        }
        return dbHelper;
    }


    public Context getContext() {
        return context;
    }



}
