/*
 * Exercises the owner's store screens under Robolectric against the stub server: the store
 * management list, the five-step add-store wizard, the v2 store settings, and the older list,
 * settings and one-step add screens. Each test seeds the stub data and reaches a screen either
 * from the home or by building its intent directly. It then drives the views and reads back the
 * server's stores rows through store(), or the home's list through homeStoreNames. Navigation is
 * followed with waitForStart and start, and results of screens opened for a result are handed back
 * by hand with receiveResult.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.norvofen.arpayoerjp.addStore.RenewalStore1Activity;
import com.norvofen.arpayoerjp.addStore.RenewalStore2Activity;
import com.norvofen.arpayoerjp.addStore.RenewalStore3Activity;
import com.norvofen.arpayoerjp.addStore.RenewalStore4Activity;
import com.norvofen.arpayoerjp.addStore.RenewalStore5Activity;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.arpayoerjp.v2.rest.RestTypeActivity_v2;
import com.norvofen.arpayoerjp.v2.store.ActivityAddstore_v2;
import com.norvofen.arpayoerjp.v2.store.ActivityStoreinfosetting_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store management, the add-store wizard, store settings and the old store screens. */
@Config(qualifiers = "h2000dp")
public class StoresTest extends AppTest {
    /**
     * Checking the intent's target first makes a wrong navigation fail with both class names,
     * instead of building whatever class the caller asked for.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), className(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
     * view has no such id.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Tests change this first owners entry inside seed callbacks; getJSONArray throws
     * JSONException if the key is absent.
     */
    static JSONObject owner(JSONObject data) throws JSONException {
        return data.getJSONArray("owners").getJSONObject(0);
    }

    /**
     * Returns null once the row is gone, which the delete tests rely on.
     */
    static JSONObject store(String storeId) {
        return serverRow("stores", "s_storeId", storeId);
    }

    static List<String> homeStoreNames(ActivityMain_v2 home) {
        ListView list = home.findViewById(R.id.store_list);
        List<String> names = new ArrayList<>();
        // The adapter count includes the ListView's header views, so they are subtracted to count
        // only store rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            names.add(text(row(home, R.id.store_list, i), R.id.store_info_tv_storeName));
        }
        return names;
    }

    /** Store management as the home's "add / manage stores" opens it. */
    static ActivityAddstore storeList() {
        home().findViewById(R.id.main_add_store).performClick();
        return start(ActivityAddstore.class, waitForStart());
    }

    static void seedPaidOwner() {
        // An ISO limit date one month ahead is what the paid-owner tests seed; the unpaid tests
        // leave the owner as seeded.
        seed(data -> owner(data).put("s_limitDate", LocalDate.now().plusMonths(1).toString()));
    }

    // Store management

    @Test
    public void storeListShowsStoresEditOpensSettingsAndAddOpensWizardWhileSlotsLeft() {
        // Three slots for the two seeded stores leave one free, so the add button shows and the
        // buy-slots button stays hidden.
        seed(data -> owner(data).put("i_totStore", 3));
        ActivityAddstore list = storeList();
        View second = row(list, R.id.store_info, 1);
        assertEquals("居酒屋新宿店", text(second, R.id.mg_list_store_name));
        assertEquals("0398765432", text(second, R.id.mg_list_phonenum));
        // Rows follow the seeded order, with the first store at position 0.
        assertEquals("カフェ渋谷店", text(row(list, R.id.store_info, 0), R.id.mg_list_store_name));
        assertEquals("[]", StubServer.cleartext());

        second.findViewById(R.id.btn_edit).performClick();
        ActivityStoreinfosetting_v2 settings = start(ActivityStoreinfosetting_v2.class, waitForStart());
        assertEquals("居酒屋新宿店", text(settings, R.id.v2_input_store_name));
        assertEquals("東京都新宿区歌舞伎町4-5-6", text(settings, R.id.v2_input_store_address));

        assertFalse(list.findViewById(R.id.ib_addStore_inapp).isShown());
        list.findViewById(R.id.storeadd_btn).performClick();
        Intent wizard = waitForStart();
        assertEquals(RenewalStore1Activity.class.getName(), className(wizard));
        // Opened from the list, the wizard gets "older" in the newer extra, while the empty-home
        // start gives "newer".
        assertEquals("older", wizard.getStringExtra("newer"));
    }

    @Test
    public void storeListRowReusedForAnotherStoreShowsThatStore() {
        ActivityAddstore list = storeList();
        ListView stores = list.findViewById(R.id.store_info);
        // Passing row 0's view as convertView makes the adapter reuse it for position 1, so every
        // field must be rebound and none may be left over from the first store.
        View reused = stores.getAdapter().getView(1, row(list, R.id.store_info, 0), stores);
        assertEquals("居酒屋新宿店", text(reused, R.id.mg_list_store_name));
        assertEquals("0398765432", text(reused, R.id.mg_list_phonenum));
    }

    @Test
    public void storeListHandsOnTheDefaultForASettingAStoreLacks() {
        seed(data -> {
            // Store 0 has the setting on and store 1 lacks the key, so a value carried over from
            // store 0 would show up as P.
            data.getJSONArray("stores").getJSONObject(0).put("s_breakTime1Sttus", "P");
            data.getJSONArray("stores").getJSONObject(1).remove("s_breakTime1Sttus");
        });
        row(storeList(), R.id.store_info, 1).findViewById(R.id.btn_edit).performClick();
        // The tag at index 15 of the tags extra must fall back to S for the store that lacks the
        // key.
        assertEquals("S", waitForStart().getStringArrayExtra("tags")[15]);
    }

    @Test
    public void storeListOpensEmptyWhenTheServerFails() {
        // A stores entry that is a plain string and not an object makes the server's store list
        // fail.
        seed(data -> data.put("stores", new JSONArray().put("broken")));
        ActivityAddstore list = start(ActivityAddstore.class, intent(ActivityAddstore.class).putExtra("addPossible", 1));
        // The list still opens, with zero rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.store_info)).getCount());
    }

    @Test
    public void withNoStoreSlotLeftBuySlotsOpensThePlanScreen() {
        ActivityAddstore list = storeList();
        // With the seeded slot count left alone the add button is hidden, and only the buy button
        // remains.
        assertFalse(list.findViewById(R.id.storeadd_btn).isShown());
        list.findViewById(R.id.ib_addStore_inapp).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(waitForStart()));
    }

    @Test
    public void paidOwnerTappingBuySlotsIsToldThePlanIsInUse() {
        seedPaidOwner();
        ActivityAddstore list = storeList();
        list.findViewById(R.id.ib_addStore_inapp).performClick();
        // A paid owner gets the itemtrue toast, and no screen is started.
        assertEquals(list.getString(R.string.itemtrue), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // Add-store wizard

    @Test
    public void wizardFromStoreListRegistersStoreAndHomeListsIt() throws Exception {
        seed(data -> owner(data).put("i_totStore", 3));
        ActivityAddstore list = storeList();
        list.findViewById(R.id.storeadd_btn).performClick();
        // The wizard runs name, phone, registration number (step 4), address (step 3), then the
        // last step (5); start fails if any step opens another screen.
        RenewalStore1Activity name = start(RenewalStore1Activity.class, waitForStart());
        type(name, R.id.et_renewal_store, "ベーカリー池袋店");
        name.findViewById(R.id.save_next1).performClick();
        RenewalStore2Activity phone = start(RenewalStore2Activity.class, waitForStart());
        type(phone, R.id.et_renewal_phone, "0355556666");
        // The keyboard's done action moves on in the same way as the next button.
        phone.onEditorAction(phone.findViewById(R.id.et_renewal_phone), EditorInfo.IME_ACTION_DONE, null);
        RenewalStore4Activity reg = start(RenewalStore4Activity.class, waitForStart());
        // Skipping the registration number leaves s_crn as an empty string on the new store.
        reg.findViewById(R.id.save_skip4).performClick();
        RenewalStore3Activity address = start(RenewalStore3Activity.class, waitForStart());
        type(address, R.id.et_renewal_address, "東京都豊島区西池袋1-1-1");
        address.findViewById(R.id.save_next3).performClick();
        RenewalStore5Activity last = start(RenewalStore5Activity.class, waitForStart());
        // addstore_half gives a unit of 30, while the untouched default in the empty-home test
        // gives 60.
        last.findViewById(R.id.addstore_half).performClick();
        last.findViewById(R.id.save_store5).performClick();

        Intent back = waitForStart();
        assertEquals("[]", StubServer.cleartext());
        // The return intent must include CLEAR_TOP; other flags may also be set, hence the mask.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The new store takes id S0003, after the two seeded ones.
        JSONObject added = store("S0003");
        assertEquals("ベーカリー池袋店", added.getString("s_storeNm"));
        assertEquals("0355556666", added.getString("s_telNo"));
        assertEquals("", added.getString("s_crn"));
        assertEquals("東京都豊島区西池袋1-1-1", added.getString("s_adres"));
        assertEquals(30, added.getInt("i_unit"));
        assertEquals("ER0001", added.getString("s_esntlId"));
        // homeController builds the home from the returned intent, and its list must now include
        // the new store.
        assertTrue(homeStoreNames(homeController(back).get()).contains("ベーカリー池袋店"));
    }

    @Test
    public void firstStoreWizardFromEmptyHomeRegistersStoreAndOpensHomeAnew() throws Exception {
        // With no stores and no workers, the home starts the wizard itself, marked newer.
        seed(data -> data.put("stores", new JSONArray()).put("workers", new JSONArray()));
        home();
        Intent first = waitForStart();
        assertEquals("newer", first.getStringExtra("newer"));
        RenewalStore1Activity name = start(RenewalStore1Activity.class, first);
        type(name, R.id.et_renewal_store, "カフェ上野店");
        name.onEditorAction(name.findViewById(R.id.et_renewal_store), EditorInfo.IME_ACTION_DONE, null);
        RenewalStore2Activity phone = start(RenewalStore2Activity.class, waitForStart());
        type(phone, R.id.et_renewal_phone, "0344445555");
        phone.findViewById(R.id.save_next2).performClick();
        RenewalStore4Activity reg = start(RenewalStore4Activity.class, waitForStart());
        type(reg, R.id.et_renewal_reg, "5555666677778");
        reg.onEditorAction(reg.findViewById(R.id.et_renewal_reg), EditorInfo.IME_ACTION_DONE, null);
        RenewalStore3Activity address = start(RenewalStore3Activity.class, waitForStart());
        // Skipping the address leaves s_adres empty.
        address.findViewById(R.id.save_skip3).performClick();
        RenewalStore5Activity last = start(RenewalStore5Activity.class, waitForStart());
        last.findViewById(R.id.save_store5).performClick();

        Intent home = waitForStart();
        // Here the flags must be exactly NEW_TASK and CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // The first store of an empty list takes id S0001.
        JSONObject added = store("S0001");
        assertEquals("カフェ上野店", added.getString("s_storeNm"));
        assertEquals("5555666677778", added.getString("s_crn"));
        assertEquals("", added.getString("s_adres"));
        assertEquals(60, added.getInt("i_unit"));
        assertEquals(List.of("カフェ上野店"), homeStoreNames(homeController(home).get()));
    }

    @Test
    public void wizardWithoutStoreNameAsksForIt() {
        seed(data -> owner(data).put("i_totStore", 3));
        ActivityAddstore list = storeList();
        list.findViewById(R.id.storeadd_btn).performClick();
        RenewalStore1Activity name = start(RenewalStore1Activity.class, waitForStart());
        // Next with an empty name shows the toast and starts nothing.
        name.findViewById(R.id.save_next1).performClick();
        assertEquals("店舗の名称を入力してください。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(name).getNextStartedActivity());
    }

    // Store settings

    /** A store's settings as the home's setting icon on its row opens them (the home has set the pref "item"). */
    static ActivityStoreinfosetting_v2 settingsFromHome(int position) {
        // Uses touch rather than performClick on the row's setting icon, and requires that the
        // settings screen is what starts.
        touch(row(home(), R.id.store_list, position).findViewById(R.id.v2_store_info_ib_setting));
        return start(ActivityStoreinfosetting_v2.class, waitForStart());
    }

    @Test
    public void settingsSaveNamePhoneAddressNumberAndUnitToServerAndHome() throws Exception {
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        type(settings, R.id.v2_input_store_name, "居酒屋新宿東口店");
        type(settings, R.id.v2_input_store_phone, "0311112222");
        type(settings, R.id.v2_input_store_address, "東京都新宿区新宿3-1-1");
        type(settings, R.id.v2_input_store_registration, "1111222233334");
        // The ten button sets the unit to 10.
        settings.findViewById(R.id.v2_store_setting_ten).performClick();
        settings.findViewById(R.id.v2_storeinfosetting_save).performClick();
        waitUntil(settings::isFinishing);
        assertEquals("店舗の修正が完了しました。", ShadowToast.getTextOfLatestToast());
        JSONObject store = store("S0002");
        assertEquals("居酒屋新宿東口店", store.getString("s_storeNm"));
        assertEquals("0311112222", store.getString("s_telNo"));
        assertEquals("東京都新宿区新宿3-1-1", store.getString("s_adres"));
        assertEquals("1111222233334", store.getString("s_crn"));
        assertEquals(10, store.getInt("i_unit"));
        // The save must keep s_restType at contract while it changes the typed fields.
        assertEquals("contract", store.getString("s_restType"));
        // A fresh home shows the renamed second store after the first.
        assertEquals(List.of("カフェ渋谷店", "居酒屋新宿東口店"), homeStoreNames(home()));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void settingsWithoutStoreNameAreNotSaved() throws Exception {
        ActivityStoreinfosetting_v2 settings = settingsFromHome(0);
        type(settings, R.id.v2_input_store_name, "");
        settings.findViewById(R.id.v2_storeinfosetting_save).performClick();
        // The empty-name toast shows, the screen stays open and the server keeps the old name.
        assertTrue(ShadowToast.showedToast("店舗の名称を入力してください。"));
        assertFalse(settings.isFinishing());
        assertEquals("カフェ渋谷店", store("S0001").getString("s_storeNm"));
    }

    @Test
    public void deletingStoreIsRefusedWhileStaffRemain() throws Exception {
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        settings.findViewById(R.id.v2_storeinfosetting_del).performClick();
        // Deletion is refused with this toast while store S0002 has staff, and its row remains.
        waitUntil(() -> ShadowToast.showedToast("アルバイトが残っており、削除できません。退職処理を進めて下さい。"));
        assertFalse(settings.isFinishing());
        assertTrue(store("S0002") != null);
    }

    @Test
    public void deletingStoreWithoutStaffAfterConfirmRemovesItFromHome() throws Exception {
        // Marking the sixth seeded worker T lets the deletion of S0002 go through after confirm.
        seed(data -> data.getJSONArray("workers").getJSONObject(5).put("s_workerSttus", "T"));
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        settings.findViewById(R.id.v2_storeinfosetting_del).performClick();
        confirm();
        waitUntil(settings::isFinishing);
        assertNull(store("S0002"));
        assertEquals(List.of("カフェ渋谷店"), homeStoreNames(home()));
    }

    @Test
    public void autoArrangeOfClockTimesIsSetWhenNobodyIsAtWork() throws Exception {
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        // Turning on auto arrange asks for confirmation; once confirmed and saved, the store has
        // s_reTimeSttus P and a unit of 30.
        settings.findViewById(R.id.v2_store_setting_auto).performClick();
        confirm();
        settings.findViewById(R.id.v2_storeinfosetting_save).performClick();
        waitUntil(settings::isFinishing);
        assertEquals("P", store("S0002").getString("s_reTimeSttus"));
        assertEquals(30, store("S0002").getInt("i_unit"));
    }

    @Test
    public void autoArrangeIsRefusedWhileSomeoneIsAtWork() {
        ActivityStoreinfosetting_v2 settings = settingsFromHome(0);
        settings.findViewById(R.id.v2_store_setting_auto).performClick();
        // For store S0001 the toast shows, and no confirmation dialog was made.
        waitUntil(() -> ShadowToast.showedToast("従業員が全て退勤した後に設定が可能です。"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void autoArrangeSwitchLeavesNoLoadingDialogWhenTheServerIsDown() throws Exception {
        // Runs once with auto arrange seeded off (S) and once on (P), so the tap is tried from
        // both states.
        for (String status : new String[] {"S", "P"}) {
            // The server is restarted each round because the previous round stopped it; the
            // settings must load while it is up.
            StubServer.start();
            seed(data -> data.getJSONArray("stores").getJSONObject(1).put("s_reTimeSttus", status));
            ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
            // With the server stopped before the tap, the switch's request fails, and the latest
            // dialog must still end up dismissed.
            StubServer.stop();
            settings.findViewById(R.id.v2_store_setting_auto).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void unpaidOwnersPremiumSwitchOpensThePlanScreen() throws Exception {
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        // The home stored item as false for this unpaid owner.
        assertEquals("false", prefs().getString("item", ""));
        // Each premium switch opens the billing screen instead of toggling.
        settings.findViewById(R.id.btn_switch_over_ib).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(waitForStart()));
        settings.findViewById(R.id.btn_switch_breakTime_01).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(waitForStart()));
    }

    @Test
    public void paidOwnersPremiumSwitchesAreSavedToServer() throws Exception {
        seedPaidOwner();
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        settings.findViewById(R.id.btn_switch_rest_ib).performClick();
        // The rest switch opens RestTypeActivity_v2 for a result, and that screen is built from
        // the recorded intent.
        RestTypeActivity_v2 restType = start(RestTypeActivity_v2.class, shadowOf(settings).getNextStartedActivityForResult().intent);
        restType.findViewById(R.id.v2_rest_type_ib_tab_1).performClick();
        restType.findViewById(R.id.v2_rest_type_save_btn).performClick();
        // Saving the rest type asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_confirm).performClick();
        // Robolectric does not pass results between separately built activities, so the rest
        // screen's result is handed to the settings here.
        shadowOf(settings).receiveResult(restType.getIntent(), shadowOf(restType).getResultCode(), shadowOf(restType).getResultIntent());
        // Taps six switches once each; the expected table below gives the state each one must
        // leave.
        for (int id : new int[] {R.id.btn_switch_over_ib, R.id.btn_switch_breakTime_ib, R.id.btn_switch_excess_ib,
                R.id.btn_switch_showSalary_ib, R.id.btn_switch_worklist_ib, R.id.btn_switch_retriee_ib}) {
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.btn_switch_breakTime_01).performClick();
        Dialog breakTime = ShadowDialog.getLatestDialog();
        // Break 1 is set from 12:00 to 13:30, which the server stores as 1200 and 1330.
        pickTime(breakTime.findViewById(R.id.dialog_breaktiem_time1), 12, 0);
        pickTime(breakTime.findViewById(R.id.dialog_breaktiem_time2), 13, 30);
        breakTime.findViewById(R.id.dialog_breaktiem_save).performClick();
        settings.findViewById(R.id.breaktime_week_setting).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        // Tapping Sunday leaves s_breakSun at 0, while Saturday stays at 1.
        days.findViewById(R.id.btn_check_sun).performClick();
        days.findViewById(R.id.dialog_breaktiem_save).performClick();
        settings.findViewById(R.id.v2_storeinfosetting_save).performClick();
        waitUntil(settings::isFinishing);

        JSONObject store = store("S0002");
        String[][] expected = {{"s_restSttus", "P"}, {"s_restType", "normal"}, {"s_overSttus", "S"}, {"s_breakTimeSttus", "P"},
                {"s_excessSttus", "P"}, {"s_showSalarySttus", "P"}, {"s_showWorkRecordSttus", "P"}, {"s_breakTime1Sttus", "P"},
                {"s_breakTime1Start", "1200"}, {"s_breakTime1End", "1330"}, {"s_breakSat", "1"}, {"s_breakSun", "0"}};
        // The key is the assertion message, so a failure names the field.
        for (String[] setting : expected) assertEquals(setting[0], setting[1], store.getString(setting[0]));
        // The pref key joins retriee, the store id and the owner id: retrieeS0002ER0001.
        assertEquals("P", prefs().getString("retrieeS0002ER0001", ""));
    }

    @Test
    public void turningOffTheFirstBreakKeepsTheSecondOnItsDays() throws Exception {
        seed(data -> {
            // A paid owner whose second store has both breaks on, with break 2 from 1800 to 1830
            // on Monday.
            owner(data).put("s_limitDate", LocalDate.now().plusMonths(1).toString());
            JSONObject store = data.getJSONArray("stores").getJSONObject(1);
            store.put("s_breakTimeSttus", "P").put("s_breakTime1Sttus", "P").put("s_breakTime2Sttus", "P");
            store.put("s_breakTime2Start", "1800").put("s_breakTime2End", "1830").put("s_breakMon", "1");
        });
        ActivityStoreinfosetting_v2 settings = settingsFromHome(1);
        // Tapping break 1 turns only that break off; break 2 and Monday must be saved unchanged.
        settings.findViewById(R.id.btn_switch_breakTime_01).performClick();
        settings.findViewById(R.id.v2_storeinfosetting_save).performClick();
        waitUntil(settings::isFinishing);
        JSONObject store = store("S0002");
        assertEquals("S", store.getString("s_breakTime1Sttus"));
        assertEquals("P", store.getString("s_breakTime2Sttus"));
        assertEquals("1", store.getString("s_breakMon"));
    }

    // Old store screens, started directly

    /** A store as m.manage.do lists it, the JSON that the old screens hand on under "list". */
    static String managedStore(int position) throws Exception {
        // Reads the store list the manage endpoint returns for owner ER0001, and returns the entry
        // at position as JSON text.
        URL manage = new URL("https://store-api.example/m/er/store/m.manage.do?esntlId=ER0001");
        JSONObject answer = new JSONObject(new String(manage.openStream().readAllBytes(), StandardCharsets.UTF_8));
        return answer.getJSONObject("storeInfoList").getJSONArray("list").getString(position);
    }

    static Intent intent(Class<? extends Activity> type) {
        // Also sets the owner id pref, as StoreTest's @Before does for its subclasses, because
        // this class extends AppTest directly.
        prefs().putString("esntlId", "ER0001");
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Fills ActivityAddAdmin as its caller opened it for a result and hands the result back. */
    static void subAdmin(Activity caller, int row, String id, String password, String memo) {
        // Takes the admin screen that the caller opened for a result.
        ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
        ActivityAddAdmin admin = start(ActivityAddAdmin.class, opened.intent);
        // Row 1 fills the first set of fields, and any other row fills the second set.
        type(admin, row == 1 ? R.id.addAdmin_editTxt_id_1 : R.id.addAdmin_editTxt_id_2, id);
        type(admin, row == 1 ? R.id.addAdmin_editTxt_pw_1 : R.id.addAdmin_editTxt_pw_2, password);
        type(admin, row == 1 ? R.id.addAdmin_editTxt_memo_1 : R.id.addAdmin_editTxt_memo_2, memo);
        admin.findViewById(R.id.add_admin_save).performClick();
        // Saving must finish the admin screen before its result is handed back to the caller.
        assertTrue(admin.isFinishing());
        shadowOf(caller).receiveResult(opened.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
    }

    @Test
    public void oldStoreListEditOpensSettingsThatSaveTheStoreUnchanged() throws Exception {
        // addPossible is 0, and the buy-slots button at the end must still open billing.
        ActivityAddstore_v2 list = start(ActivityAddstore_v2.class, intent(ActivityAddstore_v2.class).putExtra("addPossible", 0));
        View second = row(list, R.id.store_info, 1);
        assertEquals("居酒屋新宿店", text(second, R.id.mg_list_store_name));
        second.findViewById(R.id.btn_edit).performClick();
        ActivityStoreinfosetting_v2 settings = start(ActivityStoreinfosetting_v2.class, waitForStart());
        assertEquals("9876543210987", text(settings, R.id.v2_input_store_registration));
        // Saving with no edits must leave the server row's JSON text exactly as it was.
        String before = store("S0002").toString();
        settings.findViewById(R.id.v2_storeinfosetting_save).performClick();
        waitUntil(settings::isFinishing);
        assertEquals(before, store("S0002").toString());
        list.findViewById(R.id.ib_addStore_inapp).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(waitForStart()));
    }

    @Test
    public void oldStoreListOpensWhenItsStoresFailToLoad() {
        seed(data -> data.getJSONArray("stores").put("-")); // a row the server cannot read: it answers 500
        ActivityAddstore_v2 list = start(ActivityAddstore_v2.class, intent(ActivityAddstore_v2.class).putExtra("addPossible", 0));
        // Even when its stores fail to load, the old list shows the buy-slots button.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ib_addStore_inapp).getVisibility());
    }

    @Test
    public void oldStoreSettingsSaveStoreAndSubAdmins() throws Exception {
        // Sub-admin 1 is seeded on the second store, so the old settings show it and must keep it
        // on save.
        seed(data -> data.getJSONArray("stores").getJSONObject(1).put("s_loginId1", "sub1").put("s_loginPw1", "pass1").put("s_memo1", "店長"));
        ActivityStoreinfosetting old = start(ActivityStoreinfosetting.class, intent(ActivityStoreinfosetting.class).putExtra("list", managedStore(1)));
        String shown = texts(old.findViewById(android.R.id.content));
        // The loaded screen must show the name and sub1 (店長), and have no 定刻自動整列 setting.
        assertTrue(shown, shown.contains("居酒屋新宿店|") && shown.contains("sub1 (店長)|") && !shown.contains("定刻自動整列"));
        old.findViewById(R.id.idSetting_btn2).performClick();
        // Fills the second sub-admin with a password holding & and a memo holding a space.
        subAdmin(old, 2, "sub2", "pass&2", "副店長 夜");
        // The button then shows sub2(副店長 夜), without the space that the loaded sub1 (店長) has.
        assertEquals("sub2(副店長 夜)", text(old, R.id.input_store_admin2));
        type(old, R.id.input_store_name, "居酒屋新宿西口店");
        old.findViewById(R.id.store_setting_ten).performClick();
        old.findViewById(R.id.storeinfosetting_save).performClick();
        waitUntil(old::isFinishing);
        JSONObject store = store("S0002");
        assertEquals("居酒屋新宿西口店", store.getString("s_storeNm"));
        assertEquals(10, store.getInt("i_unit"));
        // Sub-admin 1 survives the save, and sub-admin 2's & and space reach the server as typed.
        assertEquals("sub1", store.getString("s_loginId1"));
        assertEquals("店長", store.getString("s_memo1"));
        assertEquals("sub2", store.getString("s_loginId2"));
        assertEquals("pass&2", store.getString("s_loginPw2"));
        assertEquals("副店長 夜", store.getString("s_memo2"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void oldStoreSettingsWithoutPhoneAreNotSaved() throws Exception {
        ActivityStoreinfosetting old = start(ActivityStoreinfosetting.class, intent(ActivityStoreinfosetting.class).putExtra("list", managedStore(1)));
        type(old, R.id.input_store_phone, "");
        old.findViewById(R.id.storeinfosetting_save).performClick();
        // An empty phone gives this toast and keeps the screen open.
        assertEquals("연락처를 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(old.isFinishing());
    }

    @Test
    public void oldStoreSettingsDeleteStoreWithoutStaffAfterConfirm() throws Exception {
        seed(data -> data.getJSONArray("workers").getJSONObject(5).put("s_workerSttus", "T"));
        ActivityStoreinfosetting old = start(ActivityStoreinfosetting.class, intent(ActivityStoreinfosetting.class).putExtra("list", managedStore(1)));
        // Delete with confirm removes S0002 once the sixth seeded worker is marked T.
        old.findViewById(R.id.storeinfosetting_del).performClick();
        confirm();
        waitUntil(old::isFinishing);
        assertNull(store("S0002"));
        assertEquals("[]", StubServer.cleartext());
    }

    /** The one-step add screen with name, phone and registration number typed. */
    static ActivityAddstoreSetting oneStepAdd() {
        // Callers then type the address or leave it empty.
        ActivityAddstoreSetting add = start(ActivityAddstoreSetting.class, intent(ActivityAddstoreSetting.class).putExtra("newer", "newer"));
        type(add, R.id.input_store_name, "ラーメン中野店");
        type(add, R.id.input_store_number, "0366667777");
        type(add, R.id.input_store_reg_num, "2222333344445");
        return add;
    }

    @Test
    public void oneStepAddStoreRegistersStoreWithSubAdmin() throws Exception {
        // Three slots let the server accept the new store, which takes id S0003.
        seed(data -> owner(data).put("i_totStore", 3));
        ActivityAddstoreSetting add = oneStepAdd();
        type(add, R.id.input_store_address, "東京都中野区中野5-5-5");
        add.findViewById(R.id.addstore_ten).performClick();
        // Before any sub-admin the button reads 管理者を追加, and after one it reads 1명 등록완료.
        assertEquals("管理者を追加", text(add, R.id.addstore_add_admin));
        add.findViewById(R.id.addstore_add_admin).performClick();
        subAdmin(add, 1, "sub1", "pass&1", "店長");
        assertEquals("1명 등록완료", text(add, R.id.addstore_add_admin));
        // A second admin screen is opened and left with back, and its result is handed over too;
        // the store must end with an empty s_loginId2.
        add.findViewById(R.id.addstore_add_admin).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(add).getNextStartedActivityForResult();
        ActivityAddAdmin leftWithBack = start(ActivityAddAdmin.class, opened.intent);
        leftWithBack.onBackPressed();
        shadowOf(add).receiveResult(opened.intent, shadowOf(leftWithBack).getResultCode(), shadowOf(leftWithBack).getResultIntent());
        add.findViewById(R.id.addstore_save).performClick();
        waitUntil(add::isFinishing);
        JSONObject store = store("S0003");
        assertEquals("ラーメン中野店", store.getString("s_storeNm"));
        assertEquals("2222333344445", store.getString("s_crn"));
        // The ten button gives unit 10.
        assertEquals(10, store.getInt("i_unit"));
        assertEquals("sub1", store.getString("s_loginId1"));
        assertEquals("pass&1", store.getString("s_loginPw1"));
        assertEquals("店長", store.getString("s_memo1"));
        assertEquals("", store.getString("s_loginId2"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void oneStepAddStoreRefusedByTheServerIsNotReportedAsRegistered() throws Exception {
        // Without the three slots seeded, the server refuses the store: the failure toast shows,
        // the success toast never does, and the screen stays open.
        ActivityAddstoreSetting add = oneStepAdd();
        type(add, R.id.input_store_address, "東京都中野区中野5-5-5");
        add.findViewById(R.id.addstore_save).performClick();
        waitUntil(() -> ShadowToast.showedToast("매장 등록을 실패하였습니다."));
        assertFalse(ShadowToast.showedToast("매장 등록이 완료되었습니다."));
        assertFalse(add.isFinishing());
    }

    @Test
    public void oneStepAddStoreWithoutAddressAsksForIt() throws Exception {
        ActivityAddstoreSetting add = oneStepAdd();
        add.findViewById(R.id.addstore_save).performClick();
        // With no address, the save shows this toast and keeps the screen open.
        assertEquals("주소입력을 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
