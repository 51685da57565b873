/*
 * Exercises the operator-notice list and detail, and the how-to grid and topic screens, under
 * Robolectric. StubServer supplies the notices and records who has read them. Activities the
 * screens start are caught through waitForStart or the shadow's started intents, then built from
 * those intents, so each hop is explicit. Results travel back the same way: the notice detail's
 * result code is fed into the list with receiveResult, after which the list drops its unread
 * marker.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvofen.arpayoerjp.v2.howto.HowToActivity;
import com.norvofen.arpayoerjp.v2.howto.HowToDetailActivity;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.arpayoerjp.v2.notice.ActivityMasterNotice;
import com.norvofen.arpayoerjp.v2.notice.ActivityMasterNoticeDetail;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Operator notices (ActivityMasterNotice, ActivityMasterNoticeDetail) and the how-to guide. */
public class NoticeHowToTest extends AppTest {
    private static ListView noticeList(ActivityMasterNotice notices) {
        ListView list = notices.findViewById(R.id.list_notice);
        // Waits until every adapter row has a child view, so getChildAt(i) is row i; this requires
        // all notices to fit on screen.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    @Test
    public void openingAnUnreadNoticeShowsItsPageMarksItReadAndLowersTheBadge() throws Exception {
        ActivityMain_v2 home = home();
        home.findViewById(R.id.tv_notice).performClick();
        // The home screen's notice tap starts the list, which is built from that intent so it
        // carries what home passed.
        ActivityMasterNotice notices = Robolectric.buildActivity(ActivityMasterNotice.class, waitForStart()).setup().get();
        ListView list = noticeList(notices);
        assertEquals("新機能のお知らせ|2025-01-15|", texts(list.getChildAt(0)));
        // The unread marker shows only on the newer notice, which has not been read.
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_notice_item_bat).isShown());
        assertEquals("年末年始の営業について|2024-12-20|", texts(list.getChildAt(1)));
        assertFalse(list.getChildAt(1).findViewById(R.id.tv_notice_item_bat).isShown());

        // Opens the detail for a result, the path that later lets the list update.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(notices).getNextStartedActivityForResult();
        assertEquals(ActivityMasterNoticeDetail.class.getName(), className(opened.intent));
        ActivityMasterNoticeDetail detail = Robolectric.buildActivity(ActivityMasterNoticeDetail.class, opened.intent).setup().get();
        String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is an https address for notice id 2, the notice in the first row.
        assertTrue(page, page.startsWith("https://") && page.endsWith("/mobileNoticeViewDetailJP.do?masterNoticeId=2"));
        // The detail sets 200 as its result; by then the server has the reader recorded, as the
        // next lines check.
        waitUntil(() -> shadowOf(detail).getResultCode() == 200);
        // Notice id 2 sits at index 1 in the server's masterNotices, and ER0001 is the recorded
        // reader.
        JSONArray readBy = StubServer.state().getJSONArray("masterNotices").getJSONObject(1).getJSONArray("readBy");
        assertEquals("ER0001", readBy.getString(0));
        // The home badge is already hidden before the list receives its result.
        assertFalse(home.findViewById(R.id.btn_owner_badge).isShown());

        // Only after this result arrives does the list hide the first row's unread marker.
        shadowOf(notices).receiveResult(opened.intent, 200, null);
        waitUntil(() -> !list.getChildAt(0).findViewById(R.id.tv_notice_item_bat).isShown());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void theNoNoticesRowOpensNothing() {
        seed(data -> data.put("masterNotices", new JSONArray()));
        // Set by hand because the list is built directly, without the home screen.
        prefs().putString("esntlId", "ER0001");
        ActivityMasterNotice notices = Robolectric.buildActivity(ActivityMasterNotice.class).setup().get();
        ListView list = noticeList(notices);
        // With no notices, the list shows a single placeholder row whose date field is empty.
        assertEquals("お知らせがありません。||", texts(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The placeholder is not a notice, so tapping it starts no activity.
        assertNull(shadowOf(notices).getNextStartedActivity());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void howToGridOpensEachTopicAndItsButtonsCloseOrGoHome() {
        // Saved as totalData so the topic's home button can pass it on to the main screen.
        prefs().putString("totalData", "{\"result\":\"success\"}");
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        ((ViewGroup) howTo.findViewById(R.id.grid_how_to)).getChildAt(6).performClick();
        Intent topic = waitForStart();
        assertEquals(HowToDetailActivity.class.getName(), className(topic));
        assertEquals(6, topic.getIntExtra("data", -1));

        HowToDetailActivity detail = Robolectric.buildActivity(HowToDetailActivity.class, topic).setup().get();
        // Topic index 6 shows drawable how_to_detail_07, numbered one higher than the index.
        assertEquals(R.drawable.how_to_detail_07,
                shadowOf(((ImageView) detail.findViewById(R.id.img_detail)).getDrawable()).getCreatedFromResId());
        View goMain = detail.findViewById(R.id.img_detail_button);
        assertTrue(goMain.isShown());
        // Tapping it starts the main screen with totalData from preferences, and finishes both the
        // topic and the grid.
        goMain.performClick();
        Intent main = waitForStart();
        assertEquals(ActivityMain_v2.class.getName(), className(main));
        assertEquals("{\"result\":\"success\"}", main.getStringExtra("totalData"));
        assertTrue(detail.isFinishing());
        assertTrue(howTo.isFinishing());

        HowToDetailActivity first = Robolectric.buildActivity(HowToDetailActivity.class, new Intent().putExtra("data", 0)).setup().get();
        // Topic 0 closes when its image is tapped.
        first.findViewById(R.id.img_detail).performClick();
        assertTrue(first.isFinishing());
    }

    @Test
    public void howToTopicRestoredWithoutItsGridStillGoesHome() {
        // Clears the static grid reference, so going home is checked without a live grid.
        HowToActivity.instance = null;
        HowToDetailActivity detail = Robolectric.buildActivity(HowToDetailActivity.class, new Intent().putExtra("data", 6)).setup().get();
        detail.findViewById(R.id.img_detail_button).performClick();
        assertEquals(ActivityMain_v2.class.getName(), className(waitForStart()));
        assertTrue(detail.isFinishing());
    }
}
