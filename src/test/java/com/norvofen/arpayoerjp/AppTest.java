package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.PrefStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Base of the job tests: the replacement server with the sample seed, and waits for the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void seedSample() throws Exception {
        StubServer.start();
        seed(data -> { });
    }

    /** Lets the app's tasks end within their test: one that ends later posts its result into the start of the next. */
    @After
    public void endBackgroundTasks() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] idleChecks = {0}; // twice idle in a row: a task handed to a thread shows active only once the thread takes it
        waitUntil(() -> (idleChecks[0] = tasks.getActiveCount() == 0 ? idleChecks[0] + 1 : 0) > 1);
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

    /** The home as the intent opens it for the logged-in owner, once its stores have loaded (or the wizard was started). */
    protected static ActivityController<ActivityMain_v2> homeController(Intent intent) {
        assertEquals(ActivityMain_v2.class.getName(), className(intent));
        prefs().putString("state", "true");
        prefs().putString("esntlId", "ER0001");
        ActivityController<ActivityMain_v2> controller = Robolectric.buildActivity(ActivityMain_v2.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.store_list);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        return controller;
    }

    /** The home as the log-in opens it. */
    protected static ActivityController<ActivityMain_v2> homeController() {
        return homeController(new Intent(RuntimeEnvironment.getApplication(), ActivityMain_v2.class).putExtra("totalData", "{}"));
    }

    protected static ActivityMain_v2 home() {
        return homeController().get();
    }

    /** The shown row of a list at the position after its header rows, once the list has laid it out. */
    protected static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        waitUntil(() -> list.getChildCount() > position + list.getHeaderViewsCount());
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    /** A tap as a touch listener sees it: down, then up. */
    protected static void touch(View view) {
        touch(view, 1, 1);
    }

    /** A finger's tap where the view shows in its window: the window's views decide which one takes it. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The part of the view that shows in its window once running animations have ended, or null if none does. */
    protected static Rect shownPart(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) ? shown : null;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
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

    /** The texts of the visible text views under a view (on the screen or not yet attached), each followed by '|'. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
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
