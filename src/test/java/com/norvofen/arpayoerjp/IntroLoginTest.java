/*
 * Covers start-up and sign-in. ActivityIntro either opens the login screen, shows a maintenance
 * dialog, or signs in from the saved state, id and pw preferences. ActivityLogin signs in by typed
 * credentials or through a hidden operator panel. Each test edits the server seed or the
 * preferences before building an activity, then checks the started Intent, toasts, dialogs and
 * saved preferences. Server answers arrive asynchronously, so results are awaited with waitUntil()
 * or waitForStart().
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norvofen.arpayoerjp.dialog.EmergencyDialog;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IntroLoginTest extends AppTest {
    @Test
    public void introWithoutSavedLoginOpensLogin() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // The label reads 1.0, the same version that a server appVersion of 2.0 exceeds in the
        // update test below.
        assertEquals("ver : 1.0", text(intro, R.id.tvAppVersion));
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void introWhoseServerCheckFailsOpensLogin() {
        // Removing the server object makes the server check fail, and the intro falls back to
        // login rather than stalling.
        seed(data -> data.remove("server"));
        Robolectric.buildActivity(ActivityIntro.class).setup();
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
    }

    @Test
    public void maintenanceShowsServerMessageAndDismissClosesApp() {
        // Maintenance mode shows both server messages, joined by a newline, in an EmergencyDialog;
        // dismissing the dialog finishes the intro.
        seed(data -> data.getJSONObject("server").put("serverCheck", true).put("s_msg1", "点検中").put("s_msg2", "10時まで"));
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EmergencyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("点検中\n10時まで"));
        dialog.dismiss();
        waitUntil(intro::isFinishing);
    }

    @Test
    public void loginWithRightPasswordOpensHomeAndSavesLogin() {
        // A correct password opens the new home with totalData holding the owner's id. It saves
        // state=true and the esntlId ER0001 for automatic sign-in, and the login screen finishes.
        ActivityLogin login = typeLogin("owner@example.com", "pass1234");
        Intent home = waitForStart();
        assertEquals(ActivityMain_v2.class.getName(), className(home));
        assertTrue(home.getStringExtra("totalData").contains("ER0001"));
        assertEquals("true", prefs().getString("state", ""));
        assertEquals("ER0001", prefs().getString("esntlId", ""));
        assertTrue(login.isFinishing());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void loginWithWrongPasswordShowsErrorAndStays() {
        ActivityLogin login = typeLogin("owner@example.com", "wrong");
        // The error toast follows the server's answer, so it is awaited; no screen starts and the
        // login screen stays open.
        waitUntil(() -> "IDまたはパスワードが間違っています。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void loginWithEmptyPasswordIsCaughtBeforeTheServer() {
        typeLogin("owner@example.com", "");
        // Checked without waiting, because the empty password is rejected before any request is
        // made.
        assertEquals("パスワードを入力してください。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introLogsInBySavedLogin() {
        // Saved state, id and pw let the intro sign in without ever showing the login screen.
        prefs().putString("state", "true");
        prefs().putString("id", "owner@example.com");
        prefs().putString("pw", "pass1234");
        Robolectric.buildActivity(ActivityIntro.class).setup();
        Intent home = waitForStart();
        assertEquals(ActivityMain_v2.class.getName(), className(home));
        assertEquals("ER0001", prefs().getString("esntlId", ""));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void introWhoseSavedLoginGetsNoAnswerOpensLogin() {
        // Without appVersion in the server data, the saved login gets no usable answer, and the
        // intro opens login.
        seed(data -> data.getJSONObject("server").remove("appVersion"));
        prefs().putString("state", "true");
        prefs().putString("id", "owner@example.com");
        prefs().putString("pw", "pass1234");
        Robolectric.buildActivity(ActivityIntro.class).setup();
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
    }

    @Test
    public void outdatedVersionShowsUpdateDialogWhoseNoGoesToLogin() {
        // A server version of 2.0, above the app's 1.0, shows an update AlertDialog. Its negative
        // button goes to login and resets state to false, so the next start does not sign in
        // automatically.
        seed(data -> data.getJSONObject("server").put("appVersion", "2.0"));
        prefs().putString("state", "true");
        prefs().putString("id", "owner@example.com");
        prefs().putString("pw", "pass1234");
        Robolectric.buildActivity(ActivityIntro.class).setup();
        latestDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
        assertEquals("false", prefs().getString("state", ""));
    }

    @Test
    public void operatorLogsInAfterTheHiddenCornerTaps() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Ten hidden taps reveal the operator panel, in this order: 3 bottom-left, 1 top-left, 4
        // bottom-right, 2 top-right. On that panel, the operator's account, the owner's account
        // and the operator password sign in to the new home.
        int[][] taps = {{R.id.btn_bottom_left, 3}, {R.id.btn_top_left, 1}, {R.id.btn_bottom_right, 4}, {R.id.btn_top_right, 2}};
        for (int[] tap : taps) {
            for (int i = 0; i < tap[1]; i++) login.findViewById(tap[0]).performClick();
        }
        assertTrue(login.findViewById(R.id.ll_view_master).isShown());
        ((EditText) login.findViewById(R.id.input_masterAdmin)).setText("master@example.com");
        ((EditText) login.findViewById(R.id.input_bestAdmin)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.pwd)).setText("master5678");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(ActivityMain_v2.class.getName(), className(waitForStart()));
        assertEquals("[]", StubServer.cleartext());
    }
}
