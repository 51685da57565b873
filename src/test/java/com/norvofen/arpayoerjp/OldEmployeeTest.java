/*
 * Checks the older employee screens against StubServer. These are the monthly detail with its pay
 * totals, month switch, retire, advance and clock-time edit; the pay-settings screen with
 * per-weekday wages; and the older new-staff screen. Tests seed changes into the server data,
 * build a screen with the extras its caller would send, drive it, then read worker or commute rows
 * back with serverRow. Where a screen reloads on return from another activity, pause then resume
 * on its controller replays that return, so a test can change server data and see the list reload.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvofen.util.ActivityEmpty;
import com.norvofen.util.ActivityEmptyWeek;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The old employee detail (ActivityDetailEmployee), pay settings (ActivityEmpsetting) and new staff (ActivityEmpNewsetting). */
public class OldEmployeeTest extends StoreTest {
    /**
     * Taken once at class load; the tests use it both for the third-of-month shift and for the
     * month label.
     */
    private static final YearMonth LAST_MONTH = YearMonth.now().minusMonths(1);

    /** The detail as the old dashboard's staff row starts it. */
    private static ActivityController<ActivityDetailEmployee> detail(String workerId, String name, int position) {
        // pposition carries the grade; W0002 opens with 3 and W0001 with 2.
        return Robolectric.buildActivity(ActivityDetailEmployee.class, intent(ActivityDetailEmployee.class).putExtra("workerId", workerId)
                .putExtra("mberNm", name).putExtra("storeId", STORE).putExtra("pposition", position)).setup();
    }

    /** A day's row label as the detail writes it: the day and its weekday in Korean. */
    private static String label(LocalDate day) {
        // getValue() runs from 1 for Monday to 7 for Sunday, so % 7 turns Sunday into 0, matching
        // the string's Sunday-first order. A Monday on the 5th gives "5 월".
        return day.getDayOfMonth() + " " + "일월화수목금토".charAt(day.getDayOfWeek().getValue() % 7);
    }

    /** W0002's wage on a day: pay on a Saturday is at the Saturday wage. */
    private static int saturdayWage(LocalDate day) {
        // 1500 matches the seeded i_sat, against the 1200 base the detail shows.
        return day.getDayOfWeek() == DayOfWeek.SATURDAY ? 1500 : 1200;
    }

    /** W0002 with a Saturday wage and a finished shift on the 3rd of last month. */
    /** A week-wage list's first row, drawn into the second row's recycled view, shows its own day, pay and tag. */
    private static void assertFirstRowRebound(View list, String text) {
        ListAdapter rows = ((ListView) list).getAdapter();
        // Row 1's view goes in as convertView for row 0, so any day, pay or tag left over from row
        // 1 fails the checks.
        View recycled = rows.getView(0, rows.getView(1, null, null), null);
        assertEquals(text, texts(recycled));
        // The option button's tag is the row position, 0 here.
        assertEquals(0, recycled.findViewById(R.id.week_list_ib_option).getTag());
    }

    private static void seedSaturdayWageAndLastMonthShift() {
        seed(data -> {
            // Sets i_sat and i_chgeSat both to 1500.
            data.getJSONArray("workers").getJSONObject(1).put("i_sat", 1500).put("i_chgeSat", 1500);
            // Commute 8 runs 09:00 to 12:30 on the third of last month, which is 210 minutes.
            data.getJSONArray("commutes").put(new JSONObject().put("i_commuteId", 8).put("s_workerId", "W0002")
                    .put("s_goOfficeDate", "last-month-03").put("s_goOfficeTime", "09:00")
                    .put("s_leaveOfficeDate", "last-month-03").put("s_leaveOfficeTime", "12:30"));
        });
    }

    @Test
    public void detailShowsThisMonthThenLastMonthWithWeekdayWages() {
        seedSaturdayWageAndLastMonthShift();
        ActivityDetailEmployee detail = detail("W0002", "鈴木 一郎", 3).get();
        assertEquals("1,200円", text(detail, R.id.detail_employee_tv_payForTime));
        // This month's shift on the 1st runs 17:00 to 21:30, which is 270 minutes. At 1200 that is
        // 270*1200/60 = 5400, shown as 5,400円, or 6,750円 if the 1st is a Saturday.
        assertEquals(String.format("%,d円", 270 * saturdayWage(YearMonth.now().atDay(1)) / 60), text(detail, R.id.detail_employee_tv_totPay));
        assertEquals("0円", text(detail, R.id.detail_employee_tv_totAdvance));
        assertEquals("1,200円", text(detail, R.id.detail_employee_tv_week0));
        assertEquals("1,500円", text(detail, R.id.detail_employee_tv_week6));
        String now = listTexts(detail, R.id.detail_employee_lv_payList);
        assertTrue(now, now.contains(label(YearMonth.now().atDay(1)) + "|4h 30m|17:00 ~ 21:30|"));
        // Day 2 has a start but no end, shown as 0h 0m and 17:00 ~ 0, and the total above counts
        // only the 270 minutes.
        assertTrue(now, now.contains(label(YearMonth.now().atDay(2)) + "|0h 0m|17:00 ~ 0|"));

        // Switches to last month, which brings in the second set of total fields.
        detail.findViewById(R.id.detail_employee_ll_before).performClick();
        assertEquals(LAST_MONTH.format(DateTimeFormatter.ofPattern("yyyy.MM")), text(detail, R.id.detail_employee_tv_month));
        assertTrue(detail.findViewById(R.id.detail_employee_tv_totPay2).isShown());
        // 210 minutes at 1200 is 4,200円; at 1500 on a Saturday it is 5,250円.
        assertEquals(String.format("%,d円", 210 * saturdayWage(LAST_MONTH.atDay(3)) / 60), text(detail, R.id.detail_employee_tv_totPay2));
        assertEquals("3,000円", text(detail, R.id.detail_employee_tv_totAdvance2));
        String past = listTexts(detail, R.id.detail_employee_lv_payList);
        assertTrue(past, past.contains(label(LAST_MONTH.atDay(3)) + "|3h 30m|09:00 ~ 12:30|"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void retiringAsksToClockOutFirstThenRetires() {
        // For W0002, the tap shows only the clock-out toast and does not retire.
        detail("W0002", "鈴木 一郎", 3).get().findViewById(R.id.detail_employee_ib_exfire).performClick();
        waitUntil(() -> "アルバイトの退勤処理をしてください。".equals(ShadowToast.getTextOfLatestToast()));

        ActivityDetailEmployee detail = detail("W0001", "佐藤 花子", 2).get();
        detail.findViewById(R.id.detail_employee_ib_exfire).performClick();
        confirm();
        waitUntil(detail::isFinishing);
        // T is the stored status after retiring.
        assertEquals("T", serverRow("workers", "s_workerId", "W0001").optString("s_workerSttus"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void advancesAndClockTimeEditsStartFromTheDetail() {
        seedSaturdayWageAndLastMonthShift();
        ActivityController<ActivityDetailEmployee> controller = detail("W0002", "鈴木 一郎", 3);
        ActivityDetailEmployee detail = controller.get();
        detail.findViewById(R.id.ib_advanceManger).performClick();
        assertEquals(ActivityAdvance.class.getName(), className(waitForStart()));
        // The tap writes both ids to preferences before starting the advance screen.
        assertEquals("W0002", prefs().getString("workerId", ""));
        assertEquals(STORE, prefs().getString("storeId", ""));

        detail.findViewById(R.id.detail_employee_ll_before).performClick();
        // Called for its wait, so the last-month rows exist before one of them is tapped.
        listTexts(detail, R.id.detail_employee_lv_payList);
        inRow(detail.findViewById(R.id.detail_employee_lv_payList), label(LAST_MONTH.atDay(3)), R.id.listView_ib_edit).performClick();
        Intent edit = waitForStart();
        String day = LAST_MONTH.atDay(3).toString();
        // timeSet holds, slash-separated: start date, start time, end date, end time, commute id,
        // the day as yyyy.MM.dd, and a final 1. day.substring(0, 7) is yyyy-MM, turned here into
        // yyyy.MM.
        assertEquals(day + "/09:00/" + day + "/12:30/8/" + day.substring(0, 7).replace('-', '.') + ".03/1", edit.getStringExtra("timeSet"));

        ActivityTimeChanger changer = Robolectric.buildActivity(ActivityTimeChanger.class, edit).setup().get();
        // Moves the end from 12:30 to 13:00.
        pickTime(changer.findViewById(R.id.time_change_tv_out), 13, 0);
        changer.findViewById(R.id.time_change_ib_save).performClick();
        confirm();
        // Saving starts ActivityEmpty, and the server row then has the new end time.
        assertEquals(ActivityEmpty.class.getName(), className(waitForStart()));
        assertEquals("13:00", serverRow("commutes", "i_commuteId", "8").optString("s_leaveOfficeTime"));

        // Pause and resume replay the return to the detail, which reloads the month it shows.
        controller.pause().resume();
        String past = listTexts(detail, R.id.detail_employee_lv_payList);
        // 09:00 to 13:00 now shows as 4h 0m.
        assertTrue(past, past.contains(label(LAST_MONTH.atDay(3)) + "|4h 0m|09:00 ~ 13:00|"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void returningToLastMonthShowsItsShiftsAsTheyAreNow() {
        seedSaturdayWageAndLastMonthShift();
        ActivityController<ActivityDetailEmployee> controller = detail("W0002", "鈴木 一郎", 3);
        controller.get().findViewById(R.id.detail_employee_ll_before).performClick();
        listTexts(controller.get(), R.id.detail_employee_lv_payList);
        // Seeds the same commute id 8 ending at 14:00, without the Saturday wage change.
        seed(data -> data.getJSONArray("commutes").put(new JSONObject().put("i_commuteId", 8).put("s_workerId", "W0002")
                .put("s_goOfficeDate", "last-month-03").put("s_goOfficeTime", "09:00")
                .put("s_leaveOfficeDate", "last-month-03").put("s_leaveOfficeTime", "14:00")));
        controller.pause().resume();
        String past = listTexts(controller.get(), R.id.detail_employee_lv_payList);
        // 5h 0m shows that resume fetched the shift again rather than keeping the 3h 30m rows.
        assertTrue(past, past.contains(label(LAST_MONTH.atDay(3)) + "|5h 0m|09:00 ~ 14:00|"));
    }

    /** W0002's pay settings as the old detail opens them. */
    private static ActivityController<ActivityEmpsetting> paySettings() {
        return Robolectric.buildActivity(ActivityEmpsetting.class,
                intent(ActivityEmpsetting.class).putExtra("workerId", "W0002").putExtra("mberNm", "鈴木 一郎")).setup();
    }

    @Test
    public void paySettingsAddAndDeleteWeekdayWagesAndSave() {
        // Only i_chgeSat is set, so Saturday shows as a 1,500円 weekday wage while the base stays
        // 1200.
        seed(data -> data.getJSONArray("workers").getJSONObject(1).put("i_chgeSat", 1500));
        ActivityController<ActivityEmpsetting> controller = paySettings();
        ActivityEmpsetting settings = controller.get();
        assertEquals("1200", text(settings, R.id.emp_setting_tv_pay));
        // Spinner position 3 matches W0002's grade.
        assertEquals(3, ((Spinner) settings.findViewById(R.id.emp_setting_sp_level)).getSelectedItemPosition());
        assertEquals("토|1,500円|", listTexts(settings, R.id.emp_setting_lv_payList));

        settings.findViewById(R.id.emp_Setting_ib_addBtn).performClick();
        Dialog week = latestDialog(WeekTimeDialog2.class);
        ((EditText) week.findViewById(R.id.week_time_et_pay)).setText("1300");
        week.findViewById(R.id.week_time_tv_week).performClick();
        // Saturday already has a wage, so picking it is refused with a toast and the dialog stays
        // open for a second pick.
        pickDays(6);
        assertEquals("토요일은 이미 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
        week.findViewById(R.id.week_time_tv_week).performClick();
        pickDays(1);
        week.findViewById(R.id.week_time_ib_save).performClick();
        assertEquals("토|1,500円|월|1,300円|", listTexts(settings, R.id.emp_setting_lv_payList));
        // Row 0 drawn into row 1's recycled view still shows Saturday.
        assertFirstRowRebound(settings.findViewById(R.id.emp_setting_lv_payList), "토|1,500円|");

        inRow(settings.findViewById(R.id.emp_setting_lv_payList), "토", R.id.week_list_ib_option).performClick();
        confirm();
        // Deleting starts ActivityEmptyWeek; it is built so its own setup runs before the settings
        // screen resumes and reloads.
        assertEquals(ActivityEmptyWeek.class.getName(), className(waitForStart()));
        Robolectric.buildActivity(ActivityEmptyWeek.class).setup();
        controller.pause().resume();
        assertEquals("월|1,300円|", listTexts(settings, R.id.emp_setting_lv_payList));

        ((EditText) settings.findViewById(R.id.emp_setting_tv_pay)).setText("1250");
        // The unsaved base of 1250 has to survive leaving for the guide and coming back.
        settings.findViewById(R.id.emp_Setting_ib_guide).performClick();
        assertEquals(ActivityWeekGuide.class.getName(), className(waitForStart()));
        controller.pause().resume();
        assertEquals("월|1,300円|", listTexts(settings, R.id.emp_setting_lv_payList));
        settings.findViewById(R.id.emp_setting_ib_save).performClick();
        waitUntil(settings::isFinishing);
        JSONObject worker = serverRow("workers", "s_workerId", "W0002");
        assertEquals(1250, worker.optInt("i_chgeBase"));
        // The change is stamped with today's date.
        assertEquals(LocalDate.now().toString(), worker.optString("s_applyDe"));
        assertEquals(1300, worker.optInt("i_chgeMon"));
        // Saturday's own wage was deleted, so it takes the new base of 1250, while i_sat keeps
        // 1500.
        assertEquals(1250, worker.optInt("i_chgeSat"));
        assertEquals(1500, worker.optInt("i_sat"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void paySettingsNewBaseWageGoesToTheWeekdaysWithoutTheirOwn() {
        seed(data -> data.getJSONArray("workers").getJSONObject(1).put("i_chgeSat", 1500));
        ActivityEmpsetting settings = paySettings().get();
        type(settings, R.id.emp_setting_tv_pay, "1250");
        settings.findViewById(R.id.emp_setting_ib_save).performClick();
        waitUntil(settings::isFinishing);
        JSONObject worker = serverRow("workers", "s_workerId", "W0002");
        // Monday has no wage of its own, so it gets the new base; Saturday keeps its 1500.
        assertEquals(1250, worker.optInt("i_chgeMon"));
        assertEquals(1500, worker.optInt("i_chgeSat"));
    }

    @Test
    public void paySettingsRefuseAWeekdayWageTooLargeToCount() {
        ActivityEmpsetting settings = paySettings().get();
        settings.findViewById(R.id.emp_Setting_ib_addBtn).performClick();
        Dialog week = latestDialog(WeekTimeDialog2.class);
        EditText pay = week.findViewById(R.id.week_time_et_pay);
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and tapping the day field with it
        // shows the wage toast instead of opening the picker.
        pay.setText("3000000000");
        week.findViewById(R.id.week_time_tv_week).performClick();
        assertEquals("시급을 입력하세요.", ShadowToast.getTextOfLatestToast());
        pay.setText("1300");
        week.findViewById(R.id.week_time_tv_week).performClick();
        pickDays(1);
        pay.setText("3000000000");
        // The same too-large value at save leaves the dialog open.
        week.findViewById(R.id.week_time_ib_save).performClick();
        assertTrue(week.isShowing());
    }

    @Test
    public void paySettingsThatFailToLoadCloseWithAMessage() {
        // Without s_regDe the load fails, so the screen shows a toast and finishes.
        seed(data -> data.getJSONArray("workers").getJSONObject(1).remove("s_regDe"));
        ActivityEmpsetting settings = paySettings().get();
        assertEquals("데이터를 불러오는데 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    /** New staff as approving W0003's join request on the old dashboard opens it. */
    private static ActivityController<ActivityEmpNewsetting> newStaff() {
        // mberInfo here has only an id and a name, as two slash-separated fields.
        return Robolectric.buildActivity(ActivityEmpNewsetting.class, intent(ActivityEmpNewsetting.class)
                .putExtra("mberInfo", "W0003/高橋 美咲").putExtra("storeId", STORE)).setup();
    }

    @Test
    public void newStaffIsRegisteredWithBaseAndWeekdayWages() {
        ActivityController<ActivityEmpNewsetting> controller = newStaff();
        ActivityEmpNewsetting newStaff = controller.get();
        assertEquals("高橋 美咲", text(newStaff, R.id.emp_newSetting_tv_title));
        newStaff.findViewById(R.id.register).performClick();
        // No grade is chosen yet, so register stops on the grade toast.
        assertEquals("직급을 선택하세요.", ShadowToast.getTextOfLatestToast());

        ((Spinner) newStaff.findViewById(R.id.emp_newSetting_sp_level)).setSelection(9);
        ((EditText) newStaff.findViewById(R.id.emp_newSetting_tv_pay)).setText("1100");
        newStaff.findViewById(R.id.emp_newSetting_ib_addBtn).performClick();
        Dialog week = latestDialog(WeekTimeDialog.class);
        ((EditText) week.findViewById(R.id.week_time_et_pay)).setText("1300");
        week.findViewById(R.id.week_time_tv_week).performClick();
        // Sunday on, Saturday on, Sunday off again leaves only Saturday, shown as " 토" with its
        // leading space.
        pickDays(0, 6, 0);
        assertEquals(" 토", ((TextView) week.findViewById(R.id.week_time_tv_week)).getText().toString());
        week.findViewById(R.id.week_time_ib_save).performClick();
        assertEquals("토|1,300円|", listTexts(newStaff, R.id.emp_newsetting_lv_payList));

        newStaff.findViewById(R.id.emp_newSetting_ib_guide).performClick();
        assertEquals(ActivityWeekGuide.class.getName(), className(waitForStart()));
        // Resuming after the guide has to keep the Saturday row.
        controller.pause().resume();
        newStaff.findViewById(R.id.emp_newSetting_ib_addBtn).performClick();
        week = latestDialog(WeekTimeDialog.class);
        ((EditText) week.findViewById(R.id.week_time_et_pay)).setText("1200");
        week.findViewById(R.id.week_time_tv_week).performClick();
        pickDays(1);
        week.findViewById(R.id.week_time_ib_save).performClick();
        assertEquals("토|1,300円|월|1,200円|", listTexts(newStaff, R.id.emp_newsetting_lv_payList));
        // Row 0 redrawn in row 1's view still shows Saturday at 1,300円.
        assertFirstRowRebound(newStaff.findViewById(R.id.emp_newsetting_lv_payList), "토|1,300円|");
        newStaff.findViewById(R.id.register).performClick();
        waitUntil(newStaff::isFinishing);
        JSONObject worker = serverRow("workers", "s_workerId", "W0003");
        assertEquals("W", worker.optString("s_workerSttus"));
        assertEquals(9, worker.optInt("i_position"));
        assertEquals(1100, worker.optInt("i_base"));
        assertEquals(1300, worker.optInt("i_sat"));
        // Sunday has no wage of its own, so it takes the base of 1100; Saturday and Monday take
        // their own.
        assertEquals(1100, worker.optInt("i_sun"));
        assertEquals(1200, worker.optInt("i_mon"));
        // Registration also leaves addMember as the string true in preferences.
        assertEquals("true", prefs().getString("addMember", ""));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void newStaffTraineeGradeIsSentTheSameOnASecondTap() {
        // With i_totAlba at 0 on the owner, the first register fails with a toast.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("i_totAlba", 0));
        ActivityEmpNewsetting newStaff = newStaff().get();
        ((Spinner) newStaff.findViewById(R.id.emp_newSetting_sp_level)).setSelection(11);
        // Idled so the spinner's listener sees selection 11, which ends up stored as position 12,
        // unlike selection 9, stored as 9.
        shadowOf(Looper.getMainLooper()).idle();
        type(newStaff, R.id.emp_newSetting_tv_pay, "1100");
        newStaff.findViewById(R.id.register).performClick();
        waitUntil(() -> "등록 실패".equals(ShadowToast.getTextOfLatestToast()));
        // Seeds with no change, after which the same tap succeeds; the position stored then must
        // match the first tap's choice.
        seed(data -> { });
        newStaff.findViewById(R.id.register).performClick();
        waitUntil(newStaff::isFinishing);
        assertEquals(12, serverRow("workers", "s_workerId", "W0003").optInt("i_position"));
    }

    /** Clicks the days (0 Sunday … 6 Saturday) in the open day picker, then its apply button. */
    private static void pickDays(int... days) {
        AlertDialog picker = latestDialog(AlertDialog.class);
        // Each index is clicked in turn, so naming a day twice toggles it back off.
        for (int day : days) shadowOf(picker).clickOnItem(day);
        clickPositive(picker);
    }
}
