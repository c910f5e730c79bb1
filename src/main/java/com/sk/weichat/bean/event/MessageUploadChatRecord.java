package com.sk.weichat.bean.event;

/**
 * EventBus event: upload these messages (packet ids joined by commas) as a recorded course.
 */
public class MessageUploadChatRecord {
    public final String chatIds;

    public MessageUploadChatRecord(String chatIds) {
        this.chatIds = chatIds;
    }
}
