/*
 * Drives the store notice screens under Robolectric against the stub server. The notice setting
 * screen is opened, written, toggled and saved, then reopened to check what it loads. The older
 * notice list is seeded with rows and used to switch, edit, add and delete notices. Each test
 * seeds data or starts from the stub data, acts on views, then checks the server's storeNotices
 * rows through serverRow or StubServer.state(). The h480dp tests shorten the screen so only some
 * of thirty seeded rows are laid out, which makes the list reuse row views.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.norvofen.arpayoerjp.v2.notice.ActivityNoticeList;
import com.norvofen.arpayoerjp.v2.notice.ActivityNoticeSetting;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The store's notice to its staff (ActivityNoticeSetting) from the dashboard, and the old notice list started directly. */
public class StoreNoticeTest extends StoreTest {
    /**
     * Reads the screen's private field named task by reflection, so that field must already be set
     * when setup() returns; if it were null, the lambda's getStatus() call would throw.
     */
    private static ActivityNoticeSetting noticeSetting() {
        ActivityNoticeSetting screen = Robolectric.buildActivity(ActivityNoticeSetting.class,
                intent(ActivityNoticeSetting.class).putExtra("storeId", STORE)).setup().get();
        // until the screen has shown the store's notice, as loaded on opening
        waitUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(screen, "task").getStatus() == AsyncTask.Status.FINISHED);
        return screen;
    }

    /**
     * Replaces any seeded storeNotices list with one row per comment, every one with status P. Ids
     * run from 1 and the day of the month equals the id, so a row found by its day can be checked
     * by its id. Example: two comments give ids 1 and 2 on days 01 and 02.
     */
    private static void seedNotices(String... comments) {
        seed(data -> {
            JSONArray notices = new JSONArray();
            for (int i = 0; i < comments.length; i++) {
                notices.put(new JSONObject().put("i_noticeId", i + 1).put("s_storeId", STORE).put("s_noticeComment", comments[i])
                        .put("s_noticeSttus", "P").put("s_regDe", String.format("2026-01-%02d", i + 1)));
            }
            data.put("storeNotices", notices);
        });
    }

    @Test
    public void writePublishSaveAndReopen() {
        ActivityNoticeSetting screen = noticeSetting();
        EditText comment = screen.findViewById(R.id.ev_notice_comment);
        assertTrue(comment.isEnabled());
        comment.setText("明日は棚卸しです");
        // The counter shows 8 for the eight-character comment typed just above.
        assertEquals("8", text(screen, R.id.tv_notice_byte));
        // Tapping the status icon locks the text field, and the saved row then carries P.
        screen.findViewById(R.id.iv_notice_sttus).performClick();
        assertFalse(comment.isEnabled());
        screen.findViewById(R.id.iv_notice_save).performClick();
        waitUntil(screen::isFinishing);
        JSONObject saved = serverRow("storeNotices", "s_storeId", STORE);
        assertEquals("明日は棚卸しです", saved.optString("s_noticeComment"));
        assertEquals("P", saved.optString("s_noticeSttus"));

        // Reopening must load the saved comment with the field still locked; the toggle then
        // unlocks it, and saving turns the notice to S.
        ActivityNoticeSetting reopened = noticeSetting();
        EditText shown = reopened.findViewById(R.id.ev_notice_comment);
        waitUntil(() -> shown.getText().toString().equals("明日は棚卸しです"));
        assertFalse(shown.isEnabled());
        reopened.findViewById(R.id.iv_notice_sttus).performClick();
        shown.setText("棚卸しは中止です");
        reopened.findViewById(R.id.iv_notice_save).performClick();
        waitUntil(reopened::isFinishing);
        JSONArray notices = StubServer.state().optJSONArray("storeNotices");
        // One row after two saves shows that the second save updated the existing notice instead
        // of adding another.
        assertEquals(1, notices.length());
        assertEquals("棚卸しは中止です", notices.optJSONObject(0).optString("s_noticeComment"));
        assertEquals("S", notices.optJSONObject(0).optString("s_noticeSttus"));
        // Expects StubServer.cleartext() to report an empty list.
        assertEquals("[]", StubServer.cleartext());
    }

    /** Opens the notice screen as the list starts it, checks the comment it shows, writes another and saves. */
    private static void saveNotice(Intent intent, String shown, String comment) {
        // The shown comment is checked right after setup with no wait, so it must come from the
        // intent the list built.
        ActivityNoticeSetting screen = Robolectric.buildActivity(ActivityNoticeSetting.class, intent).setup().get();
        assertEquals(shown, text(screen, R.id.ev_notice_comment));
        type(screen, R.id.ev_notice_comment, comment);
        screen.findViewById(R.id.iv_notice_save).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void oldNoticeListSwitchesEditsDeletesAndAdds() {
        seedNotices("一つ目", "二つ目");
        ActivityNoticeList screen = Robolectric.buildActivity(ActivityNoticeList.class,
                intent(ActivityNoticeList.class).putExtra("storeId", STORE)).setup().get();
        RecyclerView list = screen.findViewById(R.id.notice_list);
        // Two seeded notices give three children; the extra child is the row that holds the add
        // button.
        waitUntil(() -> list.getChildCount() == 3);
        // Passing texts(list) as the message puts the list's texts into any failure.
        assertTrue(texts(list), texts(list).contains("1번  공지사항|2026-01-01|"));

        ((Switch) inRow(list, "2026-01-02", R.id.sw_notice_sttus)).setChecked(false);
        // Turning off the second row's switch must set notice 2 to S; ids and days line up because
        // of seedNotices.
        waitUntil(() -> serverRow("storeNotices", "i_noticeId", "2").optString("s_noticeSttus").equals("S"));

        inRow(list, "2026-01-01", R.id.ll_notice_wrap).performClick();
        // The row tap must start ActivityNoticeSetting, and saveNotice then expects that row's
        // comment to be shown.
        Intent edit = waitForStart();
        assertEquals(ActivityNoticeSetting.class.getName(), className(edit));
        saveNotice(edit, "一つ目", "一つ目を直す");
        assertEquals("一つ目を直す", serverRow("storeNotices", "i_noticeId", "1").optString("s_noticeComment"));
        // The empty text matches every row, so this finds the first child holding the add button;
        // the new notice opens blank and is saved as id 3.
        inRow(list, "", R.id.ib_notice_add).performClick();
        saveNotice(waitForStart(), "", "三つ目");
        assertEquals("三つ目", serverRow("storeNotices", "i_noticeId", "3").optString("s_noticeComment"));

        // A long press followed by confirm deletes notice 1 only, and notice 2 keeps its comment.
        inRow(list, "2026-01-01", R.id.ll_notice_wrap).performLongClick();
        confirm();
        waitUntil(() -> serverRow("storeNotices", "i_noticeId", "1") == null);
        assertEquals("二つ目", serverRow("storeNotices", "i_noticeId", "2").optString("s_noticeComment"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    @Config(qualifiers = "h480dp")
    public void afterADeleteTheRowsShowAndSwitchTheirOwnNotices() {
        // Thirty identical comments leave the day as the only thing that tells rows apart, so the
        // checks below test which notice each row is bound to.
        String[] comments = new String[30];
        Arrays.fill(comments, "お知らせ");
        seedNotices(comments);
        ActivityNoticeList screen = Robolectric.buildActivity(ActivityNoticeList.class,
                intent(ActivityNoticeList.class).putExtra("storeId", STORE)).setup().get();
        RecyclerView list = screen.findViewById(R.id.notice_list);
        waitUntil(() -> list.getChildCount() > 0);
        int shown = list.getChildCount();
        // On the h480dp screen fewer than thirty rows are laid out, so rows further down come from
        // reused views.
        assertTrue(shown < 30);

        inRow(list, "2026-01-01", R.id.ll_notice_wrap).performLongClick();
        confirm();
        // Runs the main-thread tasks due within the next two seconds before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String dates = texts(list);
        assertFalse(dates, dates.contains("2026-01-01|"));
        // After day 01 is removed, each laid-out row must show the following notice: with shown =
        // 10, days 02 to 11 must appear.
        for (int day = 2; day <= shown + 1; day++) assertTrue(dates, dates.contains(String.format("2026-01-%02d|", day)));
        ((Switch) inRow(list, "2026-01-03", R.id.sw_notice_sttus)).setChecked(false);
        // The row for day 03 is now second, so switching it off must change notice 3 and not the
        // notice that held that position before the delete.
        waitUntil(() -> serverRow("storeNotices", "i_noticeId", "3").optString("s_noticeSttus").equals("S"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    @Config(qualifiers = "h480dp")
    public void scrollingSwitchesNoNotice() {
        seed(data -> {
            JSONArray notices = new JSONArray();
            for (int i = 0; i < 30; i++) {
                // Alternating P and S means a reused row bound to a new notice has to flip its
                // switch while scrolling.
                notices.put(new JSONObject().put("i_noticeId", i + 1).put("s_storeId", STORE).put("s_noticeComment", "お知らせ")
                        .put("s_noticeSttus", i % 2 == 0 ? "P" : "S").put("s_regDe", String.format("2026-01-%02d", i + 1)));
            }
            data.put("storeNotices", notices);
        });
        ActivityNoticeList screen = Robolectric.buildActivity(ActivityNoticeList.class,
                intent(ActivityNoticeList.class).putExtra("storeId", STORE)).setup().get();
        RecyclerView list = screen.findViewById(R.id.notice_list);
        waitUntil(() -> list.getChildCount() > 0);
        // Scrolling 3000 pixels rebinds rows, and the test takes a hidden loading view as the sign
        // that no rebinding set off a status change.
        list.scrollBy(0, 3000);
        assertEquals(View.GONE, screen.binding.loadingView.getVisibility());
    }
}
