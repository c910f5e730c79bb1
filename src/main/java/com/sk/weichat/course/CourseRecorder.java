/*
 * Keeps one app-wide record/save toggle for recording a course out of chat messages. startRecord
 * stores the send time of the chosen message and switches to save mode. While in save mode,
 * updateRecordButton hides the button on messages sent before that time and labels the rest for
 * saving. stopRecord loads the messages between the start time and the stop message, keeps the
 * user's own messages of types 1, 2, 3, 6 and 9, and posts their packet ids on EventBus as one
 * comma-joined string. Every call reads and writes the same state and startTime, so startRecord
 * has to come before stopRecord.
 */
package com.sk.weichat.course;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.event.MessageUploadChatRecord;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.ui.base.UserSessionHelper;
import com.sk.weichat.ui.mucfile.MucFileLock;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 录课状态管理（单例）
 */
public class CourseRecorder {

    public static final int TYPE_C = 2;
    public static final int TYPE_D = 3;
    public static final int TYPE_E = 4;
    /**
     * Volatile, so the second null check in getInstance sees a fully built object when another
     * thread has just created it.
     */
    private volatile static CourseRecorder instance = null;
    /**
     * Starts in STATE_RECORD, so the first button press starts a recording.
     */
    private int state = 0;
    public static final int STATE_RECORD = 0;
    public static final int STATE_SAVE = 1;
    /**
     * Send time of the message where recording began. It is only read while state is STATE_SAVE.
     */
    private double startTime;//录课开始时间

    private CourseRecorder() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the inner
     * check stops two racing threads from each creating one.
     */
    public static CourseRecorder getInstance() {
        if (instance == null) {
            synchronized (MucFileLock.class) {
                if (instance == null) {
                    instance = new CourseRecorder();
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * Example: in save mode with startTime 1000.0, a message sent at 999.5 has its button hidden.
     * One sent at 1000.0 or later shows the save label. In record mode every message gets the
     * record label.
     */
    public void updateRecordButton(TextView courseText, ChatMessage chatMessage) {
        if (state == STATE_SAVE && chatMessage.getDoubleTimeSend() < startTime) {
            courseText.setVisibility(View.GONE);//不满足录制的那一条的时间
        } else {
            if (state == STATE_RECORD) {
                courseText.setText(MyApplication.getInstance().getString(R.string.record_course));
            } else {
                courseText.setText(MyApplication.getInstance().getString(R.string.save_course));
            }
        }
    }

    /**
     * Does nothing while already saving or when the message is null, so a second press keeps the
     * first start time.
     */
    public void startRecord(ChatMessage chatMessage) {
        if (state == STATE_RECORD && chatMessage != null) {
            startTime = chatMessage.getDoubleTimeSend();
            state = STATE_SAVE;
        }
    }

    public void stopRecord(ChatMessage chatMessage, String toUserId) {
        if (state == STATE_SAVE && chatMessage != null) {
            //这里是发送点击的停止录制了
            List<ChatMessage> chatMessages = MessageDao.getInstance().getChatMessagesInRange(UserSessionHelper.getSelf(MyApplication.getInstance()).getUserId(), toUserId, startTime, chatMessage.getDoubleTimeSend(), 100);
            List<ChatMessage> list = new ArrayList<>();
            for (int i = 0; i < chatMessages.size(); i++) {
                // 只保留自己发送的指定类型消息
                if (chatMessages.get(i).isMySend() && (chatMessages.get(i).getType() == 1 || chatMessages.get(i).getType() == 3 || chatMessages.get(i).getType() == 2 || chatMessages.get(i).getType() == 6 || chatMessages.get(i).getType() == 9)) {
                    list.add(chatMessages.get(i));
                }
            }
            Log.e("xuan", "stop: size:" + list.size());
            // Reverses the order that getChatMessagesInRange returned, so packet ids are posted in
            // the opposite order.
            Collections.reverse(list);
            postRecordUpload(list);
            // Goes back to record mode even when no message passed the filter. In that case
            // postRecordUpload posts nothing.
            state = STATE_RECORD;
        }
    }

    /**
     * Drops a recording in progress without posting anything. The old startTime stays but is
     * replaced by the next startRecord.
     */
    public void reset() {
        state = STATE_RECORD;
    }

    /**
     * Example: ids "a" and "b" build "a,b,", and deleteCharAt removes the last comma to give
     * "a,b". The size check skips empty lists, so deleteCharAt is never called on an empty
     * builder.
     */
    private void postRecordUpload(List<ChatMessage> chatMessages) {
        if (chatMessages != null && chatMessages.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (ChatMessage chatMessage : chatMessages) {
                stringBuilder.append(chatMessage.getPacketId()).append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            String packetIds = stringBuilder.toString();
            EventBus.getDefault().post(new MessageUploadChatRecord(packetIds));
        }
    }
}
