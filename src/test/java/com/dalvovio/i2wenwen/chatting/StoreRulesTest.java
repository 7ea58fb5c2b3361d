/*
 * Checks storage and formatting rules outside the chat screen: MsgDAO paging and replacement,
 * DateUtils labels and parsing, CustomTextView measuring without text, and SP defaults. Each test
 * builds its objects directly on the Robolectric application context.
 */
package com.dalvovio.i2wenwen.chatting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.utils.DateUtils;
import com.dalvovio.i2wenwen.chatting.widget.CustomTextView;
import com.dalvovio.i2wenwen.store.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a contentType 0 message whose content is "text " plus the fingerprint; setUserID is
     * needed, since without it insterMsg stores nothing, as the second test shows.
     */
    private static ChatMsg message(String fingerPrint, String group, String user, String date) {
        ChatMsg msg = new ChatMsg("text " + fingerPrint, 0, date, fingerPrint, group, user, "Ann", "Ann", "", "");
        msg.setUserID(user);
        return msg;
    }

    @Test
    public void msgDaoPagesAGroupsMessagesNewestFirstBeforeADate() {
        MsgDAO dao = new MsgDAO(context);
        dao.insterMsg(message("a", "g1", "u1", "2026-01-01 10:00:00 000"));
        dao.insterMsg(message("b", "g1", "u1", "2026-01-01 10:01:00 000"));
        dao.insterMsg(message("c", "g1", "u1", "2026-01-01 10:02:00 000"));
        dao.insterMsg(message("d", "g2", "u1", "2026-01-01 10:03:00 000"));
        dao.insterMsg(message("e", "g1", "u2", "2026-01-01 10:04:00 000"));
        // Inserting the same fingerprint again with status 1 replaces b, so the queries below show
        // b once.
        ChatMsg changed = message("b", "g1", "u1", "2026-01-01 10:01:00 000");
        changed.setStatus(1);
        dao.insterMsg(changed);

        // queryMsg(group, user, before, limit, offset) returns newest first and only g1 for u1,
        // which leaves out d and e; limit 2 gives c and b.
        assertEquals(fingerPrints("c", "b"), fingerPrints(dao.queryMsg("g1", "u1", "", 2, 0)));
        // Offset 2 skips c and b, leaving a.
        assertEquals(fingerPrints("a"), fingerPrints(dao.queryMsg("g1", "u1", "", 2, 2)));
        // A before-date equal to c's excludes c, so the bound is strict; an empty date means no
        // bound.
        assertEquals(fingerPrints("b", "a"), fingerPrints(dao.queryMsg("g1", "u1", "2026-01-01 10:02:00 000", 10, 0)));
        // The stored b is the replaced copy with status 1.
        assertEquals(1, dao.queryMsg("g1", "u1", "2026-01-01 10:02:00 000", 1, 0).get(0).getStatus());

        dao.deleteAllMsg();
        assertTrue(dao.queryMsg("g1", "u1", "", 10, 0).isEmpty());
    }

    @Test
    public void msgDaoStoresNothingForAMessageWithoutOwner() {
        MsgDAO dao = new MsgDAO(context);
        // Without setUserID the message has no owner and is not stored.
        dao.insterMsg(new ChatMsg("hi", 0, "2026-01-01 10:00:00 000", "x", "g1", "u1", "Ann", "Ann", "", ""));
        assertTrue(dao.queryMsg("g1", "u1", "", 10, 0).isEmpty());
    }

    private static List<String> fingerPrints(List<ChatMsg> messages) {
        List<String> result = new ArrayList<>();
        for (ChatMsg msg : messages) {
            result.add(msg.getFingerPrint());
        }
        return result;
    }

    private static List<String> fingerPrints(String... values) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            result.add(value);
        }
        return result;
    }

    @Test
    public void timeLabelsNameRecentTimesAndDateOlderOnes() {
        Date now = new Date();
        assertEquals(context.getString(R.string.date_now), DateUtils.DateformatTime(now, context));

        Calendar halfHourAgo = Calendar.getInstance();
        halfHourAgo.add(Calendar.MINUTE, -30);
        String label = DateUtils.DateformatTime(halfHourAgo.getTime(), context);
        // Near midnight, half an hour ago falls on the day before, and the label is then the dated
        // form starting with date_y.
        if (halfHourAgo.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            assertEquals("30" + context.getString(R.string.date_min), label);
        } else {
            assertTrue(label.startsWith(context.getString(R.string.date_y)));
        }

        Calendar lastYear = Calendar.getInstance();
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.MARCH, 5, 14, 7);
        // A time in another year shows as year-month-day hours:minutes.
        assertEquals((lastYear.get(Calendar.YEAR)) + "-03-05 14:07", DateUtils.DateformatTime(lastYear.getTime(), context));
        assertEquals("", DateUtils.DateformatTime(null, context));
    }

    @Test
    public void datesParseInEachStoredFormat() {
        Date date = DateUtils.format_S_D("2026-01-02 03:04:05 678");
        // The stored form has a space before the three millisecond digits and round-trips exactly.
        assertEquals("2026-01-02 03:04:05 678", DateUtils.getDateNow(date));
        // Seconds-only and six-digit fraction forms also parse; the fraction keeps its first three
        // digits, so .123456 becomes 123 ms.
        assertEquals(DateUtils.format_S_D("2026-01-02 03:04:05"), DateUtils.format_S_D("2026-01-02 03:04:05.000000"));
        assertEquals(DateUtils.format_S_D("2026-01-02 03:04:05 123"), DateUtils.format_S_D("2026-01-02 03:04:05.123456"));
        // Text in no known format parses to null.
        assertNull(DateUtils.format_S_D("yesterday"));
        // minutesAgo(later, earlier) counts whole minutes: 1 h 30 min apart gives 90.
        assertEquals(90, DateUtils.minutesAgo(DateUtils.format_S_D("2026-01-02 04:34:05"), DateUtils.format_S_D("2026-01-02 03:04:05")));
        assertEquals(0, DateUtils.minutesAgo(null));
    }

    @Test
    public void aRoundLabelMadeInCodeWithoutTextMeasuresToItsRoomAndDraws() {
        CustomTextView label = new CustomTextView(context);
        // Built in code with no text and given AT_MOST limits of 100 by 60, the label takes all of
        // that room.
        label.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST));
        assertEquals(100, label.getMeasuredWidth());
        assertEquals(60, label.getMeasuredHeight());
        // Drawing with no text must not throw.
        label.draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void settingsReadEmptyOrTheDefaultUntilSet() {
        SP store = SP.getSystemInfo();
        // A missing string reads as empty, and the two-argument form returns its default.
        assertEquals("", store.getString("Uselang"));
        assertEquals("zh", store.getString("Uselang", "zh"));
        assertTrue(store.getBoolean("flag", true));
        store.put("Uselang", "en");
        store.put("flag", false);
        // A freshly fetched SystemInfo store sees the values put before.
        assertEquals("en", SP.getSystemInfo().getString("Uselang"));
        assertFalse(SP.getSystemInfo().getBoolean("flag", true));
        // getHost is a separate store that does not see SystemInfo's keys.
        assertEquals("", SP.getHost().getString("Uselang"));
        // clear removes the stored keys, so Uselang reads as empty again.
        store.clear();
        assertEquals("", SP.getSystemInfo().getString("Uselang"));
    }
}
