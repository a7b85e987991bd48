/*
 * Creates and upgrades the SQLite file database.db with five tables: a message table named from
 * MessageClass, plus follow-up, news, device-id and subject tables. SQLiteOpenHelper calls
 * onCreate the first time the file is opened. It calls onUpgrade when the version given to the
 * constructor is higher than the version stored in the file.
 */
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
        // Schema version 1; raising it makes devices that already have the file run onUpgrade on
        // their next open.
        super(context, "database.db", null, 1);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        MessageClass messageClass = new MessageClass();

        // MessageClass is created only to read messageTable; the id column becomes an
        // autoincrement integer key, followed by fifteen text columns, so the seventeen
        // placeholders match the seventeen arguments.
        String sql1 = String.format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text)", messageClass.messageTable,
                MessageClass.Columns.id, MessageClass.Columns.message, MessageClass.Columns.messageTitle, MessageClass.Columns.messageAddress, MessageClass.Columns.grupSubjectId,
                MessageClass.Columns.subjectId, MessageClass.Columns.areaId1, MessageClass.Columns.areaId2, MessageClass.Columns.areaId3, MessageClass.Columns.image, MessageClass.Columns.record,
                MessageClass.Columns.codeId, MessageClass.Columns.saveFlage, MessageClass.Columns.dateSend, MessageClass.Columns.dateSave, MessageClass.Columns.sendFlage);

        // "if not exists" makes each statement do nothing when the table is already there;
        // onUpgrade relies on this when it reruns onCreate.
        String sql2 = String.format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt)", "fullowUpTable", "_id", "title", "codeId", "condition");
        // date has no declared type, so SQLite stores any value given to it as is.
        String sql3 = String.format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt,%s)", "newsTable", "_id", "news", "image", "title", "date");
        // Neither this table nor subjectTable has a key column, so identical rows can be stored
        // side by side.
        String sql4 = String.format("create table if not exists %s (%s text,%s text,%s txt,%s text)", "uniqceIdTable", "deviceId", "deviceModel", "androidVersion", "register");
        String sql5 = String.format("create table  if not exists %s (%s text,%s text,%s txt,%s text)", "subjectTable", "id", "name", "parentId", "no");
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the table named messageTable is dropped, so its rows are lost on upgrade. The other
        // four tables keep their data and their old layout, because onCreate skips tables that
        // already exist.
        sqLiteDatabase.execSQL("drop table if exists messageTable");
        onCreate(sqLiteDatabase);

    }


}
