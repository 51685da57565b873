/*
 * Covers the plan list InAppBillingActivity_v2 opened from the v2 home, the home's restore of a
 * subscription found in BillingClient.ownedPurchases, and the plan size screen ActivityBuyItem. A
 * purchase is simulated by adding a Purchase to that static list before a buy button is tapped.
 * unpay() empties the list after each test so that no purchase carries into the next one. The
 * restore is checked after a pause and resume of the home by polling the stub server's owner row
 * and a header text. The plan size tests seed the owner's points and compare counts and drawable
 * ids.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norvofen.arpayoerjp.item.ActivityBuyItem;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.PrefStore;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Plan purchase (InAppBillingActivity_v2 and the home's restore of a Play subscription) and plan size (ActivityBuyItem). */
public class PlanTest extends AppTest {
    @After
    public void unpay() {
        BillingClient.ownedPurchases.clear();
    }

    private static InAppBillingActivity_v2 plansFromHome(ActivityMain_v2 home) {
        home.findViewById(R.id.serviceapply_btn).performClick();
        Intent plans = waitForStart();
        return Robolectric.buildActivity(InAppBillingActivity_v2.class, plans).setup().get();
    }

    /** The buy button of a plan (1..6), below the title. */
    private static Button buyButton(InAppBillingActivity_v2 plans, int plan) {
        // Child 0 of the content root's first child is the title, so plan numbers 1 to 6 land on
        // the six buy buttons in order.
        return (Button) ((ViewGroup) ((ViewGroup) plans.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(plan);
    }

    @Test
    public void plansListSixPlansAndAnUnpaidPurchaseSaysSo() {
        InAppBillingActivity_v2 plans = plansFromHome(home());
        assertEquals("プランを選択してください|3店舗・従業員10人 購入|4店舗・従業員20人 購入|5店舗・従業員35人 購入|"
                + "5店舗・従業員50人 購入|10店舗・従業員100人 購入|30店舗・従業員300人 購入|", texts(plans.getWindow().getDecorView()));
        // With nothing owned, the tap only toasts that the purchase isn't complete, and the list
        // stays open.
        buyButton(plans, 2).performClick();
        assertEquals("購入が完了していません。", ShadowToast.getTextOfLatestToast());
        assertFalse(plans.isFinishing());
    }

    @Test
    public void planPaidInPlayIsRestoredByTheHomeWithItsSlotsAndLimitDate() throws Exception {
        ActivityController<ActivityMain_v2> controller = homeController();
        ActivityMain_v2 home = controller.get();
        InAppBillingActivity_v2 plans = plansFromHome(home);
        // The purchase is dated 25 days ago, and the restored limit date is expected 5 days from
        // today, which is 30 days after the purchase.
        long boughtAt = System.currentTimeMillis() - 25L * 24 * 60 * 60 * 1000;
        BillingClient.ownedPurchases.add(new Purchase(new JSONObject().put("orderId", "GPA.3344-5566").put("packageName", "com.norvofen.arpayoerjp")
                .put("productId", "arpayo.auto.item2").put("purchaseTime", boughtAt).put("purchaseToken", "token-of-the-purchase")
                .put("autoRenewing", true).put("purchaseState", 0).toString(), "signature-of-the-purchase"));
        // Button 2 is the 4-store, 20-staff plan. This matches the productId arpayo.auto.item2,
        // the 4 and 20 later read from the owner row, and the developerPayload "2".
        buyButton(plans, 2).performClick();
        assertEquals("購入が完了しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(plans.isFinishing());
        // back on the home
        controller.pause().resume();
        String limitDate = LocalDate.now().plusDays(5).toString();
        // The server's s_limitDate and the header count are polled together because neither is
        // guaranteed to be ready right after the resume.
        waitUntil(() -> limitDate.equals(StubServer.state().optJSONArray("owners").optJSONObject(0).optString("s_limitDate"))
                && "17".equals(text(home, R.id.main_header_addTotalEmployee)));
        JSONObject owner = StubServer.state().getJSONArray("owners").getJSONObject(0);
        assertEquals(4, owner.getInt("i_totStore"));
        assertEquals(20, owner.getInt("i_totAlba"));
        assertEquals("2", text(home, R.id.list_footer_tv_addOrManager));
        assertEquals(R.drawable.v2_main_limit_5_43, shadowOf(((ImageView) home.findViewById(R.id.limitCnt)).getDrawable()).getCreatedFromResId());
        assertEquals("true", new PrefStore(home).getString("item", ""));
        JSONObject item = StubServer.state().getJSONArray("items").getJSONObject(0);
        assertEquals("2", item.getString("developerPayload"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void paidOwnerAskingForPlansIsToldThePlanIsInUse() {
        // An owner whose limit date is 20 days ahead gets a toast, and no activity is started.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("s_limitDate", LocalDate.now().plusDays(20).toString()));
        ActivityMain_v2 home = home();
        home.findViewById(R.id.serviceapply_btn).performClick();
        assertEquals("すでにアイテムをご利用中です。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static ActivityBuyItem buyItem() {
        // Stores esntlId ER0001 before the build, because the screen is started without extras.
        prefs().putString("esntlId", "ER0001");
        return Robolectric.buildActivity(ActivityBuyItem.class).setup().get();
    }

    private static int image(ActivityBuyItem screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void planSizeTiersAndRecommendationFromTypedCounts() {
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("i_paPoint", 120));
        ActivityBuyItem screen = buyItem();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("120", text(screen, R.id.tv_pa_point));
        // The first tap on a tier fills both counts and marks the tier selected; a second tap on
        // the same tier switches it to the buy image.
        screen.findViewById(R.id.bt_buy_2_5).performClick();
        assertEquals("2", ((EditText) screen.findViewById(R.id.et_store_no)).getText().toString());
        assertEquals("5", ((EditText) screen.findViewById(R.id.et_alba_no)).getText().toString());
        assertEquals(R.drawable.pay_img_02_select, image(screen, R.id.bt_buy_2_5));
        screen.findViewById(R.id.bt_buy_2_5).performClick();
        assertEquals(R.drawable.pay_img_02_select_buy, image(screen, R.id.bt_buy_2_5));

        ((EditText) screen.findViewById(R.id.et_store_no)).setText("2");
        ((EditText) screen.findViewById(R.id.et_alba_no)).setText("30");
        // Typed counts of 2 stores and 30 staff exceed the 2/5 tier, so confirming highlights the
        // 5-store, 35-staff tier and unselects 2/5.
        screen.findViewById(R.id.bt_confirm).performClick();
        assertEquals(R.drawable.pay_img_07_select, image(screen, R.id.bt_buy_5_35));
        assertEquals(R.drawable.pay_img_02_unselect, image(screen, R.id.bt_buy_2_5));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void planSizeScreenWhosePointsFailToLoadSaysSo() {
        // A string appended to owners makes the point request fail. The screen toasts the failure
        // but stays open.
        seed(data -> data.getJSONArray("owners").put("broken"));
        ActivityBuyItem screen = buyItem();
        assertEquals("파 수집 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
