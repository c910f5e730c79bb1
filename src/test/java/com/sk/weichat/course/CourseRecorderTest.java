/*
 * Tests the course recorder singleton under Robolectric. Rows are written straight into
 * chat_message through MessageDao, recording is started and stopped with ChatMessage values, and
 * the test collects the MessageUploadChatRecord events the recorder posts on the default EventBus.
 * setUp stores the signed-in user id, resets the shared recorder and registers this class as a
 * subscriber; tearDown unregisters it, so events from one test never reach another. Each test
 * checks the button text or visibility, the recorder state and the joined chat ids that were
 * posted.
 */
package com.sk.weichat.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sk.weichat.bean.event.MessageUploadChatRecord;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.MessageDao;
import com.sk.weichat.ui.base.UserSessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CourseRecorderTest {
    /**
     * The chatIds of every event received, in arrival order; each test compares the whole list.
     */
    private final List<String> posted = new ArrayList<>();
    /**
     * A shared instance, so a recording left open by one test would leak into the next unless
     * reset in setUp.
     */
    private final CourseRecorder recorder = CourseRecorder.getInstance();

    /**
     * greenrobot EventBus of this version delivers to public methods named onEvent whose parameter
     * type matches the posted event.
     */
    public void onEvent(MessageUploadChatRecord event) {
        posted.add(event.chatIds);
    }

    @Before
    public void setUp() {
        // The user id 10001 is the same owner_id that insert writes, so the rows count as this
        // user's messages; commit is synchronous, so the value is stored before the recorder reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserSessionHelper.PREFS_NAME, 0).edit()
                .putString(UserSessionHelper.KEY_USER_ID, "10001").commit();
        recorder.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Raw SQL with bound arguments; mySend is stored as 1 or 0 in is_my_send, and owner_id is
     * fixed to the signed-in user.
     */
    private static void insert(String toUserId, String packetId, int type, double timeSend, boolean mySend) {
        MessageDao.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO chat_message (owner_id, to_user_id, packet_id, type, time_send, is_my_send) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"10001", toUserId, packetId, type, timeSend, mySend ? 1 : 0});
    }

    @Test
    public void recordsMyMessagesBetweenStartAndStop() {
        // Three of my messages to 20001, at times 100, 200 and 300, with types 1, 2 and 9.
        insert("20001", "a", 1, 100, true);
        insert("20001", "b", 2, 200, true);
        insert("20001", "c", 9, 300, true);
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        recorder.updateRecordButton(button, new ChatMessage("a", 1, 100, true));
        assertEquals("录课", button.getText().toString());

        // Start at a (100) and stop at c (300): both ends are inside the range, so the event
        // carries "a,b,c", oldest first, and the state returns to STATE_RECORD.
        recorder.startRecord(new ChatMessage("a", 1, 100, true));
        recorder.updateRecordButton(button, new ChatMessage("c", 9, 300, true));
        assertEquals("保存录课", button.getText().toString());
        recorder.stopRecord(new ChatMessage("c", 9, 300, true), "20001");

        assertEquals(List.of("a,b,c"), posted);
        assertEquals(CourseRecorder.STATE_RECORD, recorder.getState());
    }

    @Test
    public void recorderBranches() {
        // Not recording: stop posts nothing; a null message neither starts nor stops.
        recorder.stopRecord(new ChatMessage("x", 1, 500, true), "20002");
        // A null message does not start a recording; the state stays STATE_RECORD.
        recorder.startRecord(null);
        assertEquals(CourseRecorder.STATE_RECORD, recorder.getState());
        recorder.startRecord(new ChatMessage("s", 1, 1000, true));
        // A null message does not stop the recording either; the state stays STATE_SAVE.
        recorder.stopRecord(null, "20002");
        assertEquals(CourseRecorder.STATE_SAVE, recorder.getState());

        // While saving, a message sent before the start hides its button.
        TextView earlier = new TextView(RuntimeEnvironment.getApplication());
        // Time 999 is before the start at 1000.
        recorder.updateRecordButton(earlier, new ChatMessage("e", 1, 999, true));
        assertEquals(View.GONE, earlier.getVisibility());

        // Only my messages of types 1, 2, 3, 6, 9 inside the range, oldest first; another chat's are not read.
        insert("20002", "before", 1, 999, true);
        insert("20002", "t6", 6, 1001, true);
        insert("20002", "t4", 4, 1002, true);
        insert("20002", "theirs", 1, 1003, false);
        insert("20002", "t3", 3, 1004, true);
        insert("20003", "other", 1, 1005, true);
        insert("20002", "after", 1, 1100, true);
        recorder.stopRecord(new ChatMessage("stop", 1, 1050, true), "20002");
        assertEquals(List.of("t6,t3"), posted);

        // Nothing of mine in the range: nothing is posted, and recording ends all the same.
        recorder.startRecord(new ChatMessage("s2", 1, 2000, true));
        // Type 5 is not one of the recorded types, so no event is posted and posted keeps its
        // single entry.
        insert("20002", "t5", 5, 2001, true);
        recorder.stopRecord(new ChatMessage("stop2", 1, 2050, true), "20002");
        assertEquals(1, posted.size());
        assertTrue(recorder.getState() == CourseRecorder.STATE_RECORD);
    }
}
