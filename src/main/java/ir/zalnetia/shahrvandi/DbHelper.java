/*
 * Creates the app's local SQLite schema in database.db through SQLiteOpenHelper. onCreate builds
 * five CREATE TABLE IF NOT EXISTS statements with String.format and runs them in order. The
 * message table takes its names from MessageClass, and the other four tables use literal names.
 * onUpgrade drops one table and reruns onCreate, which creates only the tables that are missing.
 */
package ir.zalnetia.shahrvandi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import ir.zalnetia.shahrvandi.Data.MessageClass;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = DbHelper.class.getSimpleName();


    public DbHelper(Context context) {
        // Version 1 with no cursor factory; onCreate runs when the file is first created, and
        // onUpgrade runs only if this number is raised above the stored version.
        super(context, "database.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Supplies the message table name, read through this instance; column names come from
        // MessageClass.Columns.
        MessageClass messageClass = new MessageClass();

        String sql1;
        String sql2;
        String sql3;
        String sql4;
        String sql5;
        // Placeholders are filled in order by the arguments below, first the table name, then the
        // autoincrement key, then the text columns; String.format throws if there are fewer
        // arguments than placeholders.
        sql1 = String
                .format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text)",
                        messageClass.messageTable,
                        MessageClass.Columns.id,
                        MessageClass.Columns.message,
                        MessageClass.Columns.messageTitle,
                        MessageClass.Columns.grupSubjectId,
                        MessageClass.Columns.subjectId,
                        MessageClass.Columns.areaId1,
                        MessageClass.Columns.areaId2,
                        MessageClass.Columns.areaId3,
                        MessageClass.Columns.messageAddress,
                        MessageClass.Columns.image,
                        MessageClass.Columns.record,
                        MessageClass.Columns.codeId,
                        MessageClass.Columns.dateSave,
                        MessageClass.Columns.dateSend,
                        MessageClass.Columns.saveFlage,
                        MessageClass.Columns.sendFlage);
        // Column names here and below are literals, so code that reads these tables must spell
        // them exactly the same way.
        sql2 = String
                .format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt)",
                        "fullowUpTable",
                        BaseColumns._ID,
                        "title",
                        "codeId",
                        "condition");
        sql3 = String
                .format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt,%s)",
                        "newsTable",
                        BaseColumns._ID,
                        "news",
                        "image",
                        "title",
                        "date");

        // uniqceIdTable and subjectTable have no primary key, so repeated inserts of the same
        // values add separate rows.
        sql4 = String
                .format("create table if not exists %s (%s text,%s text,%s txt,%s text)",
                        "uniqceIdTable",
                        "deviceId",
                        "deviceModel",
                        "androidVersion",
                        "register"
                );
        sql5 = String.format("create table  if not exists %s (%s text,%s text,%s txt,%s text)",
                "subjectTable",
                "id",
                "name",
                "parentId",
                "no"
        );


        // Each statement is IF NOT EXISTS, so rerunning them from onUpgrade leaves existing tables
        // and their rows in place.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the table literally named messageTable is dropped and rebuilt, losing its rows; the
        // other four keep their data and old layout.
        db.execSQL("drop table if exists messageTable");
        onCreate(db);
    }

}
