/*
 * Defines the local SQLite database and its three tables, each keyed by a "UID" column and built
 * from the column list of a nested holder class. The superclass's onCreate runs first. Then, for
 * each holder, the table name and cols array go to CreateTableStringByID, and the SQL it returns
 * is executed.
 */
package com.talriria.ciftracker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bradetro.camlib.utils.SQLiteHelper;

public class DBHelper extends SQLiteHelper {
    private static final String TAG = DBHelper.class.getSimpleName();
    private static final int DB_VERSION = 1;
    public static final String DB_NAME = "CIFTracker.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The superclass's own creation step runs before the three tables below are created.
        super.onCreate(db);
        db.execSQL(CreateTableStringByID(Register.TABLE_NAME, "UID", Register.cols));
        db.execSQL(CreateTableStringByID(VO.TABLE_NAME, "UID", VO.cols));
        db.execSQL(CreateTableStringByID(Bank.TABLE_NAME, "UID", Bank.cols));
    }

    /**
     * Column names of the Register table; cols sets the order in which they are passed to table
     * creation, so a new column needs both a constant and an entry in cols.
     */
    public static class Register{
        public static final String TABLE_NAME = "Register";

        public static final String district_Name = "district_Name";
        public static final String district_Code = "district_Code";
        public static final String mandal_Name = "mandal_Name";
        public static final String mandal_Code = "mandal_Code";
        public static final String cluster_Name = "cluster_Name";
        public static final String cluster_Code = "cluster_Code";
        public static final String employee_Name = "employee_Name";
        public static final String cluster_phone = "cluster_phone";

        public static final String[] cols = new String[]{
                 district_Name, district_Code, mandal_Name, mandal_Code,
                cluster_Name,cluster_Code,employee_Name,cluster_phone
        };
    }

    /**
     * Column names of the VO table; cols lists them in creation order, and a column left out of
     * cols is not created.
     */
    public static class VO{
        public static final String TABLE_NAME = "VO";

        public static final String vo_Name = "vo_Name";
        public static final String vo_Code = "vo_Code";
        public static final String CIF_Loan_amount = "CIF_Loan_amount";
        public static final String CIF_bank_balance = "CIF_bank_balance";
        public static final String vo_String = "vo_String";
        public static final String send_Flag = "send_Flag";
        public static final String[] cols = new String[]{
                 vo_Name,vo_Code,CIF_Loan_amount,CIF_bank_balance,vo_String,send_Flag
        };
    }

    /**
     * Column names of the Bank table, which is created with the same "UID" key as the other two
     * tables.
     */
    public static class Bank{
        public static final String TABLE_NAME = "Bank";

        public static final String bank_code = "bank_code";
        public static final String bank_name = "bank_name";
        public static final String bank_len = "bank_len";
        public static final String[] cols = new String[]{
                bank_code,bank_name,bank_len
        };
    }


}
