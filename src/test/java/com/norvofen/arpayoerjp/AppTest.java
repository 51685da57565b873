package com.norvofen.arpayoerjp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvofen.util.PrefStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the job tests: the replacement server with the sample seed, and waits for the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void seedSample() throws Exception {
        StubServer.start();
        seed(data -> { });
    }

    /** Seeds the server with the sample data as changed by the given edit. */
    protected static void seed(Edit edit) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
            edit.apply(data);
            StubServer.seed(data.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's background tasks and timers work. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the app starts an activity and returns its intent. */
    protected static Intent waitForStart() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The app's preferences, as the screens read and write them. */
    protected static PrefStore prefs() {
        return new PrefStore(RuntimeEnvironment.getApplication());
    }

    /** The server's row of a table whose key has the value, or null. */
    protected static JSONObject serverRow(String table, String key, String value) {
        JSONArray rows = StubServer.state().optJSONArray(table);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) return rows.optJSONObject(i);
        }
        return null;
    }

    /** The text of a text view on the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into an edit text on the screen. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the log-in screen, types the id and password and taps log-in. */
    protected static ActivityLogin typeLogin(String id, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.input_bestAdmin, id);
        type(login, R.id.pwd, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Waits until the latest dialog is one of the type and showing, and returns it. */
    protected static <T extends Dialog> T latestDialog(Class<T> type) {
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps the dialog's positive button and runs the main looper (its listener and the dismiss run there). */
    protected static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's confirmation (the latest AlertDialog, showing) and taps its positive button. */
    protected static void confirm() {
        clickPositive(latestDialog(AlertDialog.class));
    }

    /** Taps the field, sets the date picker it opens to the day and confirms it, until it has closed. */
    protected static void pickDate(View field, LocalDate day) {
        field.performClick();
        DatePickerDialog picker = latestDialog(DatePickerDialog.class);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        clickPositive(picker);
        waitUntil(() -> !picker.isShowing());
    }

    /** Taps the field, sets the time picker it opens to the time and confirms it, until it has closed. */
    protected static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = latestDialog(TimePickerDialog.class);
        picker.updateTime(hour, minute);
        clickPositive(picker);
        waitUntil(() -> !picker.isShowing());
    }

    /** The texts of a list once it has laid out its rows. */
    protected static String listTexts(Activity screen, int listId) {
        View list = screen.findViewById(listId);
        waitUntil(() -> !list.isLayoutRequested());
        return texts(list);
    }

    /** The texts of the shown text views under a view, each followed by '|'. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (!view.isShown()) return "";
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }

    protected interface Edit {
        void apply(JSONObject data) throws Exception;
    }
}
