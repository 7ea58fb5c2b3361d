/*
 * Stores chat messages in the db_chatmsg table and reads them back through MySQLiteHelper, mapping
 * 25 ChatMsg fields to columns one to one. Each method gets the database from the helper and
 * closes it at the end of the call, so no handle is kept between calls. Errors inside each try
 * block are printed, not thrown: an insert then reports 0, a query returns null instead of a list,
 * and a delete returns normally.
 */
package com.dalvovio.i2wenwen.chatting.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.helper.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgDAO {
    private MySQLiteHelper mySQLiteHelper;
    private String TAG = "MsgDAO";

    public MsgDAO(Context context) {
        mySQLiteHelper = new MySQLiteHelper(context);
    }

    /**
     * 插入聊天消息
     */
    public long insterMsg(ChatMsg chatMsg) {

        // Stays 0 when any step in the try block throws. executeInsert itself gives the new row
        // id, or -1 when SQLite inserts nothing.
        long id = 0;
        SQLiteDatabase database = mySQLiteHelper.getWritableDatabase();
        // REPLACE deletes any existing row that conflicts with the new one on a unique or primary
        // key and then inserts, if the table declares such a key. The 25 column names and 25
        // placeholders (17 on the first line, 8 on the second) must stay in the same order as the
        // bind indexes below.
        SQLiteStatement sqLiteStatement = database.compileStatement("replace into db_chatmsg" +
                "(fingerPrint," +
                "content," +
                "contentType, " +
                "dateCreated," +
                "groupId," +
                "senderId, " +
                "senderNickname," +
                "avatar," +
                "userName," +
                "sendTime," +
                "receiveTime," +
                "status," +
                "voicePath, " +
                "voiceLength," +
                "imageProportion," +
                "fileLenght, " +
                "imagePath," +
                "thumbnailimagePath," +
                "remoteVoicePath," +
                "remoteImagePath," +
                "remoteThumbnailImagePath," +
                "gifKey," +
                "userID," +
                "localPath," +
                "remotePath)" +
                " " +
                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?)");
        // endTransaction commits only if setTransactionSuccessful was reached, so any exception
        // rolls the insert back.
        database.beginTransaction();
        try {

            // bindString rejects null with IllegalArgumentException. Any null text field in
            // chatMsg therefore lands in the catch block, and the method returns 0.
            sqLiteStatement.bindString(1, chatMsg.getFingerPrint());
            sqLiteStatement.bindString(2, chatMsg.getContent());
            sqLiteStatement.bindLong(3, chatMsg.getContentType());
            sqLiteStatement.bindString(4, chatMsg.getDateCreated());
            sqLiteStatement.bindString(5, chatMsg.getGroupId());
            sqLiteStatement.bindString(6, chatMsg.getSenderId());
            sqLiteStatement.bindString(7, chatMsg.getSenderNickname());
            sqLiteStatement.bindLong(8, chatMsg.getAvatar());
            sqLiteStatement.bindString(9, chatMsg.getUserName());
            sqLiteStatement.bindString(10, chatMsg.getSendTime());
            sqLiteStatement.bindString(11, chatMsg.getReceiveTime());
            sqLiteStatement.bindLong(12, chatMsg.getStatus());
            sqLiteStatement.bindString(13, chatMsg.getVoicePath());
            sqLiteStatement.bindLong(14, chatMsg.getVoiceLength());
            sqLiteStatement.bindDouble(15, chatMsg.getImageProportion());
            sqLiteStatement.bindLong(16, chatMsg.getFileLenght());
            sqLiteStatement.bindString(17, chatMsg.getImagePath());
            sqLiteStatement.bindString(18, chatMsg.getThumbnailimagePath());
            sqLiteStatement.bindString(19, chatMsg.getRemoteVoicePath());
            sqLiteStatement.bindString(20, chatMsg.getRemoteImagePath());
            sqLiteStatement.bindString(21, chatMsg.getRemoteThumbnailImagePath());
            sqLiteStatement.bindString(22, chatMsg.getGifKey());
            sqLiteStatement.bindString(23, chatMsg.getUserID());
            sqLiteStatement.bindString(24, chatMsg.getLocalPath());
            sqLiteStatement.bindString(25, chatMsg.getRemotePath());

            id = sqLiteStatement.executeInsert();
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Because the handle is closed here, the next call reopens the database through the
            // helper.
            if (database != null) {
                database.endTransaction();
                database.close();
            }

        }
        return id;
    }

    /**
     * 查询
     */
    public List<ChatMsg> queryMsg(String groupId, String userID, String startDate, int limit, long offset) {

        // Stays empty when no row matches. Only the catch path returns null, so callers must
        // handle both cases.
        List<ChatMsg> groupMsgList = new ArrayList<ChatMsg>();
        SQLiteDatabase db = mySQLiteHelper.getReadableDatabase();
        // values are bound as text, as the quoted literals were
        List<String> sqlArgs = new ArrayList<String>();
        String sqlString = "select * from db_chatmsg where groupId=? and userID=?";
        // String.valueOf turns a null String into the text "null". A null groupId or userID
        // therefore matches rows holding that literal text instead of raising an error.
        sqlArgs.add(String.valueOf(groupId));
        sqlArgs.add(String.valueOf(userID));

        // Only the empty string skips the date filter. A null startDate still adds it, bound as
        // the text "null". Otherwise only rows whose dateCreated sorts below startDate are
        // returned.
        if (!"".equals(startDate)) {
            sqlString += " and dateCreated<?";
            sqlArgs.add(String.valueOf(startDate));
        }
        // Newest dateCreated comes first, so the limit keeps the most recent matching rows.
        sqlString += " order by dateCreated desc ";

        // limit and offset are concatenated as numbers, not bound. Example: limit 20 and offset 40
        // skip the 40 newest matches and return the next 20. SQLite treats a negative limit as no
        // limit.
        sqlString += " limit " + limit + " offset " + offset;

        Cursor cursor = null;
        try {
            // The logged SQL shows the placeholders only, not the bound values.
            Log.v(TAG + ":queryMsg", sqlString);

            cursor = db.rawQuery(sqlString, sqlArgs.toArray(new String[sqlArgs.size()]));
            while (cursor.moveToNext()) {

                ChatMsg chatMsg = new ChatMsg();

                // Columns are found by name for every row. These setters mirror the columns bound
                // in insterMsg, so a column added there needs a matching line here.
                chatMsg.setFingerPrint(cursor.getString(cursor.getColumnIndex("fingerPrint")));
                chatMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                chatMsg.setContentType(cursor.getInt(cursor.getColumnIndex("contentType")));
                chatMsg.setDateCreated(cursor.getString(cursor.getColumnIndex("dateCreated")));
                chatMsg.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                chatMsg.setSenderId(cursor.getString(cursor.getColumnIndex("senderId")));
                chatMsg.setSenderNickname(cursor.getString(cursor.getColumnIndex("senderNickname")));
                chatMsg.setAvatar(cursor.getInt(cursor.getColumnIndex("avatar")));
                chatMsg.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                chatMsg.setSendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
                chatMsg.setReceiveTime(cursor.getString(cursor.getColumnIndex("receiveTime")));
                chatMsg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                chatMsg.setVoicePath(cursor.getString(cursor.getColumnIndex("voicePath")));
                chatMsg.setVoicelength(cursor.getInt(cursor.getColumnIndex("voiceLength")));
                // Read with getFloat, so the stored proportion comes back with float precision
                // only.
                chatMsg.setImageProportion(cursor.getFloat(cursor.getColumnIndex("imageProportion")));
                chatMsg.setFileLenght(cursor.getInt(cursor.getColumnIndex("fileLenght")));
                chatMsg.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
                chatMsg.setThumbnailimagePath(cursor.getString(cursor.getColumnIndex("thumbnailimagePath")));
                chatMsg.setRemoteVoicePath(cursor.getString(cursor.getColumnIndex("remoteVoicePath")));
                chatMsg.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                chatMsg.setRemoteThumbnailImagePath(cursor.getString(cursor.getColumnIndex("remoteThumbnailImagePath")));
                chatMsg.setGifKey(cursor.getString(cursor.getColumnIndex("gifKey")));
                chatMsg.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                chatMsg.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                chatMsg.setRemotePath(cursor.getString(cursor.getColumnIndex("remotePath")));

                groupMsgList.add(chatMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs before this return and closes the cursor and database.
            // Rows read before the failure are discarded.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return groupMsgList;
    }

    public void deleteAllMsg() {

        SQLiteDatabase database = mySQLiteHelper.getWritableDatabase();
        try {
            // Removes every row for every group and user, with no filter or transaction. A failure
            // is printed, and the method returns normally.
            database.execSQL("delete from db_chatmsg");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
}
