package ir.zalnetia.shahrvandi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import ir.zalnetia.shahrvandi.Data.MessageClass;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = DbHelper.class.getSimpleName();


    public DbHelper(Context context) {
        // Version 1. Raising this number makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, "database.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        MessageClass messageClass = new MessageClass();

        String qml;
        String qcl;
        String qfl;
        String quikqlMesage;
        String ascFrilistqlMessage;
        // "if not exists" lets onCreate run again from onUpgrade without failing on tables already
        // present.
        qml = String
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
        qcl = String
                .format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt)",
                        "fullowUpTable",
                        BaseColumns._ID,
                        "title",
                        "codeId",
                        "condition");
        // The last column has no declared type, so SQLite stores whatever value it is given.
        qfl = String
                .format("create table  if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT , %s text,%s text,%s txt,%s)",
                        "newsTable",
                        BaseColumns._ID,
                        "news",
                        "image",
                        "title",
                        "date");

        // This table and subjectTable have no primary key, so duplicate rows are accepted.
        quikqlMesage = String
                .format("create table if not exists %s (%s text,%s text,%s txt,%s text)",
                        "uniqceIdTable",
                        "deviceId",
                        "deviceModel",
                        "androidVersion",
                        "register"
                );
        ascFrilistqlMessage = String.format("create table  if not exists %s (%s text,%s text,%s txt,%s text)",
                "subjectTable",
                "id",
                "name",
                "parentId",
                "no"
        );


        // The tables do not reference each other, so the order of these statements does not
        // matter.
        db.execSQL(qml);
        db.execSQL(qcl);
        db.execSQL(qfl);
        db.execSQL(quikqlMesage);
        db.execSQL(ascFrilistqlMessage);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("drop table if exists messageTable");
        // Rerunning onCreate only adds missing tables. Existing ones keep their columns and rows.
        onCreate(db);
    }

}
