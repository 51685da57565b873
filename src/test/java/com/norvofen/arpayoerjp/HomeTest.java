/*
 * Drives the owner's home screens under Robolectric against seeded stub data. Each test may first
 * edit the seed with seed(), then builds the new home through home() or the old ActivityMain
 * through oldHome(). It then reads header texts and list rows, or clicks views and checks the
 * Intent of the screen that was started. The class qualifier gives a 2000dp-tall screen, so the
 * store list and the side menu can lay out all their rows. Toasts are read through ShadowToast,
 * and a screen that should not open is checked through the activity's shadow.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.norvofen.arpayoerjp.addStore.RenewalStore1Activity;
import com.norvofen.arpayoerjp.coupon.ActivityCoupon;
import com.norvofen.arpayoerjp.item.ActivityBuyItem;
import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.arpayoerjp.v2.howto.HowToActivity;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.arpayoerjp.v2.notice.ActivityMasterNotice;
import com.norvofen.arpayoerjp.v2.store.ActivityDetailstore_v2;
import com.norvofen.arpayoerjp.v2.store.ActivityStoreinfosetting_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.PrefStore;

import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home (ActivityMain_v2) after log-in, and the old home (ActivityMain) started directly. */
@Config(qualifiers = "h2000dp")
public class HomeTest extends AppTest {
    @Test
    public void homeShowsMonthTotalSlotsLeftStoresAndUnreadBadge() {
        ActivityMain_v2 home = home();
        // sample month: wages 5,500 + 4,600 + 5,400 (cafe) + 8,450 (izakaya), night premium 866
        assertEquals("24,816円", text(home, R.id.main_header_totalMoney));
        assertEquals("2", text(home, R.id.main_header_useStore));
        // Three employees in use are the cafe's two plus the izakaya's one, matching the employee
        // counts in the rows below.
        assertEquals("3", text(home, R.id.main_header_useTotalEmployee));
        assertEquals("2", text(home, R.id.main_header_addTotalEmployee));
        assertEquals("0", text(home, R.id.list_footer_tv_addOrManager));
        // The cafe's 15,500 is 5,500 + 4,600 + 5,400, and the izakaya's 9,316 is 8,450 plus the
        // 866 night premium. The two sum to the header's 24,816.
        assertTrue(texts(row(home, R.id.store_list, 0)).startsWith("カフェ渋谷店|人件費：|15,500円|従業員：|2|前払い：|5,000円|"));
        assertTrue(texts(row(home, R.id.store_list, 1)).startsWith("居酒屋新宿店|人件費：|9,316円|従業員：|1|"));
        // The badge must show one unread notice and also be visible, not just hold the text.
        assertEquals("1", text(home, R.id.btn_owner_badge));
        assertTrue(home.findViewById(R.id.btn_owner_badge).isShown());
    }

    @Test
    public void storeOpensItsDashboardAndItsOptionIconItsSettings() {
        ActivityMain_v2 home = home();
        // Clicking the second row makes the dashboard intent carry that store's id S0002 and its
        // position 1 as cnt.
        row(home, R.id.store_list, 1).findViewById(R.id.store_detail).performClick();
        Intent detail = waitForStart();
        assertEquals(ActivityDetailstore_v2.class.getName(), className(detail));
        assertEquals("S0002", detail.getStringExtra("storeId"));
        assertEquals(1, detail.getIntExtra("cnt", -1));

        // The settings icon is driven with touch() rather than performClick(). It passes the row's
        // data as a string array marked main-item, with the store name at index 3.
        touch(row(home, R.id.store_list, 0).findViewById(R.id.v2_store_info_ib_setting));
        Intent settings = waitForStart();
        assertEquals(ActivityStoreinfosetting_v2.class.getName(), className(settings));
        assertEquals("main-item", settings.getStringExtra("where"));
        String[] tags = settings.getStringArrayExtra("tags");
        assertEquals("S0001", tags[0]);
        assertEquals("カフェ渋谷店", tags[3]);
        assertEquals("10", tags[7]);
    }

    @Test
    public void storePastThePlansStoreSlotsAsksForPayment() {
        // Lowering the plan's store slots to 1 leaves the second store outside the plan, so
        // opening it shows the payment toast and starts nothing.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("i_totStore", 1));
        ActivityMain_v2 home = home();
        row(home, R.id.store_list, 1).findViewById(R.id.store_detail).performClick();
        assertEquals("追加支払いが必要です。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void ownerWithoutStoresGetsTheAddStoreWizard() {
        // With an empty store list, building the home alone must start the add-store wizard. The
        // wizard gets the newer extra and FLAG_ACTIVITY_CLEAR_TASK, so the empty home is not kept
        // beneath it in the task.
        seed(data -> data.put("stores", new JSONArray()));
        home();
        Intent wizard = waitForStart();
        assertEquals(RenewalStore1Activity.class.getName(), className(wizard));
        assertEquals("newer", wizard.getStringExtra("newer"));
        assertTrue((wizard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        ActivityMain_v2 home = home();
        // The owner button opens the side menu first. Each entry is then clicked in turn, and
        // waitForStart() takes that click's intent before the next click.
        home.findViewById(R.id.btn_owner).performClick();
        assertTrue(home.findViewById(R.id.main_menu_nav).isShown());
        // The notice, news and customer-service entries all lead to ActivityMasterNotice.
        Object[][] entries = {{R.id.tv_coupon_reg, ActivityCoupon.class}, {R.id.ll_options, ActivityOptions.class},
                {R.id.tv_notice, ActivityMasterNotice.class}, {R.id.v2_ll_arpa_news, ActivityMasterNotice.class},
                {R.id.v2_ll_costomer_service, ActivityMasterNotice.class}, {R.id.btnHowTo, HowToActivity.class},
                {R.id.ll_main_buyItem, ActivityBuyItem.class}, {R.id.serviceapply_btn, InAppBillingActivity_v2.class},
                {R.id.store_add_manager, ActivityAddstore.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            Intent started = waitForStart();
            assertEquals(((Class<?>) entry[1]).getName(), className(started));
        }
    }

    @Test
    public void firstBackWarnsAndSecondBackExits() {
        ActivityMain_v2 home = home();
        // The first back press only shows the exit hint and leaves the activity running; the
        // second press finishes it.
        home.onBackPressed();
        assertEquals("'종료'하시려면 한번더 뒤로가기를 눌러주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void planPastItsLimitDateCountsAsUnpaid() {
        // A limit date of yesterday makes the home store item=false in PrefStore, while the
        // service-apply button still opens billing.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("s_limitDate", LocalDate.now().minusDays(1).toString()));
        ActivityMain_v2 home = home();
        assertEquals("false", new PrefStore(home).getString("item", ""));
        home.findViewById(R.id.serviceapply_btn).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(waitForStart()));
    }

    /**
     * Builds the old home directly, with an empty totalData object and a saved esntlId. It then
     * waits until the list view has four child views, so row lookups find laid-out rows.
     */
    private static ActivityMain oldHome() {
        prefs().putString("esntlId", "ER0001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("totalData", "{}");
        ActivityMain home = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        waitUntil(() -> ((ListView) home.findViewById(R.id.store_list)).getChildCount() == 4);
        return home;
    }

    @Test
    public void oldHomeListsStoresAndOpensOldStoreScreenAndMenuEntries() {
        ActivityMain home = oldHome();
        // The old home computes the same 24,816 total from the same seed.
        assertEquals("24,816円", text(home, R.id.main_header_totalMoney));
        assertTrue(texts(row(home, R.id.store_list, 1)).startsWith("居酒屋新宿店|"));
        row(home, R.id.store_list, 0).findViewById(R.id.store_detail).performClick();
        Intent detail = waitForStart();
        assertEquals(ActivityDetailstore.class.getName(), className(detail));
        assertEquals("S0001", detail.getStringExtra("storeId"));
        home.findViewById(R.id.btn_owner).performClick();
        // The old menu has no notice or how-to entries, but it adds main_add_store, which opens
        // the same add-store screen as store_add_manager.
        Object[][] entries = {{R.id.tv_coupon_reg, ActivityCoupon.class}, {R.id.ll_options, ActivityOptions.class},
                {R.id.ll_main_buyItem, ActivityBuyItem.class}, {R.id.serviceapply_btn, InAppBillingActivity_v2.class},
                {R.id.store_add_manager, ActivityAddstore.class}, {R.id.main_add_store, ActivityAddstore.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), className(waitForStart()));
        }
        // After every navigation, the stub server's cleartext() record must still be the empty
        // array.
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void oldHomeStorePastThePlansStoreSlotsAsksForPayment() {
        // Same one-slot limit as the new home, checked against the old store list.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("i_totStore", 1));
        ActivityMain home = oldHome();
        row(home, R.id.store_list, 1).findViewById(R.id.store_detail).performClick();
        assertEquals("追加支払いが必要です。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
