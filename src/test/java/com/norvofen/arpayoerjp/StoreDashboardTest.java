/*
 * Exercises the v2 store dashboard, ActivityDetailstore_v2, for STORE: the month cost header, tab
 * 1 with staff at work, tab 2 with join requests and registered staff, the row buttons, approval
 * and rejection, and the side menu entries. Most tests build it with storeDashboard(), sometimes
 * after seed() edits. They click a tab, read the rows with listTexts, and act on a row found by
 * name through inRow. Screens the dashboard opens are checked only through the Intent from
 * waitForStart(). Two tests poll the private loadingDialog field by reflection, waiting for it to
 * become null.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.arpayoerjp.v2.main.Activity_tax;
import com.norvofen.arpayoerjp.v2.notice.ActivityNoticeSetting;
import com.norvofen.arpayoerjp.v2.store.ActivityDetailstore_v2;
import com.norvofen.arpayoerjp.v2.storeManage.ActivityPastPayList_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityDetailEmployee_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpNewsetting_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpsetting_v2;
import com.norvofen.arpayoerjp.wifi.ActivityRenewalWifiSetting;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.ActivityEmpty;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The store dashboard (ActivityDetailstore_v2): month's cost, staff at work, staff with join requests, side menu. */
public class StoreDashboardTest extends StoreTest {
    private static ListView list(ActivityDetailstore_v2 dashboard) {
        return dashboard.findViewById(R.id.detail_store);
    }

    @Test
    public void dashboardShowsMonthCostStaffAtWorkAndStaffWithRequests() {
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        assertEquals("15,500円", text(dashboard, R.id.detail_header_totalMoney));
        dashboard.findViewById(R.id.v2_store_info_tab1).performClick();
        String atWork = listTexts(dashboard, R.id.detail_store);
        // Tab 1 shows 鈴木 一郎 as name, position and start time, and leaves out 佐藤 花子.
        assertTrue(atWork, atWork.contains("鈴木 一郎|マネージャー|17:00 ~ |"));
        assertFalse(atWork.contains("佐藤 花子"));

        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        String staff = listTexts(dashboard, R.id.detail_store);
        // Requests come first under 登録申請 with their count, then 登録済みの従業員 with its count; the order
        // inside this string is part of the check.
        assertTrue(staff, staff.contains("登録申請|1|高橋 美咲 / |2003-02-20|登録済みの従業員|2|佐藤 花子|"));
        assertTrue(staff, staff.contains("佐藤 花子|副店長|10,100円|"));
        assertTrue(staff, staff.contains("鈴木 一郎|マネージャー|5,400円|"));
        assertTrue(staff, staff.contains("伊藤 誠|退職者|0円|"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void twoRequestsShowOneHeaderAlsoAfterAReload() {
        // Setting worker 3's status to R makes two requests. After the reload, the list must still
        // carry a single 登録申請 header.
        seed(data -> data.getJSONArray("workers").getJSONObject(3).put("s_workerSttus", "R"));
        ActivityController<ActivityDetailstore_v2> controller = storeDashboard();
        controller.get().findViewById(R.id.v2_store_info_tab2).performClick();
        listTexts(controller.get(), R.id.detail_store);
        controller.pause().resume();
        waitUntil(() -> ReflectionHelpers.getField(controller.get(), "loadingDialog") == null);
        String staff = listTexts(controller.get(), R.id.detail_store);
        // With limit -1, split keeps trailing empty strings, so the parts minus one count every
        // occurrence, even one at the end of the string.
        assertEquals(staff, 1, staff.split("登録申請", -1).length - 1);
    }

    @Test
    public void aFailedSlotCountStillShowsTheDashboard() {
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("i_totAlba", "-")); // the slot count answers 500
        assertEquals("15,500円", text(storeDashboard().get(), R.id.detail_header_totalMoney));
    }

    @Test
    public void rowsOpenTheEmployeeScreensWithTheirExtras() {
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        dashboard.findViewById(R.id.v2_store_info_tab1).performClick();
        listTexts(dashboard, R.id.detail_store);
        // The pposition extras are 3 for マネージャー 鈴木 一郎 and 2 for 副店長 佐藤 花子. OldStoreTest shows
        // i_position 1 displayed as 店長.
        inRow(list(dashboard), "鈴木 一郎", R.id.detail_emp_list_ll_mberInfo).performClick();
        Intent detail = waitForStart();
        assertEquals(ActivityDetailEmployee_v2.class.getName(), className(detail));
        assertEquals("W0002", detail.getStringExtra("workerId"));
        assertEquals("鈴木 一郎", detail.getStringExtra("mberNm"));
        assertEquals(STORE, detail.getStringExtra("storeId"));
        assertEquals("normal", detail.getStringExtra("restType"));
        assertEquals("P", detail.getStringExtra("restSttus"));
        assertEquals(3, detail.getIntExtra("pposition", 0));

        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        listTexts(dashboard, R.id.detail_store);
        inRow(list(dashboard), "佐藤 花子", R.id.detail_emp_list2_ll_mberInfo).performClick();
        detail = waitForStart();
        assertEquals(ActivityDetailEmployee_v2.class.getName(), className(detail));
        assertEquals("W0001", detail.getStringExtra("workerId"));
        assertEquals(2, detail.getIntExtra("pposition", 0));

        // The info button opens the settings screen instead of the detail screen, with the same
        // worker extras.
        touch(inRow(list(dashboard), "佐藤 花子", R.id.v2_workerInfo_ib));
        Intent settings = waitForStart();
        assertEquals(ActivityEmpsetting_v2.class.getName(), className(settings));
        assertEquals("W0001", settings.getStringExtra("workerId"));
        assertEquals("佐藤 花子", settings.getStringExtra("mberNm"));
        assertEquals(STORE, settings.getStringExtra("storeId"));
        assertEquals(2, settings.getIntExtra("pposition", 0));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void hideRetiredHidesOnlyTheRetiredStaff() {
        seed(data -> {
            // Rebuilds workers with the retired (status T) entries first and the rest after, each
            // group in its old order, so hiding must go by status rather than by position.
            JSONArray workers = data.getJSONArray("workers"), retiredFirst = new JSONArray();
            for (boolean retired : new boolean[] {true, false}) {
                for (int i = 0; i < workers.length(); i++) {
                    if (workers.getJSONObject(i).getString("s_workerSttus").equals("T") == retired) retiredFirst.put(workers.get(i));
                }
            }
            data.put("workers", retiredFirst);
        });
        // The key joins "retriee", STORE and ER0001; the value P turns hiding on for this store.
        prefs().putString("retriee" + STORE + "ER0001", "P");
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        String staff = listTexts(dashboard, R.id.detail_store);
        assertTrue(staff, staff.contains("佐藤 花子") && staff.contains("鈴木 一郎"));
        assertFalse(staff, staff.contains("伊藤 誠"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void nobodyAtWorkShowsThePictureOnTab1() {
        seed(data -> {
            JSONArray commutes = data.getJSONArray("commutes");
            // Drops every commute without a leave date, walking backwards so removals don't shift
            // entries not yet visited, which leaves nobody at work.
            for (int i = commutes.length() - 1; i >= 0; i--) if (!commutes.getJSONObject(i).has("s_leaveOfficeDate")) commutes.remove(i);
        });
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        dashboard.findViewById(R.id.v2_store_info_tab1).performClick();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(dashboard).getAdapter();
        // HeaderViewListAdapter places footers after the items, so the last position is the footer
        // that must be visible on an empty tab 1.
        View footer = adapter.getView(adapter.getCount() - 1, null, list(dashboard));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertFalse(listTexts(dashboard, R.id.detail_store).contains("鈴木 一郎"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void aStoreThatFailsToLoadStillTakesTheTabs() {
        // Removing the store row makes the load fail. The activity is built directly, and the test
        // waits for loadingDialog to clear before checking that tab 2 hides the guide.
        seed(data -> data.getJSONArray("stores").remove(0));
        ActivityDetailstore_v2 dashboard = Robolectric.buildActivity(ActivityDetailstore_v2.class,
                intent(ActivityDetailstore_v2.class).putExtra("storeId", STORE)).setup().get();
        waitUntil(() -> ReflectionHelpers.getField(dashboard, "loadingDialog") == null);
        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        assertEquals(View.GONE, dashboard.findViewById(R.id.v2_detail_guide).getVisibility());
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        // The menu is reopened before each entry, so each one is reached the way it would be from
        // a closed menu.
        int[] entries = {R.id.tv_past_pay_list, R.id.v2_detail_header_ib_confirm, R.id.tv_notice, R.id.tv_tax, R.id.detail_wifi, R.id.ll_store_options};
        Intent[] started = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            dashboard.findViewById(R.id.detailStore_btn).performClick();
            dashboard.findViewById(entries[i]).performClick();
            started[i] = waitForStart();
        }
        assertEquals(ActivityPastPayList_v2.class.getName(), className(started[0]));
        assertEquals(STORE, started[0].getStringExtra("storeId"));
        // The side menu's past pay entry and the header confirm button open the same statement.
        // They are told apart only by the "where" value, which PayStatementTest ties to picked
        // dates or this month.
        assertEquals("side-bar-past", started[0].getStringExtra("where"));
        assertEquals("store-main-past", started[1].getStringExtra("where"));
        assertEquals(ActivityNoticeSetting.class.getName(), className(started[2]));
        assertEquals(STORE, started[2].getStringExtra("storeId"));
        assertEquals(Activity_tax.class.getName(), className(started[3]));
        // The tax screen gets the store under "sotreid", the key that Activity_tax reads in
        // PayStatementTest.
        assertEquals(STORE, started[3].getStringExtra("sotreid"));
        assertEquals(ActivityRenewalWifiSetting.class.getName(), className(started[4]));
        assertEquals(STORE, started[4].getStringExtra("storeId"));
        assertEquals(ActivityOptions.class.getName(), className(started[5]));

        // The service list entry only toasts that it is in preparation.
        dashboard.findViewById(R.id.detail_service_tv_list).performClick();
        assertEquals("準備中です", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void sideMenuShowsAtTheRightEdgeAndClosedLeavesTheRowsToTaps() {
        // Window focus is given here as in every test in these files that reads shownPart().
        ActivityDetailstore_v2 dashboard = storeDashboard().windowFocusChanged(true).get();
        View menu = dashboard.findViewById(R.id.deatil_menu_nav);
        tap(dashboard.findViewById(R.id.detailStore_btn));
        assertEquals(new Rect(60, 0, 320, 2000), shownPart(menu));
        // Back closes the open menu. The later tap on a row's edit button must then reach the row
        // itself and open the detail screen.
        dashboard.onBackPressed();
        assertNull(shownPart(menu));
        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        listTexts(dashboard, R.id.detail_store);
        tap(inRow(list(dashboard), "佐藤 花子", R.id.v2_detail_emp_list2_ib_edit));
        assertEquals(ActivityDetailEmployee_v2.class.getName(), className(waitForStart()));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void approvingARequestOpensNewStaffWhileSlotsAreLeft() {
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        listTexts(dashboard, R.id.detail_store);
        inRow(list(dashboard), "高橋 美咲", R.id.newList_ib_agree).performClick();
        Intent newStaff = waitForStart();
        assertEquals(ActivityEmpNewsetting_v2.class.getName(), className(newStaff));
        // The v2 mberInfo adds a third part, /0, after the workerId and name; restType and
        // restSttus match the detail screen's extras.
        assertEquals("W0003/高橋 美咲/0", newStaff.getStringExtra("mberInfo"));
        assertEquals(STORE, newStaff.getStringExtra("storeId"));
        assertEquals("normal", newStaff.getStringExtra("restType"));
        assertEquals("P", newStaff.getStringExtra("restSttus"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void approvingWithNoSlotLeftOpensThePlanScreen() {
        // With i_totAlba at 3, approving opens the plan screen instead of new staff settings.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("i_totAlba", 3));
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        listTexts(dashboard, R.id.detail_store);
        inRow(list(dashboard), "高橋 美咲", R.id.newList_ib_agree).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(waitForStart()));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void rejectingARequestRemovesIt() {
        ActivityController<ActivityDetailstore_v2> controller = storeDashboard();
        ActivityDetailstore_v2 dashboard = controller.get();
        dashboard.findViewById(R.id.v2_store_info_tab2).performClick();
        listTexts(dashboard, R.id.detail_store);
        inRow(list(dashboard), "高橋 美咲", R.id.newList_ib_reject).performClick();
        confirm();
        assertEquals(ActivityEmpty.class.getName(), className(waitForStart()));
        assertEquals("N", serverRow("workers", "s_workerId", "W0003").optString("s_workerSttus"));

        controller.pause().resume();
        // After the resume, the test waits for editRefuse to read "false". The rebuilt list must
        // then keep 佐藤 花子 and drop the rejected 高橋 美咲.
        waitUntil(() -> "false".equals(prefs().getString("editRefuse", "")));
        String staff = listTexts(dashboard, R.id.detail_store);
        assertTrue(staff, staff.contains("佐藤 花子"));
        assertFalse(staff, staff.contains("高橋 美咲"));
        assertEquals("[]", StubServer.cleartext());
    }
}
