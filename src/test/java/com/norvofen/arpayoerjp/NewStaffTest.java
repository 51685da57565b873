/*
 * Drives the v2 new-staff screen under Robolectric against StubServer, checking what it writes to
 * the W0003 worker row and how the store dashboard then lists the applicant. Each test opens the
 * screen through newStaff with the applicant's member info, store and rest settings. grade9 and
 * wage1200 then fill the two required fields before register is tapped. registerThroughRestScreen
 * carries the rest-screen round trip by hand, building the started activity from its intent and
 * feeding its result back.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norvofen.arpayoerjp.v2.rest.RestActivity_v2;
import com.norvofen.arpayoerjp.v2.store.ActivityDetailstore_v2;
import com.norvofen.arpayoerjp.v2.worker.ActivityEmpNewsetting_v2;
import com.norvofen.arpayoerjp.v2.worker.WeekTimeAdapter;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** New staff (ActivityEmpNewsetting_v2) as approving a join request on the dashboard opens it. */
public class NewStaffTest extends StoreTest {
    /**
     * Uses the normal rest type; the contract variant is used only by the rest-screen tests.
     */
    private static ActivityController<ActivityEmpNewsetting_v2> newStaff() {
        return newStaff("normal");
    }

    private static ActivityController<ActivityEmpNewsetting_v2> newStaff(String restType) {
        // mberInfo packs the worker id, display name and a trailing field, separated by slashes;
        // the title assertions show that the name part is what reaches the screen. restSttus is P
        // for every test.
        ActivityController<ActivityEmpNewsetting_v2> controller = Robolectric.buildActivity(ActivityEmpNewsetting_v2.class,
                intent(ActivityEmpNewsetting_v2.class).putExtra("mberInfo", "W0003/高橋 美咲/0").putExtra("storeId", STORE)
                        .putExtra("restType", restType).putExtra("restSttus", "P")).setup();
        // The condition is true at once, so this call only lets whatever waitUntil does before its
        // first check run one pass after setup.
        waitUntil(() -> true);
        return controller;
    }

    private static void grade9(ActivityEmpNewsetting_v2 screen) {
        ((Spinner) screen.findViewById(R.id.emp_newSetting_sp_level)).setSelection(9);
        // A Spinner's selection reaches its listener through a posted message, so the main looper
        // is idled before the grade counts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wage1200(ActivityEmpNewsetting_v2 screen) {
        // Tapping the pay view opens an input dialog; the latest AlertDialog is that dialog, and
        // its custom view is the EditText.
        screen.findViewById(R.id.emp_setting_tv_pay_view).performClick();
        AlertDialog wage = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(wage).getView()).setText("1200");
        wage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The entered 1200 is shown with a thousands separator and yen sign, so the wait ends once
        // 1,200円 appears.
        waitUntil(() -> text(screen, R.id.emp_setting_tv_pay_view).equals("1,200円"));
    }

    @Test
    public void registeringMakesTheApplicantStaffShownOnTab2() {
        ActivityEmpNewsetting_v2 screen = newStaff().get();
        assertEquals("高橋 美咲", text(screen, R.id.emp_newSetting_tv_title));
        grade9(screen);
        screen.findViewById(R.id.register).performClick();
        // A grade is chosen but no wage yet, so register stops on the wage toast instead of
        // finishing.
        assertEquals("時給を入力してください。", ShadowToast.getTextOfLatestToast());
        wage1200(screen);
        ((EditText) screen.findViewById(R.id.emp_newSetting_tv_family)).setText("1");
        screen.findViewById(R.id.register).performClick();
        // The screen finishing marks that the registration went through.
        waitUntil(screen::isFinishing);
        assertEquals("[]", StubServer.cleartext());

        JSONObject worker = serverRow("workers", "s_workerId", "W0003");
        // Status W replaces R, the value the applicant row still holds when registration is
        // refused in the next test.
        assertEquals("W", worker.optString("s_workerSttus"));
        assertEquals(9, worker.optInt("i_position"));
        assertEquals(1200, worker.optInt("i_base"));
        assertEquals(1, worker.optInt("i_dependents"));

        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        ListView list = dashboard.findViewById(R.id.detail_store);
        // Each row's texts are joined by |: name, employment type, pay and an empty last field.
        // The applicant appears once the dashboard list loads.
        waitUntil(() -> texts(list).contains("高橋 美咲|アルバイト|0円|"));
        assertFalse(texts(list).contains("高橋 美咲 / "));
    }

    @Test
    public void registeringWithoutAGradeIsCaughtBeforeTheServer() {
        ActivityEmpNewsetting_v2 screen = newStaff().get();
        screen.findViewById(R.id.register).performClick();
        assertEquals("職級を選択してください。", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The row is still R, so the grade check stops the registration before the server row
        // changes.
        assertEquals("R", serverRow("workers", "s_workerId", "W0003").optString("s_workerSttus"));
    }

    /** A contract new staff opens the rest screen, does there what onRest does, takes its result and registers. */
    private static void registerThroughRestScreen(Consumer<RestActivity_v2> onRest) {
        // Set before the screen is built, so it is present while the screen sets up.
        prefs().putString("item", "true");
        ActivityEmpNewsetting_v2 screen = newStaff("contract").get();
        screen.findViewById(R.id.v2_emp_setting_ib_btn).performClick();
        // The screen starts the rest screen for a result; that intent is taken and used to build
        // RestActivity_v2 directly.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        RestActivity_v2 rest = Robolectric.buildActivity(RestActivity_v2.class, started).setup().get();
        onRest.accept(rest);
        // Returns the rest screen's own result code and data to the new-staff screen, as on its
        // finish, before the grade and wage are filled.
        shadowOf(screen).receiveResult(started, shadowOf(rest).getResultCode(), shadowOf(rest).getResultIntent());
        grade9(screen);
        wage1200(screen);
        screen.findViewById(R.id.register).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void restPayDaysPickedOnTheRestScreenAreRegistered() {
        registerThroughRestScreen(rest -> {
            assertEquals("高橋 美咲", text(rest, R.id.v2_rest_edit_name));
            rest.findViewById(R.id.btn_check_wed).performClick();
            rest.findViewById(R.id.rest_time_modify_btn).performClick();
            latestDialog(Dialog.class).findViewById(R.id.v2_ib_rest_d_re_confirm).performClick();
        });
        JSONObject worker = serverRow("workers", "s_workerId", "W0003");
        // Wednesday was checked and confirmed, so it is stored as 1 and the rest flag is set.
        assertEquals(1, worker.optInt("s_weekWed"));
        assertEquals(1, worker.optInt("i_restFlag"));
    }

    @Test
    public void restDaysLeftWithTheBackKeyAreNotRegistered() {
        registerThroughRestScreen(rest -> {
            rest.findViewById(R.id.btn_check_wed).performClick();
            rest.onBackPressed();
        });
        // Leaving with back skips the confirm dialog, so Wednesday stays 0.
        assertEquals(0, serverRow("workers", "s_workerId", "W0003").optInt("s_weekWed"));
    }

    @Test
    public void recycledWeekRowShowsItsOwnDay() {
        ActivityEmpNewsetting_v2 screen = newStaff().get();
        ArrayList<ActivityEmpNewsetting_v2.WeekEntry> days = new ArrayList<>();
        days.add(screen.new WeekEntry("月", "1000"));
        days.add(screen.new WeekEntry("火", "1200"));
        WeekTimeAdapter adapter = new WeekTimeAdapter(screen, R.layout.v2_custom_week_list, days);
        ListView list = screen.findViewById(R.id.emp_newsetting_lv_payList);
        View row = adapter.getView(0, null, list);
        // Row 0's view passed as convertView for position 1 comes back as the same View. It is
        // rebound to 火, with 1200 shown as 1,200円 and the option button tagged with position 1.
        assertEquals(row, adapter.getView(1, row, list));
        assertEquals("火|1,200円|", texts(row));
        assertEquals(1, row.findViewById(R.id.week_list_ib_option).getTag());
    }
}
