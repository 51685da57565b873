/*
 * Exercises the employee screens under Robolectric against seeded server data: the employee detail
 * with its month list and pay totals, pay settings, retirement, weekly rest allowance edits,
 * advances and clock-time changes. Tests seed JSON through seed and open a screen in one of two
 * ways: from a hand-built intent copying what its parent passes, or from the intent the parent
 * actually started. They then read rows back with serverRow. A reload is forced by pausing and
 * resuming a controller. Paid-only paths first run payOwnerAnd, which seeds a future limit date
 * and runs the home screen until it records the paid state in prefs.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.arpayoerjp.v2.rest.CustomDialogGuide_v2;
import com.norvofen.arpayoerjp.v2.rest.CustomDialogOff_v2;
import com.norvofen.arpayoerjp.v2.rest.CustomDialogRestEdit_v2;
import com.norvofen.arpayoerjp.v2.rest.RestActivity_v2;
import com.norvofen.arpayoerjp.v2.rest.RestEditActivity_v2;
import com.norvofen.arpayoerjp.v2.retire.RetireDialog;
import com.norvofen.arpayoerjp.v2.worker.ActivityDetailEmployee_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpsetting_v2;
import com.norvofen.inappbilling.InAppBillingActivity_v2;
import com.norvofen.util.ActivityEmpty;
import com.norvofen.util.LoadingDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Employee detail and month pay, pay settings, retirement, rest allowance, advances, clock-time edits. */
public class EmployeeTest extends AppTest {
    /**
     * Both months are fixed once, when the class loads. PAST is the calendar month before NOW, so
     * in January it is December of the previous year; list lengths and labels are checked against
     * these.
     */
    private static final YearMonth NOW = YearMonth.now(), PAST = NOW.minusMonths(1);

    /** The extras ActivityDetailstore_v2's employee list passes. */
    private static Intent detailIntent(String workerId, String name, int position, String restSttus) {
        // Store S0001 and restType normal are fixed; position and restSttus vary so a retired
        // worker can be opened.
        return new Intent(RuntimeEnvironment.getApplication(), ActivityDetailEmployee_v2.class).putExtra("workerId", workerId)
                .putExtra("mberNm", name).putExtra("storeId", "S0001").putExtra("restType", "normal")
                .putExtra("pposition", position).putExtra("restSttus", restSttus);
    }

    private static ActivityController<ActivityDetailEmployee_v2> openDetail(String workerId, String name) {
        ActivityController<ActivityDetailEmployee_v2> detail =
                Robolectric.buildActivity(ActivityDetailEmployee_v2.class, detailIntent(workerId, name, 2, "P")).setup();
        // The month's records load after setup, so the list is awaited before any row is read.
        waitUntil(() -> list(detail.get()).getCount() > 0);
        return detail;
    }

    private static ListView list(Activity detail) {
        return detail.findViewById(R.id.detail_employee_lv_payList);
    }

    private static ActivityDetailEmployee_v2.WorkRecord record(Activity detail, int day) {
        // The list holds one item per day of the month, so day d sits at index d - 1; for example,
        // the 20th is index 19.
        return (ActivityDetailEmployee_v2.WorkRecord) list(detail).getAdapter().getItem(day - 1);
    }

    private static View row(Activity detail, int index) {
        // A null convertView makes the adapter build a fresh row, so the returned view reflects
        // the current data.
        return list(detail).getAdapter().getView(index, null, list(detail));
    }

    private static int weekOf(LocalDate day) {
        // Sunday-start week-of-year number; the rest edit screen's week labels are checked against
        // it.
        return day.get(WeekFields.SUNDAY_START.weekOfYear());
    }

    private static JSONObject shift(int id, String workerId, LocalDate day, String in, String out) throws Exception {
        // Clock-in and clock-out share the same date, so these shifts never cross midnight.
        return new JSONObject().put("i_commuteId", id).put("s_workerId", workerId).put("s_goOfficeDate", day.toString())
                .put("s_goOfficeTime", in).put("s_leaveOfficeDate", day.toString()).put("s_leaveOfficeTime", out);
    }

    /** 16 h of W0001 (wage 1,150) in the week of this month's 15th: 18,400円 pay and 16 / 40 × 8 h × 1,150 = 3,680円 rest allowance. */
    private static void sixteenHourWeek(JSONObject data) throws Exception {
        // The Sunday on or before the 15th falls between the 9th and the 15th, so it and the
        // Monday after are both in NOW. For example, if the 15th is a Wednesday, the two 8 h
        // shifts fall on the 12th and 13th.
        LocalDate sunday = NOW.atDay(15).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        data.getJSONArray("commutes").put(shift(8, "W0001", sunday, "09:00", "17:00")).put(shift(9, "W0001", sunday.plusDays(1), "09:00", "17:00"));
    }

    private static EditText firstEditText(View view) {
        // Depth-first in child order: returns the view itself if it is an EditText, otherwise the
        // first one found below it, or null when there is none.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A paid owner (a future limit date in the server's data), as the home screen records it. */
    private static void payOwnerAnd(Edit more) {
        seed(data -> {
            // A limit one year from today stays in the future whenever the test runs. more then
            // adds the test's own rows to the same data before it is stored.
            data.getJSONArray("owners").getJSONObject(0).put("s_limitDate", LocalDate.now().plusYears(1).toString());
            more.apply(data);
        });
        prefs().putString("esntlId", "ER0001");
        // The home screen stores the paid state; waiting for item to read true makes later screens
        // see a paid owner.
        Robolectric.buildActivity(ActivityMain_v2.class, new Intent().putExtra("totalData", "")).setup();
        waitUntil(() -> "true".equals(prefs().getString("item", "")));
    }

    @Test
    public void detailShowsThisAndLastMonthComputedFromTheRecords() {
        seed(data -> {
            // A three-hour evening shift last month, plus the sixteen-hour week this month.
            data.getJSONArray("commutes").put(shift(7, "W0001", PAST.atDay(20), "20:00", "23:00"));
            sixteenHourWeek(data);
        });
        ActivityDetailEmployee_v2 detail = openDetail("W0001", "佐藤 花子").get();
        waitUntil(() -> !text(detail, R.id.detail_employee_cost).isEmpty());
        // The total adds cost, overtime and rest allowance: 28,500 + 0 + 3,680 = 32,180円. The
        // 5,000円 advance is shown but not part of that sum.
        assertEquals("28,500円", text(detail, R.id.detail_employee_cost));
        assertEquals("0円", text(detail, R.id.detail_employee_over));
        assertEquals("3,680円", text(detail, R.id.detail_employee_rest));
        assertEquals("5,000円", text(detail, R.id.detail_employee_advance));
        assertEquals("32,180円", text(detail, R.id.detail_employee_tv_totPay));
        assertEquals(" (25h07m)", text(detail, R.id.detail_employee_tv_v2_hour));
        // One row per day of NOW. Row 0 shows day 1's record, 10:00 to 15:07, as 5h 7m.
        assertEquals(NOW.lengthOfMonth(), list(detail).getCount());
        assertTrue(texts(row(detail, 0)).endsWith("|5h 7m|10:00 ~ 15:07|"));
        // Day of the month of NOW's first Sunday. getValue runs from Monday 1 to Sunday 7. If the
        // 1st is a Monday, this gives 1 + (7 - 1) % 7 = 7. If the 1st is a Sunday, 7 % 7 = 0 gives
        // 1.
        int sunday = 1 + (7 - NOW.atDay(1).getDayOfWeek().getValue() % 7) % 7;
        assertEquals(sunday + " 日", record(detail, sunday).title);
        // Sunday's day is drawn red. Index sunday + 5 is day sunday + 6, that week's Saturday,
        // drawn blue. Both days are at most the 13th, so they exist in every month.
        assertEquals(Color.rgb(220, 69, 67), ((TextView) row(detail, sunday - 1).findViewById(R.id.text_one)).getCurrentTextColor());
        assertEquals(Color.rgb(24, 71, 148), ((TextView) row(detail, sunday + 5).findViewById(R.id.text_one)).getCurrentTextColor());

        detail.findViewById(R.id.detail_employee_ll_before).performClick();
        // The count alone can't tell the months apart when both have the same length, so
        // monthIndex 1 confirms the list now holds last month.
        waitUntil(() -> list(detail).getCount() == PAST.lengthOfMonth() && record(detail, 1).monthIndex == 1);
        assertEquals(PAST.format(DateTimeFormatter.ofPattern("yyyy.MM")), text(detail, R.id.detail_employee_tv_month));
        assertEquals("12,100円", text(detail, R.id.detail_employee_cost));
        assertEquals("275円", text(detail, R.id.detail_employee_over));
        assertEquals("0円", text(detail, R.id.detail_employee_rest));
        assertEquals("0円", text(detail, R.id.detail_employee_advance));
        // Last month totals 12,100 + 275 = 12,375円, with no rest allowance or advance, shown in
        // the views ending in 2.
        assertEquals("12,375円", text(detail, R.id.detail_employee_tv_totPay2));
        assertEquals(" (11h00m)", text(detail, R.id.detail_employee_tv_v2_hour2));
        assertEquals("20:00 ~ 23:00", record(detail, 20).goTime + " ~ " + record(detail, 20).leaveTime);
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void lastMonthStaysShownAfterAnotherScreen() {
        ActivityController<ActivityDetailEmployee_v2> detail = openDetail("W0001", "佐藤 花子");
        detail.get().findViewById(R.id.detail_employee_ll_before).performClick();
        waitUntil(() -> list(detail.get()).getCount() == PAST.lengthOfMonth() && record(detail.get(), 1).monthIndex == 1);
        // Pausing and resuming stands in for visiting another screen; the list reloads but must
        // stay on last month.
        detail.pause().resume();
        waitUntil(() -> list(detail.get()).getAdapter().getCount() > 0);
        assertEquals(1, record(detail.get(), 1).monthIndex);
    }

    @Test
    public void detailLoadFailureClosesTheLoadingDialog() {
        // W0009's load fails, and the loading dialog must still be dismissed.
        Robolectric.buildActivity(ActivityDetailEmployee_v2.class, detailIntent("W0009", "山本 大", 2, "P")).setup();
        LoadingDialog loading = latestDialog(LoadingDialog.class);
        waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void wageChangedFromTodayLeavesEarlierPay() {
        ActivityDetailEmployee_v2 detail = openDetail("W0001", "佐藤 花子").get();
        detail.findViewById(R.id.detail_employee_tv_paylay).performClick();
        AlertDialog dialog = latestDialog(AlertDialog.class);
        // The first EditText in the dialog's view tree takes the new hourly wage.
        firstEditText(dialog.getWindow().getDecorView()).setText("1250");
        clickPositive(dialog);
        waitUntil(() -> "変更を完了しました".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1,250円", text(detail, R.id.detail_employee_tv_payForTime));
        JSONObject worker = serverRow("workers", "s_workerId", "W0001");
        assertEquals(1250, worker.optInt("i_chgeBase"));
        // The new rate is stored as i_chgeBase, applying from today's date.
        assertEquals(LocalDate.now().toString(), worker.optString("s_applyDe"));

        detail.findViewById(R.id.detail_employee_ll_before).performClick();
        waitUntil(() -> record(detail, 1).monthIndex == 1);
        // Last month keeps its earlier pay even though the header now shows the new 1,250円 rate.
        assertEquals("8,800円", text(detail, R.id.detail_employee_cost));
        assertEquals("1,250円", text(detail, R.id.detail_employee_tv_payForTime));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void retiredWorkerCannotBeEdited() {
        // W0005 at position 11 is a retired worker. The edit and rest buttons are each refused
        // with a toast, which makes two toasts, and no screen is started.
        ActivityDetailEmployee_v2 detail =
                Robolectric.buildActivity(ActivityDetailEmployee_v2.class, detailIntent("W0005", "伊藤 誠", 11, "P")).setup().get();
        detail.findViewById(R.id.detail_employee_ib_edit).performClick();
        detail.findViewById(R.id.btn_edit_ib_go_rest).performClick();
        assertEquals("退職者の情報は変更できません。", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The extras the employee detail passes to the pay settings. */
    private static ActivityEmpsetting_v2 openSettings(String restType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEmpsetting_v2.class).putExtra("workerId", "W0002")
                .putExtra("mberNm", "鈴木 一郎").putExtra("storeId", "S0001").putExtra("restType", restType).putExtra("restSttus", "P");
        ActivityEmpsetting_v2 settings = Robolectric.buildActivity(ActivityEmpsetting_v2.class, intent).setup().get();
        // The worker's grade arrives with the load, so waiting for spinner position 3 makes the
        // test act only after the loaded values show.
        waitUntil(() -> ((Spinner) settings.findViewById(R.id.emp_setting_sp_level)).getSelectedItemPosition() == 3);
        return settings;
    }

    @Test
    public void paySettingsSaveGradeWageApplyDateAndDependents() {
        ActivityEmpsetting_v2 settings = openSettings("normal");
        assertEquals("鈴木 一郎", text(settings, R.id.emp_setting_tv_title));
        assertEquals("1,200円", text(settings, R.id.emp_setting_tv_pay_view));
        assertEquals("2024年 06月 01日", text(settings, R.id.emp_setting_tv_regde));
        assertEquals("1", text(settings, R.id.emp_setting_tv_family));

        ((Spinner) settings.findViewById(R.id.emp_setting_sp_level)).setSelection(5);
        // The wage field opens a dialog whose first EditText takes 1300.
        settings.findViewById(R.id.emp_setting_tv_pay_view).performClick();
        AlertDialog dialog = latestDialog(AlertDialog.class);
        firstEditText(dialog.getWindow().getDecorView()).setText("1300");
        clickPositive(dialog);
        // An apply date a week ahead; that same date must reach s_applyDe.
        LocalDate applyDay = LocalDate.now().plusDays(7);
        pickDate(settings.findViewById(R.id.emp_setting_tv_normalDate), applyDay);
        ((EditText) settings.findViewById(R.id.emp_setting_tv_family)).setText("2");
        // Idling lets posted selection and text-change work run before save reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.emp_setting_ib_save).performClick();
        waitUntil(settings::isFinishing);

        JSONObject worker = serverRow("workers", "s_workerId", "W0002");
        assertEquals(5, worker.optInt("i_position"));
        assertEquals(1300, worker.optInt("i_chgeBase"));
        assertEquals(applyDay.toString(), worker.optString("s_applyDe"));
        // The new wage goes to i_chgeBase with its apply date, while i_base keeps the loaded
        // 1,200.
        assertEquals(1200, worker.optInt("i_base"));
        assertEquals(2, worker.optInt("i_dependents"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void paySettingsRefuseNoGradeAndAPastApplyDate() {
        ActivityEmpsetting_v2 settings = openSettings("normal");
        String today = text(settings, R.id.emp_setting_tv_normalDate);
        // A date a week back is refused with a toast, and the field keeps its earlier text.
        pickDate(settings.findViewById(R.id.emp_setting_tv_normalDate), LocalDate.now().minusDays(7));
        assertEquals("修正・変更の適用日を確認してください。", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(settings, R.id.emp_setting_tv_normalDate));

        ((Spinner) settings.findViewById(R.id.emp_setting_sp_level)).setSelection(0);
        // Position 0 counts as no grade; save is refused and the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.emp_setting_ib_save).performClick();
        assertEquals("職級を選択してください。", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void paySettingsAfterAFailedLoadOpenRestDaysAndReportAFailedSave() {
        // Paid owner, but W0009's load fails. The rest-days button still starts RestActivity_v2,
        // that screen still sets up, and saving reports failure.
        payOwnerAnd(data -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEmpsetting_v2.class).putExtra("workerId", "W0009")
                .putExtra("mberNm", "山本 大").putExtra("storeId", "S0001").putExtra("restType", "contract").putExtra("restSttus", "P");
        ActivityEmpsetting_v2 settings = Robolectric.buildActivity(ActivityEmpsetting_v2.class, intent).setup().get();
        settings.findViewById(R.id.v2_v2_v2_v2).performClick();
        Robolectric.buildActivity(RestActivity_v2.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup();
        ((Spinner) settings.findViewById(R.id.emp_setting_sp_level)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.emp_setting_ib_save).performClick();
        waitUntil(() -> "変更に失敗しました".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void premiumScreensOpenBillingWhileUnpaid() {
        // Without payOwnerAnd, both the rest-days button on settings and the rest button on the
        // detail start InAppBillingActivity_v2.
        ActivityEmpsetting_v2 settings = openSettings("contract");
        settings.findViewById(R.id.v2_v2_v2_v2).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(shadowOf(settings).getNextStartedActivity()));

        ActivityDetailEmployee_v2 detail = openDetail("W0001", "佐藤 花子").get();
        detail.findViewById(R.id.btn_edit_ib_go_rest).performClick();
        assertEquals(InAppBillingActivity_v2.class.getName(), className(shadowOf(detail).getNextStartedActivity()));
    }

    @Test
    public void paidOwnerSetsContractRestDays() {
        payOwnerAnd(data -> { });
        ActivityEmpsetting_v2 settings = openSettings("contract");
        settings.findViewById(R.id.v2_v2_v2_v2).performClick();
        // The rest-days screen is started for a result. The test builds it from that intent, ticks
        // Wednesday, confirms, and hands its result back before saving the settings.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RestActivity_v2.class.getName(), className(started));
        RestActivity_v2 rest = Robolectric.buildActivity(RestActivity_v2.class, started).setup().get();
        assertEquals("鈴木 一郎", text(rest, R.id.v2_rest_edit_name));
        rest.findViewById(R.id.btn_check_wed).performClick();
        rest.findViewById(R.id.rest_time_modify_btn).performClick();
        latestDialog(Dialog.class).findViewById(R.id.v2_ib_rest_d_re_confirm).performClick();
        assertTrue(rest.isFinishing());
        shadowOf(settings).receiveResult(started, shadowOf(rest).getResultCode(), shadowOf(rest).getResultIntent());
        settings.findViewById(R.id.emp_setting_ib_save).performClick();
        waitUntil(settings::isFinishing);

        JSONObject worker = serverRow("workers", "s_workerId", "W0002");
        // Only Wednesday is set, and i_restFlag reads 1 after the save.
        assertEquals(1, worker.optInt("s_weekWed"));
        assertEquals(0, worker.optInt("s_weekMon"));
        assertEquals(1, worker.optInt("i_restFlag"));
    }

    @Test
    public void callButtonDialsTheEmployee() {
        // CALL_PHONE is granted up front, so after confirm() the call button starts an ACTION_CALL
        // intent for the employee's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ActivityEmpsetting_v2 settings = openSettings("normal");
        settings.findViewById(R.id.emp_setting_tv_call).performClick();
        confirm();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08033334444", call.getDataString());
    }

    @Test
    public void retireWithEvaluationRetiresTheWorker() {
        ActivityDetailEmployee_v2 detail = openDetail("W0001", "佐藤 花子").get();
        touch(detail.findViewById(R.id.detail_employee_ib_exfire));
        RetireDialog dialog = latestDialog(RetireDialog.class);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("佐藤 花子"));
        // Picks bubble 3, then other, then bubble 2. The other button is then back on its plain
        // image, and the saved evaluation is 2, the last pick.
        dialog.findViewById(R.id.v2_fire_bublle_3).performClick();
        dialog.findViewById(R.id.v2_fire_select_other).performClick();
        dialog.findViewById(R.id.v2_fire_bublle_2).performClick();
        ImageButton other = dialog.findViewById(R.id.v2_fire_select_other);
        assertEquals(R.drawable.v2_fire_select_other, shadowOf(other.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.v2_fire_v2_fire).performClick();
        confirm();
        waitUntil(detail::isFinishing);
        // Retiring sets editRefuse in prefs, marks the worker T and closes the detail.
        assertEquals("true", prefs().getString("editRefuse", ""));
        JSONObject worker = serverRow("workers", "s_workerId", "W0001");
        assertEquals("T", worker.optString("s_workerSttus"));
        assertEquals(2, worker.optInt("i_eval"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void retireIsRefusedWhileClockedInOrWithoutEvaluation() {
        // W0002 is clocked in, so retiring is refused with a clock-out toast. W0001, with no
        // evaluation picked, is refused as well. Neither worker's status leaves W.
        ActivityDetailEmployee_v2 atWork = openDetail("W0002", "鈴木 一郎").get();
        touch(atWork.findViewById(R.id.detail_employee_ib_exfire));
        RetireDialog dialog = latestDialog(RetireDialog.class);
        dialog.findViewById(R.id.v2_fire_bublle_1).performClick();
        dialog.findViewById(R.id.v2_fire_v2_fire).performClick();
        waitUntil(() -> "アルバイトの退勤処理をしてください。".equals(ShadowToast.getTextOfLatestToast()));

        ActivityDetailEmployee_v2 free = openDetail("W0001", "佐藤 花子").get();
        touch(free.findViewById(R.id.detail_employee_ib_exfire));
        latestDialog(RetireDialog.class).findViewById(R.id.v2_fire_v2_fire).performClick();
        waitUntil(() -> "従業員の評価をしてください".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("W", serverRow("workers", "s_workerId", "W0002").optString("s_workerSttus"));
        assertEquals("W", serverRow("workers", "s_workerId", "W0001").optString("s_workerSttus"));
    }

    @Test
    public void paidOwnerEditsOneWeeksRestAllowance() {
        payOwnerAnd(EmployeeTest::sixteenHourWeek);
        ActivityController<ActivityDetailEmployee_v2> detail = openDetail("W0001", "佐藤 花子");
        detail.get().findViewById(R.id.btn_edit_ib_go_rest).performClick();
        Intent started = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(RestEditActivity_v2.class.getName(), className(started));
        // The month reaches the rest edit screen as yyyy.MM text in nowDate.
        assertEquals(NOW.format(DateTimeFormatter.ofPattern("yyyy.MM")), started.getStringExtra("nowDate"));
        RestEditActivity_v2 rest = Robolectric.buildActivity(RestEditActivity_v2.class, started).setup().get();
        // The 15th is always in the month's third week row. With the 1st on weekday offset k from
        // Sunday (0–6), (14 + k) / 7 is 2, so it is row 3, labelled with its week-of-year number.
        int week = weekOf(NOW.atDay(15));
        assertEquals("3週(" + week + "週) : ", text(rest, R.id.rest_edit_week_3));
        // Week 3 holds the 3,680円 from sixteenHourWeek and can be edited. Week 4 has no hours,
        // pays 0円 and hides its button.
        assertEquals("3,680円", text(rest, R.id.rest_edit_pay_3));
        assertTrue(rest.findViewById(R.id.rest_edit_ib_modify_btn_3).isShown());
        assertEquals("0円", text(rest, R.id.rest_edit_pay_4));
        assertFalse(rest.findViewById(R.id.rest_edit_ib_modify_btn_4).isShown());
        assertEquals("32,180円", text(rest, R.id.rest_edit_all_cost));
        assertEquals("5,000円", text(rest, R.id.rest_edit_tv_advane_pay));

        rest.findViewById(R.id.rest_edit_ib_modify_btn_3).performClick();
        Dialog dialog = latestDialog(Dialog.class);
        // Saving with the amount empty keeps the screen open. With 2500 it finishes and stores
        // that amount for the week.
        dialog.findViewById(R.id.rest_edit_ib_save_btn).performClick();
        assertFalse(rest.isFinishing());
        ((EditText) dialog.findViewById(R.id.rest_edit_et_pay)).setText("2500");
        dialog.findViewById(R.id.rest_edit_ib_save_btn).performClick();
        assertTrue(rest.isFinishing());
        assertEquals(2500, serverRow("restAllowances", "i_restWeekNum", String.valueOf(week)).optInt("i_restAllowance"));
        detail.pause().resume();
        waitUntil(() -> "2,500円".equals(text(detail.get(), R.id.detail_employee_rest)));
        // 28,500 + 2,500 = 31,000円: the edited allowance replaces the computed one rather than
        // adding to it.
        assertEquals("31,000円", text(detail.get(), R.id.detail_employee_tv_totPay));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void restEditWithoutMonthDataOpensNoWeek() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestEditActivity_v2.class).putExtra("workerId", "W0009")
                .putExtra("nowDate", NOW.format(DateTimeFormatter.ofPattern("yyyy.MM")));
        // W0009 has no month data, so the week 1 button opens no dialog.
        RestEditActivity_v2 rest = Robolectric.buildActivity(RestEditActivity_v2.class, intent).setup().get();
        rest.findViewById(R.id.rest_edit_ib_modify_btn_1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shiftIsNotPaidForTheStoresBreakWindowOnItsWeekday() {
        LocalDate day = NOW.atDay(15);
        // The weekday flag's key is s_break plus the 15th's English short weekday name, such as
        // s_breakWed.
        seed(data -> {
            // window 1 (12:00–13:00) on; window 2 (14:00–15:00) set but off
            data.getJSONArray("stores").getJSONObject(0).put("s_breakTimeSttus", "P").put("s_breakTime1Sttus", "P")
                    .put("s_breakTime2Start", "1400").put("s_breakTime2End", "1500")
                    .put("s_break" + day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), "1");
            data.getJSONArray("commutes").put(shift(8, "W0002", day, "10:00", "15:00"));
        });
        ActivityDetailEmployee_v2 detail = openDetail("W0002", "鈴木 一郎").get();
        // The expected cost is (4.5 + 5 − 1) h × 1,200 = 10,200円, with window 1 as the one hour
        // taken off.
        waitUntil(() -> !text(detail, R.id.detail_employee_cost).isEmpty());
        // 4.5 h on the 1st and 5 h less the window on the 15th, at 1,200
        assertEquals("10,200円", text(detail, R.id.detail_employee_cost));
    }

    @Test
    public void advancesListAddAndShowInTheMonthsPay() {
        ActivityController<ActivityDetailEmployee_v2> detail = openDetail("W0001", "佐藤 花子");
        // The advances button opens ActivityAdvance, built here from the started intent; its list
        // starts with one 5,000円 advance.
        touch(detail.get().findViewById(R.id.ib_advanceManger));
        ActivityController<ActivityAdvance> advances =
                Robolectric.buildActivity(ActivityAdvance.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
        assertEquals("5,000円", text(advances.get(), R.id.tv_totAdvance));
        ListView list = advances.get().findViewById(R.id.lv_advanceList);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("5,000円|前払い|"));

        advances.get().findViewById(R.id.ib_advanceAdd).performClick();
        // The add screen is built from the started intent and finishes after saving. Resuming the
        // list screen then reloads it to 5,000 + 2,000 = 7,000円, with the new row at index 1.
        ActivityAddAdvance add = Robolectric.buildActivity(ActivityAddAdvance.class,
                shadowOf(advances.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_instAdvance)).setText("2000");
        ((EditText) add.findViewById(R.id.et_instAdvanceMemo)).setText("交通費 立替");
        add.findViewById(R.id.ib_advanceSave).performClick();
        waitUntil(add::isFinishing);
        advances.pause().resume();
        assertEquals("7,000円", text(advances.get(), R.id.tv_totAdvance));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("2,000円|交通費 立替|"));
        // The detail shows the new advance total only after its own resume.
        detail.pause().resume();
        waitUntil(() -> "7,000円".equals(text(detail.get(), R.id.detail_employee_advance)));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void deletingAnAdvanceReloadsTheList() {
        // ActivityAdvance is built without an intent, with workerId and storeId set in prefs
        // first.
        prefs().putString("workerId", "W0001");
        prefs().putString("storeId", "S0001");
        ActivityController<ActivityAdvance> advances = Robolectric.buildActivity(ActivityAdvance.class).setup();
        ListView list = advances.get().findViewById(R.id.lv_advanceList);
        // Deletes the first row's advance, server row 2, after confirm(). The screen starts
        // ActivityEmpty; a resume then shows an empty list and 0円.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_advanceDel).performClick();
        confirm();
        assertEquals(ActivityEmpty.class.getName(), className(waitForStart()));
        assertNull(serverRow("advances", "i_advanceId", "2"));
        advances.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0円", text(advances.get(), R.id.tv_totAdvance));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void advanceWithoutAmountIsNotSent() {
        // Built without extras. Saving with no amount shows a toast, and the screen stays open.
        ActivityAddAdvance add = Robolectric.buildActivity(ActivityAddAdvance.class).setup().get();
        add.findViewById(R.id.ib_advanceSave).performClick();
        assertEquals("금액을 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    private static ActivityTimeChanger openTimeChanger(String timeSet) {
        prefs().putString("workerId", "W0001");
        prefs().putString("storeId", "S0001");
        // timeSet is seven fields joined by '/': clock-in date and time, clock-out date and time,
        // commute id, the day written with dots, and a last flag. The tests pass flag 1 with zeros
        // for an empty day, and 0 for an existing record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTimeChanger.class).putExtra("timeSet", timeSet);
        return Robolectric.buildActivity(ActivityTimeChanger.class, intent).setup().get();
    }

    @Test
    public void clockTimesChangedAndTheDetailFollows() {
        ActivityController<ActivityDetailEmployee_v2> detail = openDetail("W0001", "佐藤 花子");
        // Row 0 is day 1; its edit button starts ActivityTimeChanger for that day's record,
        // commute 3.
        row(detail.get(), 0).findViewById(R.id.listView_ib_edit).performClick();
        Intent started = shadowOf(detail.get()).getNextStartedActivity();
        ActivityTimeChanger changer = Robolectric.buildActivity(ActivityTimeChanger.class, started).setup().get();
        assertEquals(NOW.atDay(1).toString(), text(changer, R.id.time_change_tv_goDate));
        pickTime(changer.findViewById(R.id.time_change_tv_go), 9, 0);
        pickTime(changer.findViewById(R.id.time_change_tv_out), 15, 0);
        changer.findViewById(R.id.time_change_ib_save).performClick();
        confirm();
        // After the save, the changer starts ActivityEmpty and finishes.
        assertEquals(ActivityEmpty.class.getName(), className(waitForStart()));
        assertTrue(changer.isFinishing());
        JSONObject shift = serverRow("commutes", "i_commuteId", "3");
        assertEquals("09:00", shift.optString("s_goOfficeTime"));
        assertEquals("15:00", shift.optString("s_leaveOfficeTime"));

        detail.pause().resume();
        // Both the new cost and day 1's six hours must show before the new clock-in is checked.
        waitUntil(() -> "11,200円".equals(text(detail.get(), R.id.detail_employee_cost)) && record(detail.get(), 1).hours == 6);
        assertEquals("09:00", record(detail.get(), 1).goTime);
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void clockTimesAddedForAnEmptyDay() {
        String day = PAST.atDay(3).toString();
        // Zeros in the first five fields plus flag 1 open an empty day of last month; the date's
        // dashes become the dots this field uses.
        ActivityTimeChanger changer = openTimeChanger("0/0/0/0/0/" + day.replace("-", ".") + "/1");
        pickTime(changer.findViewById(R.id.time_change_tv_go), 10, 0);
        pickTime(changer.findViewById(R.id.time_change_tv_out), 12, 30);
        changer.findViewById(R.id.time_change_ib_save).performClick();
        confirm();
        waitUntil(changer::isFinishing);
        // Adding to last month sets pastMonth in prefs; both dates of the new record equal the
        // chosen day.
        assertEquals("true", prefs().getString("pastMonth", ""));
        JSONObject shift = serverRow("commutes", "s_goOfficeDate", day);
        assertEquals("W0001", shift.optString("s_workerId"));
        assertEquals("10:00", shift.optString("s_goOfficeTime"));
        assertEquals(day, shift.optString("s_leaveOfficeDate"));
        assertEquals("12:30", shift.optString("s_leaveOfficeTime"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void clockRecordDeleted() {
        String day = NOW.atDay(2).toString();
        // An existing record, commute 4, from 10:00 to 14:00 on the 2nd. Deleting it after
        // confirm() removes its server row.
        ActivityTimeChanger changer = openTimeChanger(day + "/10:00/" + day + "/14:00/4/" + day.replace("-", ".") + "/0");
        changer.findViewById(R.id.time_change_ib_del).performClick();
        confirm();
        waitUntil(changer::isFinishing);
        assertNull(serverRow("commutes", "i_commuteId", "4"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void clockOutBeforeClockInIsRefused() {
        String day = NOW.atDay(2).toString();
        ActivityTimeChanger changer = openTimeChanger(day + "/10:00/" + day + "/14:00/4/" + day.replace("-", ".") + "/0");
        // A 9:00 clock-out, before the 10:00 clock-in, is refused after confirm(), and the server
        // keeps 14:00.
        pickTime(changer.findViewById(R.id.time_change_tv_out), 9, 0);
        changer.findViewById(R.id.time_change_ib_save).performClick();
        confirm();
        assertEquals("日付と時刻を確認してください。", ShadowToast.getTextOfLatestToast());
        assertEquals("14:00", serverRow("commutes", "i_commuteId", "4").optString("s_leaveOfficeTime"));
    }

    @Test
    public void nightShiftFromTheLastOfJanuaryTakesItsLeaveDate() {
        // A night record on a month's last day. Picking the next day for clock-out must show that
        // day, across the month change.
        ActivityTimeChanger changer = openTimeChanger("2026-01-31/22:00/2026-01-31/23:00/4/2026.01.31/0");
        pickDate(changer.findViewById(R.id.time_change_tv_outDate), LocalDate.of(2026, 2, 1));
        assertEquals("2026-02-01", text(changer, R.id.time_change_tv_outDate));
    }

    @Test
    public void restDialogScreensShowTheirLayouts() {
        // Each dialog screen is set up on its own, and its layout's text or amount field must
        // show.
        assertTrue(texts(Robolectric.setupActivity(CustomDialogGuide_v2.class).getWindow().getDecorView()).contains("休憩手当の種類を保存します。"));
        assertTrue(texts(Robolectric.setupActivity(CustomDialogOff_v2.class).getWindow().getDecorView()).contains("週休手当を使いますか？"));
        assertTrue(Robolectric.setupActivity(CustomDialogRestEdit_v2.class).findViewById(R.id.rest_edit_et_pay).isShown());
    }
}
