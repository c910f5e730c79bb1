/*
 * Stores chat messages in one SQLite table, reached through a lazily made singleton bound to the
 * Application context. onCreate makes the table and an index on owner, peer and send time, and
 * getChatMessagesInRange reads a time window of one conversation.
 */
package com.sk.weichat.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages, kept in SQLite by the chat screens: one row a message, of the owner's chat
 * with one other user.
 */
public class MessageDao extends SQLiteOpenHelper {
    public static final String DB_NAME = "chat_message.db";
    public static final String TABLE = "chat_message";
    private static MessageDao instance;

    private MessageDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Needs MyApplication.onCreate to have run first, because before that the context is null.
     * synchronized keeps two threads from making two helpers.
     */
    public static synchronized MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao(MyApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner_id TEXT NOT NULL,"
                + " to_user_id TEXT NOT NULL, packet_id TEXT NOT NULL, type INTEGER NOT NULL,"
                + " time_send REAL NOT NULL, is_my_send INTEGER NOT NULL)");
        // Laid out to match the range query: the two equality columns first, then time_send.
        db.execSQL("CREATE INDEX idx_chat_message_time ON " + TABLE + " (owner_id, to_user_id, time_send)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The owner's messages with toUserId sent from startTime to endTime (both included), newest
     * first, at most limit of them.
     */
    public List<ChatMessage> getChatMessagesInRange(String ownerId, String toUserId, double startTime, double endTime, int limit) {
        List<ChatMessage> messages = new ArrayList<>();
        // The bounds go as text, but SQLite applies the numeric affinity of time_send to them, so
        // they compare as numbers. With rows at 100, 150 and 200, a call with startTime 100,
        // endTime 200 and limit 2 returns 200 then 150.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"packet_id", "type", "time_send", "is_my_send"},
                "owner_id = ? AND to_user_id = ? AND time_send >= ? AND time_send <= ?",
                new String[]{ownerId, toUserId, String.valueOf(startTime), String.valueOf(endTime)},
                null, null, "time_send DESC", String.valueOf(limit))) {
            while (c.moveToNext()) {
                // Only an is_my_send value of 1 reads as true.
                messages.add(new ChatMessage(c.getString(0), c.getInt(1), c.getDouble(2), c.getInt(3) == 1));
            }
        }
        return messages;
    }
}
