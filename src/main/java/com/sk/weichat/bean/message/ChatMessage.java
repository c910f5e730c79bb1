/*
 * Holds four values from one message-table row; there are no setters, so they stay fixed once
 * built.
 */
package com.sk.weichat.bean.message;

/**
 * One chat message as the message table holds it.
 */
public class ChatMessage {
    private String packetId;
    private int type;
    /**
     * The send time is kept as a double to match the REAL time_send column that MessageDao filters
     * and sorts by.
     */
    private double timeSend;
    private boolean mySend;

    public ChatMessage(String packetId, int type, double timeSend, boolean mySend) {
        this.packetId = packetId;
        this.type = type;
        this.timeSend = timeSend;
        this.mySend = mySend;
    }

    public String getPacketId() {
        return packetId;
    }

    public int getType() {
        return type;
    }

    public double getDoubleTimeSend() {
        return timeSend;
    }

    public boolean isMySend() {
        return mySend;
    }
}
