/*
 * Drives the older store dashboard, ActivityDetailstore, and its past pay list,
 * ActivityPastPayList, in Robolectric against the stub server's seeded store STORE. Each test
 * builds its activity with a storeId extra, sometimes after editing the server data with seed().
 * It then clicks views and reads their texts through the StoreTest helpers. When a click should
 * open another screen, the test reads the started Intent with waitForStart() and compares its
 * class name and extras without running that screen. Several tests end by requiring
 * StubServer.cleartext() to report "[]".
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.norvofen.arpayoerjp.storeManage.ActivityPastPayList;
import com.norvofen.arpayoerjp.wifi.ActivityRenewalWifiSetting;
import com.norvofen.util.ActivityEmpty;

import java.time.LocalDate;
import java.time.YearMonth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The old store dashboard (ActivityDetailstore) as the old home's store row starts it, and its past pay list. */
public class OldStoreTest extends StoreTest {
    /**
     * Runs setup() with the storeId extra and then gives the window focus, which the wifi test
     * needs because it reads the side menu through shownPart().
     */
    private static ActivityDetailstore dashboard() {
        return Robolectric.buildActivity(ActivityDetailstore.class, intent(ActivityDetailstore.class).putExtra("storeId", STORE)).setup().windowFocusChanged(true).get();
    }

    @Test
    public void dashboardShowsStaffAtWorkThenStaffAndJoinRequests() {
        ActivityDetailstore dashboard = dashboard();
        assertEquals("カフェ渋谷店", text(dashboard, R.id.detailStore_title));
        // Both header figures come from the seeded data: 15,500円 of pay and 5,000円 of advances,
        // the same pay figure the v2 dashboard shows.
        assertEquals("15,500円", text(dashboard, R.id.detail_header_totalMoney));
        assertEquals("5,000円", text(dashboard, R.id.detail_header_totalAdvance));

        // The work_now tab lists only 鈴木 一郎, who started at 17:00. The seeded 佐藤 花子 must not
        // appear on it.
        dashboard.findViewById(R.id.work_now).performClick();
        String atWork = listTexts(dashboard, R.id.detail_store);
        assertTrue(atWork, atWork.contains("マネージャー 鈴木 一郎  |  |17:00 ~ |賃金 : 5,400円 / |근무중|勤務 : 4h 30m|"));
        assertFalse(atWork, atWork.contains("佐藤 花子"));

        // The emp_administration tab puts the join request for 高橋 美咲, with a birth date, beside
        // the registered staff, including the retired 伊藤 誠.
        dashboard.findViewById(R.id.emp_administration).performClick();
        String staff = listTexts(dashboard, R.id.detail_store);
        assertTrue(staff, staff.contains("高橋 美咲 / |2003-02-20|"));
        assertTrue(staff, staff.contains("副店長 佐藤 花子|賃金 : 10,100円 / |勤務 : 9h 7m|給料 : 5,000円|"));
        assertTrue(staff, staff.contains("マネージャー 鈴木 一郎|"));
        assertTrue(staff, staff.contains("退職者 伊藤 誠|"));
        ((ListView) dashboard.findViewById(R.id.detail_store)).invalidateViews();
        // invalidateViews() rebuilds every row, so this read checks that both section headers and
        // their counts (1 request, 3 registered) survive a redraw as well as the first layout.
        String redrawn = listTexts(dashboard, R.id.detail_store);
        assertTrue(redrawn, redrawn.contains("登録申請|1|") && redrawn.contains("登録済みの従業員|3|"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void dashboardShowsWhatChangedWhileAway() {
        ActivityController<ActivityDetailstore> controller = Robolectric.buildActivity(ActivityDetailstore.class,
                intent(ActivityDetailstore.class).putExtra("storeId", STORE)).setup();
        assertTrue(listTexts(controller.get(), R.id.detail_store).contains("マネージャー 鈴木 一郎"));
        // Gives worker 1 the i_position 1 after the first load. The row title changes from マネージャー
        // to 店長 only because pause().resume() makes the dashboard load again.
        seed(data -> data.getJSONArray("workers").getJSONObject(1).put("i_position", 1));
        controller.pause().resume();
        String atWork = listTexts(controller.get(), R.id.detail_store);
        assertTrue(atWork, atWork.contains("店長 鈴木 一郎"));
    }

    @Test
    public void dashboardLoadsWhenTheStaffCountRequestFails() {
        // A lone string in place of the owner rows makes the staff count request fail, yet the
        // store title must still load.
        seed(data -> data.put("owners", new JSONArray().put("broken")));
        assertEquals("カフェ渋谷店", text(dashboard(), R.id.detailStore_title));
    }

    @Test
    public void joinRequestIsApprovedToNewStaffOrRejected() {
        ActivityDetailstore dashboard = dashboard();
        dashboard.findViewById(R.id.emp_administration).performClick();
        listTexts(dashboard, R.id.detail_store);
        ListView list = dashboard.findViewById(R.id.detail_store);
        // Approving opens ActivityEmpNewsetting with mberInfo as workerId/name. The v2 dashboard
        // appends a third part, /0.
        inRow(list, "高橋 美咲", R.id.newList_ib_agree).performClick();
        Intent newStaff = waitForStart();
        assertEquals(ActivityEmpNewsetting.class.getName(), className(newStaff));
        assertEquals("W0003/高橋 美咲", newStaff.getStringExtra("mberInfo"));
        assertEquals(STORE, newStaff.getStringExtra("storeId"));

        // Rejecting needs confirm(). After that, the empty activity starts, the server row of
        // W0003 turns to status N, and editRefuse is stored as "true".
        inRow(list, "高橋 美咲", R.id.newList_ib_reject).performClick();
        confirm();
        assertEquals(ActivityEmpty.class.getName(), className(waitForStart()));
        assertEquals("N", serverRow("workers", "s_workerId", "W0003").optString("s_workerSttus"));
        assertEquals("true", prefs().getString("editRefuse", ""));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void wifiInUseIsShownAndMenuOpensWifiSettingsAndPastPay() {
        // One wifi setting for STORE, with wifiSttus 1 and gpsSttus 0, makes the wifi strip
        // visible with the name cafe-wifi.
        seed(data -> data.put("wifiSettings", new JSONArray().put(new JSONObject().put("s_storeId", STORE).put("macAdres", "aa:bb:cc:dd:ee:ff")
                .put("wifiNm", "cafe-wifi").put("wifiSttus", 1).put("gpsAdres", "").put("gpsLatitude", 0.0).put("gpsLongitude", 0.0).put("gpsSttus", 0))));
        ActivityDetailstore dashboard = dashboard();
        assertTrue(dashboard.findViewById(R.id.ll_wifi_view).isShown());
        assertEquals("cafe-wifi", text(dashboard, R.id.wifi_state_text));
        dashboard.findViewById(R.id.ib_wifi_btn_switch).performClick();
        Intent wifi = waitForStart();
        assertEquals(ActivityRenewalWifiSetting.class.getName(), className(wifi));
        assertEquals(STORE, wifi.getStringExtra("storeId"));

        View menu = dashboard.findViewById(R.id.deatil_menu_nav);
        // Opening the menu exposes the same rectangle as the other side menus here. Picking past
        // pay closes it, so shownPart() is null afterwards.
        dashboard.findViewById(R.id.detailStore_btn).performClick();
        assertEquals(new Rect(60, 0, 320, 2000), shownPart(menu));
        dashboard.findViewById(R.id.tv_past_pay_list).performClick();
        Intent pastPay = waitForStart();
        assertNull(shownPart(menu));
        assertEquals(ActivityPastPayList.class.getName(), className(pastPay));
        assertEquals(STORE, pastPay.getStringExtra("storeId"));
    }

    @Test
    public void pastPayListsEachStaffMembersPayAndAdvanceForTheDates() {
        ActivityPastPayList screen = Robolectric.buildActivity(ActivityPastPayList.class,
                intent(ActivityPastPayList.class).putExtra("storeId", STORE)).setup().get();
        // With no start date picked, the calculator only shows a toast asking for one.
        screen.findViewById(R.id.ib_calculator).performClick();
        assertEquals("시작일을 선택하세요.", ShadowToast.getTextOfLatestToast());

        pickDate(screen.findViewById(R.id.ll_start_past_date), YearMonth.now().minusMonths(1).atDay(1));
        pickDate(screen.findViewById(R.id.ll_stop_past_date), YearMonth.now().atEndOfMonth());
        screen.findViewById(R.id.ib_calculator).performClick();
        String rows = listTexts(screen, R.id.lv_payCalculatorList);
        // The two checked rows give 22,050円 of the 27,450円 pay total and 5,000円 of the 8,000円
        // advances, so the unchecked rows add 5,400円 and 3,000円.
        assertTrue(rows, rows.contains("佐藤 花子|副店長|18,900円|5,000円|"));
        assertTrue(rows, rows.contains("伊藤 誠|退職者|3,150円|0円|"));
        assertEquals("27,450円", text(screen, R.id.tv_totPay));
        assertEquals("8,000円", text(screen, R.id.tv_totAdvance));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void recalculatingWithNoStaffOrNoAnswerClearsTheOldTotals() throws Exception {
        ActivityPastPayList screen = Robolectric.buildActivity(ActivityPastPayList.class,
                intent(ActivityPastPayList.class).putExtra("storeId", STORE)).setup().get();
        pickDate(screen.findViewById(R.id.ll_start_past_date), YearMonth.now().minusMonths(1).atDay(1));
        pickDate(screen.findViewById(R.id.ll_stop_past_date), YearMonth.now().atEndOfMonth());
        screen.findViewById(R.id.ib_calculator).performClick();
        assertEquals("27,450円", text(screen, R.id.tv_totPay));
        // An empty workers array must empty the list and reset the total. The joined string is ""
        // + "|" + "0円" + "|", so any leftover row text breaks the match.
        seed(data -> data.put("workers", new JSONArray()));
        screen.findViewById(R.id.ib_calculator).performClick();
        assertEquals("|0円|", listTexts(screen, R.id.lv_payCalculatorList) + "|" + text(screen, R.id.tv_totPay) + "|");

        // A seed with a no-op edit brings the sample staff back, as the returning 27,450円 shows.
        // Stopping the server then checks that an unanswered request also clears the totals.
        seed(data -> { });
        screen.findViewById(R.id.ib_calculator).performClick();
        assertEquals("27,450円", text(screen, R.id.tv_totPay));
        StubServer.stop();
        screen.findViewById(R.id.ib_calculator).performClick();
        assertEquals("|0円|", listTexts(screen, R.id.lv_payCalculatorList) + "|" + text(screen, R.id.tv_totPay) + "|");
    }

    @Test
    public void pastPayTakesDatesOverTheEndOfJanuary() {
        ActivityPastPayList screen = Robolectric.buildActivity(ActivityPastPayList.class,
                intent(ActivityPastPayList.class).putExtra("storeId", STORE)).setup().get();
        // A start on 31 January and a stop on 1 February cross a month end, and the stop date must
        // still be taken and shown as 2026-02-01.
        pickDate(screen.findViewById(R.id.ll_start_past_date), LocalDate.of(2026, 1, 31));
        pickDate(screen.findViewById(R.id.ll_stop_past_date), LocalDate.of(2026, 2, 1));
        assertEquals("2026-02-01", text(screen, R.id.tv_stop_date));
    }
}
