/*
 * Opens the app's SQLite database file "i2wenwen.db" at schema version 1 through SQLiteOpenHelper.
 * The helper calls onCreate only when the file does not exist yet, and that call builds the single
 * chat-message table. Raising DB_VERSION makes devices that already have the file run onUpgrade
 * instead of onCreate.
 */
package com.dalvovio.i2wenwen.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /** 数据库名 */
    private static final String DB_NAME = "i2wenwen.db";
    /** 数据库版本 */
    private static final int DB_VERSION = 1;

    /**
     * Passes a null cursor factory, so default cursors are used. SQLiteOpenHelper opens the file
     * lazily, on the first getReadableDatabase or getWritableDatabase call.
     */
    public MySQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fingerPrint is the primary key, so a second insert with the same fingerPrint fails
        // unless the caller picks a replace or ignore conflict rule. Queries and ContentValues
        // keys must use these column names exactly as spelled here.
        String sqlChatMsg = "create table db_chatmsg(fingerPrint varchar primary key, "
                + "content varchar, "
                + "contentType varchar, "
                + "dateCreated varchar, "
                + "groupId varchar, "
                + "senderId varchar, "
                + "senderNickname varchar, "
                + "avatar integer, "
                + "userName varchar,"
                + "sendTime varchar, "
                + "receiveTime varchar, "
                + "status integer,"
                + "voicePath varchar, "
                + "voiceLength integer, "
                + "imageProportion REAL,"
                + "fileLenght REAL, "
                + "imagePath varchar, "
                + "thumbnailimagePath integer,"
                + "remoteVoicePath varchar, "
                + "remoteImagePath varchar,"
                + "remoteThumbnailImagePath varchar,"
                + "gifKey varchar,"
                + "userID varchar,"
                + "localPath varchar,"
                + "remotePath varchar)";
        // SQLiteOpenHelper runs onCreate inside a transaction. If this statement throws, the table
        // creation is rolled back and the stored version stays unset.
        db.execSQL(sqlChatMsg);
    }

    /**
     * Runs only when the stored version is lower than DB_VERSION, inside the helper's transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
