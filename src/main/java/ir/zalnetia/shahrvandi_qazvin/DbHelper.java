package ir.zalnetia.shahrvandi_qazvin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.zalnetia.shahrvandi_qazvin.Data.MessageClass;

/**
 * DB Create table News Object and manage
 */


public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getSimpleName();
    public DbHelper(Context context) {
        super(context, "database.db", null, 1);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        new MessageClass();

        String sql2 = String.format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt)", "fullowUpTable", "_id", "title", "codeId", "condition");
        String sql3 = String.format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt,%s)", "newsTable", "_id", "news", "image", "title", "date");
        String sql4 = String.format("create table if not exists %s (%s text,%s text,%s txt)", "uniqceIdTable", "deviceId", "deviceModel", "androidVersion");
        String sql5 = String.format("create table  if not exists %s (%s text,%s text,%s txt,%s text)", "subjectTable", "id", "name", "parentId", "no");
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("drop table if exists messageTable");
        onCreate(sqLiteDatabase);

    }


}
