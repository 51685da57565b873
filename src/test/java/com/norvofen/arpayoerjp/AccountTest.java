/*
 * Drives the account screens end to end under Robolectric against the stub server, starting each
 * test from the sample seed that AppTest loads, sometimes edited with seed. Tests type into views,
 * click, and build the next screen from the intent the app started. Server replies arrive on
 * background tasks, so they are awaited with waitForToast, waitUntil or waitForStart, while checks
 * made in a click handler are asserted at once from ShadowToast. Results are read from the screen
 * and from the server's data via owner or StubServer.state, and most tests also expect
 * StubServer.cleartext to be the empty JSON array.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvofen.arpayoerjp.coupon.ActivityCoupon;
import com.norvofen.arpayoerjp.login.ActivityFindId;
import com.norvofen.arpayoerjp.login.ActivityFindPassword;
import com.norvofen.arpayoerjp.login.ActivityResultId;
import com.norvofen.arpayoerjp.option.ActivityMyinfo;
import com.norvofen.arpayoerjp.option.ActivityOptions;
import com.norvofen.arpayoerjp.option.ActivityWithdrawal;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.arpayoerjp.v2.notice.ActivityMasterNoticeDetail;
import com.norvofen.arpayoerjp.v2.option.ActivityMyinfo_v2;
import com.norvofen.firebase.MyFirebaseInstanceIDService;
import com.norvofen.firebase.MyFirebaseMessagingService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: find id / password, sign up, account menu, my info, withdrawal, coupon, push notices. */
public class AccountTest extends AppTest {
    /**
     * Writes the preferences a logged-in owner has, so screens opened afterwards act for the
     * sample owner; the esntlId ER0001 is what the coupon test expects to find on the used coupon.
     */
    private static void savedLogin() {
        prefs().putString("state", "true");
        prefs().putString("id", "owner@example.com");
        prefs().putString("pw", "pass1234");
        prefs().putString("esntlId", "ER0001");
    }

    /** Whether a duplicate-check button shows "checked". */
    private static boolean checkedOk(Activity activity, int id) {
        // Compares the resource the button's current drawable was made from, as Robolectric's
        // shadow records it, with the passed-check image; polling this is how tests learn that the
        // duplicate check's reply has arrived.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.join_btn_check04;
    }

    private static void waitForToast(String text) {
        // Polls the main looper until the latest toast has exactly this text; a different or
        // missing toast ends in waitUntil's AssertionError after 200 rounds of 50 ms.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONObject owner(String emplyrId) {
        // Looks up by s_emplyrId, the login address; null means the server has no such owner,
        // which the sign-up and withdrawal tests rely on.
        return serverRow("owners", "s_emplyrId", emplyrId);
    }

    @Test
    public void findIdShowsTheMaskedIdOfNameAndMobile() {
        ActivityFindId find = Robolectric.buildActivity(ActivityFindId.class).setup().get();
        type(find, R.id.et_enter_name, "山田 太郎");
        type(find, R.id.et_enter_mobile, "090-1234-5678");
        find.findViewById(R.id.ib_find_id).performClick();
        // The hyphenated mobile number must still match the owner, and the result screen shows it
        // as 09012345678.
        Intent found = waitForStart();
        assertEquals("[]", StubServer.cleartext());
        assertEquals(ActivityResultId.class.getName(), className(found));
        ActivityResultId result = Robolectric.buildActivity(ActivityResultId.class, found).setup().get();
        assertEquals("own**@example.com", text(result, R.id.tv_result_email));
        assertEquals("山田 太郎", text(result, R.id.tv_result_name));
        assertEquals("09012345678", text(result, R.id.tv_result_mobile));
    }

    @Test
    public void findIdAsksForTheNameAndReportsAnUnknownPerson() {
        ActivityFindId find = Robolectric.buildActivity(ActivityFindId.class).setup().get();
        type(find, R.id.et_enter_mobile, "09012345678");
        find.findViewById(R.id.ib_find_id).performClick();
        // Asserted without waiting: a missing name is refused in the click handler, before any
        // request.
        assertEquals("名前を入力してください。", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_enter_name, "山田 花子");
        find.findViewById(R.id.ib_find_id).performClick();
        // A known mobile number with an unknown name gets the unknown-person reply, after a server
        // round trip.
        waitForToast("名前または電話番号の情報がありません。");
        assertNull(shadowOf(find).getNextStartedActivity());
        assertEquals("[]", StubServer.cleartext());
    }

    /** The server fails on the owner (no name): the lookup fails and no result screen opens. */
    @Test
    public void findIdReportsAFailedLookup() {
        seed(data -> data.getJSONArray("owners").getJSONObject(0).remove("s_userNm"));
        ActivityFindId find = Robolectric.buildActivity(ActivityFindId.class).setup().get();
        type(find, R.id.et_enter_name, "山田 太郎");
        type(find, R.id.et_enter_mobile, "09012345678");
        find.findViewById(R.id.ib_find_id).performClick();
        // The toast is the same as for an unknown person, so only the absent started activity
        // tells this failure apart.
        waitForToast("名前または電話番号の情報がありません。");
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void findPasswordIssuesATemporaryPasswordForAKnownAddress() throws Exception {
        ActivityFindPassword find = Robolectric.buildActivity(ActivityFindPassword.class).setup().get();
        type(find, R.id.et_enter_email, "owner@example.com");
        find.findViewById(R.id.ib_find_pass).performClick();
        waitForToast("該当するメールアドレスに仮パスワードが発行されました。");
        assertTrue(find.isFinishing());
        assertEquals("[]", StubServer.cleartext());
        // Only checks that the stored password no longer equals pass1234; the issued value is not
        // known to the test.
        assertFalse(owner("owner@example.com").getString("password").equals("pass1234"));
    }

    @Test
    public void findPasswordAsksToCheckAnUnknownAddress() throws Exception {
        ActivityFindPassword find = Robolectric.buildActivity(ActivityFindPassword.class).setup().get();
        type(find, R.id.et_enter_email, "nobody@example.com");
        find.findViewById(R.id.ib_find_pass).performClick();
        waitForToast("メールアドレスを確認してください。");
        // An unknown address keeps the screen open and leaves the owner's password as seeded.
        assertFalse(find.isFinishing());
        assertEquals("[]", StubServer.cleartext());
        assertEquals("pass1234", owner("owner@example.com").getString("password"));
    }

    @Test
    public void signUpCreatesAnOwnerWhoCanThenLogIn() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        // The sign-up link starts its screen directly, so the intent is read at once without
        // waiting.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivitySingup.class.getName(), className(started));
        ActivitySingup signup = Robolectric.buildActivity(ActivitySingup.class, started).setup().get();
        type(signup, R.id.et_signup_id, "new@example.com");
        type(signup, R.id.et_signup_pw, "newpass12");
        type(signup, R.id.et_signup_name, "佐々木 次郎");
        type(signup, R.id.et_signup_mobile, "090-5555-6666");
        signup.findViewById(R.id.ib_signupDobleCheck).performClick();
        // Sign-up is accepted only after the mobile duplicate check passes, which the button's
        // image shows.
        waitUntil(() -> checkedOk(signup, R.id.ib_signupDobleCheck));
        signup.findViewById(R.id.ib_signup).performClick();
        // Only the completion dialog's button finishes the sign-up screen.
        latestDialog(SignupCompleteDialog.class).findViewById(R.id.btn_check).performClick();
        assertTrue(signup.isFinishing());
        JSONObject owner = owner("new@example.com");
        // Stored without hyphens, so 090-5555-6666 becomes 09055556666; a new owner has no
        // s_limitDate.
        assertEquals("09055556666", owner.getString("s_mobileNo"));
        assertTrue(owner.isNull("s_limitDate"));

        // Reaching the v2 home with the new credentials shows the account can log in.
        typeLogin("new@example.com", "newpass12");
        assertEquals(ActivityMain_v2.class.getName(), className(waitForStart()));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void signUpWantsTheDuplicateCheckAndRefusesATakenNumber() throws Exception {
        ActivitySingup signup = Robolectric.buildActivity(ActivitySingup.class).setup().get();
        type(signup, R.id.et_signup_id, "new@example.com");
        type(signup, R.id.et_signup_pw, "newpass12");
        type(signup, R.id.et_signup_name, "佐々木 次郎");
        // 09012345678 is the sample owner's number, so the duplicate check will refuse it.
        type(signup, R.id.et_signup_mobile, "09012345678");
        signup.findViewById(R.id.ib_signup).performClick();
        assertEquals("携帯電話の重複確認をしてください。", ShadowToast.getTextOfLatestToast());
        signup.findViewById(R.id.ib_signupDobleCheck).performClick();
        waitForToast("既に存在している携帯電話番号です。");
        // A refused check does not count as done, so sign-up gives the same synchronous toast
        // again and no owner is created.
        signup.findViewById(R.id.ib_signup).performClick();
        assertEquals("携帯電話の重複確認をしてください。", ShadowToast.getTextOfLatestToast());
        assertNull(owner("new@example.com"));
    }

    @Test
    public void accountMenuShowsTheLoginIdAndLogOutReturnsToLogin() {
        savedLogin();
        ActivityOptions options = Robolectric.buildActivity(ActivityOptions.class).setup().get();
        assertEquals("owner@example.com", text(options, R.id.tv_option_account));
        options.findViewById(R.id.ll_logout).performClick();
        Intent login = shadowOf(options).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), className(login));
        // Log-out clears the task, so the menu is not left under the log-in screen, and it sets
        // state to false.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("false", prefs().getString("state", ""));
    }

    /** The server fails on the owner (no name): the account menu says so and opens no my-info screen. */
    @Test
    public void accountMenuReportsAFailedInfoLoad() {
        seed(data -> data.getJSONArray("owners").getJSONObject(0).remove("s_userNm"));
        savedLogin();
        ActivityOptions options = Robolectric.buildActivity(ActivityOptions.class).setup().get();
        options.findViewById(R.id.ll_edit_myInfo).performClick();
        // The info is loaded before the my-info screen would start, so the failure shows as a
        // toast and the menu starts nothing.
        waitForToast("登録情報の取得に失敗しました");
        assertNull(shadowOf(options).getNextStartedActivity());
    }

    /** The owner's password becomes one that must be encoded in a URL. */
    private static void seedAmpersandPassword() {
        // An unencoded & in a query string would end the parameter, so tests typing this password
        // pass only if it reaches the server whole.
        seed(data -> data.getJSONArray("owners").getJSONObject(0).put("password", "Sake&Tori9"));
    }

    /** The account menu's "edit my info": the screen started with the owner's info. */
    private static Intent myInfoIntent() {
        savedLogin();
        ActivityOptions options = Robolectric.buildActivity(ActivityOptions.class).setup().get();
        options.findViewById(R.id.ll_edit_myInfo).performClick();
        // The menu loads the owner's info before starting the screen, hence the wait instead of
        // reading the next started activity at once.
        return waitForStart();
    }

    @Test
    public void myInfoLoadsAndSavesNameAndCheckedMobileNumber() throws Exception {
        seedAmpersandPassword();
        Intent started = myInfoIntent();
        assertEquals(ActivityMyinfo_v2.class.getName(), className(started));
        ActivityMyinfo_v2 info = Robolectric.buildActivity(ActivityMyinfo_v2.class, started).setup().get();
        assertEquals("owner@example.com", text(info, R.id.et_myInfo_id));
        assertEquals("山田 太郎", text(info, R.id.et_myInfo_name));
        assertEquals("09012345678", text(info, R.id.et_myInfo_mobile));
        // The current password is typed as seeded, ampersand included.
        type(info, R.id.et_myInfo_pw, "Sake&Tori9");
        type(info, R.id.et_myInfo_name, "山田 次郎");
        type(info, R.id.et_myInfo_mobile, "080-9999-0000");
        info.findViewById(R.id.info_set).performClick();
        // Changing the mobile number needs a duplicate check first; this refusal comes from the
        // click handler.
        assertEquals("携帯電話の重複確認をしてください。", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.ib_myInfoDobleCheck).performClick();
        waitUntil(() -> checkedOk(info, R.id.ib_myInfoDobleCheck));
        info.findViewById(R.id.info_set).performClick();
        // Saving runs on a background task and finishes the screen when it is done.
        waitUntil(info::isFinishing);
        assertEquals("[]", StubServer.cleartext());
        JSONObject owner = owner("owner@example.com");
        assertEquals("山田 次郎", owner.getString("s_userNm"));
        assertEquals("08099990000", owner.getString("s_mobileNo"));
        // No new password was typed, so it must stay Sake&Tori9, which also shows it was sent
        // whole.
        assertEquals("Sake&Tori9", owner.getString("password"));
    }

    @Test
    public void myInfoPasswordChangeSendsBackToLogIn() throws Exception {
        ActivityMyinfo_v2 info = Robolectric.buildActivity(ActivityMyinfo_v2.class, myInfoIntent()).setup().get();
        type(info, R.id.et_myInfo_pw, "pass1234");
        type(info, R.id.et_myInfo_new_pw, "newpass99");
        // A confirmation that differs only in case is refused at once, so the comparison is
        // case-sensitive.
        type(info, R.id.et_myInfo_new_pw_conf, "NEWPASS99");
        info.findViewById(R.id.info_set).performClick();
        assertEquals("変更するパスワードを確認してください。", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_myInfo_new_pw_conf, "newpass99");
        info.findViewById(R.id.info_set).performClick();
        // A changed password logs the owner out: the log-in screen starts and state becomes false.
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
        assertEquals("[]", StubServer.cleartext());
        assertEquals("false", prefs().getString("state", ""));
        assertEquals("newpass99", owner("owner@example.com").getString("password"));
    }

    @Test
    public void myInfoRefusesAWrongCurrentPassword() throws Exception {
        ActivityMyinfo_v2 info = Robolectric.buildActivity(ActivityMyinfo_v2.class, myInfoIntent()).setup().get();
        type(info, R.id.et_myInfo_pw, "wrong");
        type(info, R.id.et_myInfo_name, "山田 次郎");
        info.findViewById(R.id.info_set).performClick();
        // The wrong current password is found only after the server replies, and the name stays as
        // seeded.
        waitForToast("現在のパスワードが一致しません。");
        assertFalse(info.isFinishing());
        assertEquals("[]", StubServer.cleartext());
        assertEquals("山田 太郎", owner("owner@example.com").getString("s_userNm"));
    }

    @Test
    public void oldMyInfoScreenSavesANewName() throws Exception {
        seedAmpersandPassword();
        // Reuses the v2 screen's intent and extras, pointed at the older ActivityMyinfo.
        Intent started = myInfoIntent().setClass(RuntimeEnvironment.getApplication(), ActivityMyinfo.class);
        ActivityMyinfo info = Robolectric.buildActivity(ActivityMyinfo.class, started).setup().get();
        assertEquals("山田 太郎", text(info, R.id.et_myInfo_name));
        type(info, R.id.et_myInfo_pw, "Sake&Tori9");
        type(info, R.id.et_myInfo_name, "山田 三郎");
        type(info, R.id.et_myInfo_new_pw, "newpass99");
        type(info, R.id.et_myInfo_new_pw_conf, "NEWPASS99");
        info.findViewById(R.id.info_set).performClick();
        assertEquals("変更するパスワードを確認してください。", ShadowToast.getTextOfLatestToast());
        // Clearing both new-password fields drops the password change; with the mobile untouched,
        // this save needs no duplicate check.
        type(info, R.id.et_myInfo_new_pw, "");
        type(info, R.id.et_myInfo_new_pw_conf, "");
        info.findViewById(R.id.info_set).performClick();
        waitUntil(info::isFinishing);
        assertEquals("[]", StubServer.cleartext());
        assertEquals("山田 三郎", owner("owner@example.com").getString("s_userNm"));
    }

    @Test
    public void withdrawalWantsConsentAndIsRefusedWhileStaffRemain() throws Exception {
        savedLogin();
        ActivityWithdrawal withdrawal = Robolectric.buildActivity(ActivityWithdrawal.class).setup().get();
        withdrawal.findViewById(R.id.ib_arpayo_withdraw).performClick();
        assertEquals("退会への同意にチェックしてください。", ShadowToast.getTextOfLatestToast());
        withdrawal.findViewById(R.id.ib_checkBox_withdraw).performClick();
        // With consent ticked, the seeded workers still count as staff, so the server refuses and
        // the survey panel stays hidden.
        withdrawal.findViewById(R.id.ib_arpayo_withdraw).performClick();
        waitForToast("アルバイトの退職処理を完了する必要があります。");
        assertFalse(withdrawal.findViewById(R.id.rl_withdraw_checkBox).isShown());
        assertEquals("[]", StubServer.cleartext());
        assertTrue(owner("owner@example.com") != null);
    }

    @Test
    public void withdrawalWithConsentAndSurveyRemovesTheOwner() throws Exception {
        seed(data -> {
            JSONArray workers = data.getJSONArray("workers");
            // Marking every worker's s_workerSttus as T leaves none remaining, which lets the
            // withdrawal go on.
            for (int i = 0; i < workers.length(); i++) workers.getJSONObject(i).put("s_workerSttus", "T");
        });
        savedLogin();
        ActivityWithdrawal withdrawal = Robolectric.buildActivity(ActivityWithdrawal.class).setup().get();
        withdrawal.findViewById(R.id.ib_checkBox_withdraw).performClick();
        withdrawal.findViewById(R.id.ib_arpayo_withdraw).performClick();
        waitUntil(() -> withdrawal.findViewById(R.id.rl_withdraw_checkBox).isShown());
        withdrawal.findViewById(R.id.ib_yes_withdraw).performClick();
        // The survey needs at least one reason; this toast comes from the click handler.
        assertEquals("1つ以上選択してください。", ShadowToast.getTextOfLatestToast());
        // The second reason is expected to reach the server's dropOuts as q02 = 1.
        withdrawal.findViewById(R.id.ll_withdrawal_check_2).performClick();
        withdrawal.findViewById(R.id.ib_yes_withdraw).performClick();
        // The confirm step shows the login id from preferences before the final agree.
        assertEquals("owner@example.com", text(withdrawal, R.id.et_confirm_id));
        withdrawal.findViewById(R.id.ib_agree_withdraw).performClick();
        waitUntil(() -> withdrawal.findViewById(R.id.rl_withdraw_result).isShown());
        assertEquals("[]", StubServer.cleartext());
        JSONObject state = StubServer.state();
        assertNull(owner("owner@example.com"));
        // After withdrawal the server holds neither the owner nor any store.
        assertEquals(0, state.getJSONArray("stores").length());
        assertEquals("1", state.getJSONArray("dropOuts").getJSONObject(0).getString("q02"));

        withdrawal.findViewById(R.id.rl_withdraw_result).performClick();
        // Tapping the result panel returns to log-in with state false, and the old credentials
        // then fail.
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
        assertEquals("false", prefs().getString("state", ""));
        typeLogin("owner@example.com", "pass1234");
        waitForToast("IDまたはパスワードが間違っています。");
    }

    /**
     * Builds a fresh coupon screen for each entry, so a repeat entry starts clean; callers wait
     * for the reply toast themselves.
     */
    private static ActivityCoupon enterCoupon(String key) {
        ActivityCoupon coupon = Robolectric.buildActivity(ActivityCoupon.class).setup().get();
        type(coupon, R.id.et_couponKey, key);
        coupon.findViewById(R.id.ib_coupon_add).performClick();
        return coupon;
    }

    @Test
    public void couponIsRegisteredOnceAndThenReportedUsed() throws Exception {
        // The end date is 30 days after today in ISO form, so the coupon is valid whenever the
        // test runs.
        String endDe = LocalDate.now().plusDays(30).toString();
        seed(data -> data.put("coupons", new JSONArray().put(new JSONObject().put("s_couponKey", "FREE-2025").put("s_endDe", endDe))));
        savedLogin();
        ActivityCoupon coupon = enterCoupon("FREE-2025");
        waitForToast("쿠폰 등록이 완료되었습니다.");
        assertTrue(coupon.isFinishing());
        // A registered coupon finishes the screen and then starts log-in.
        assertEquals(ActivityLogin.class.getName(), className(waitForStart()));
        JSONObject state = StubServer.state();
        // The coupon is bound to the esntlId that savedLogin wrote, and the owner's s_limitDate
        // stays null.
        assertEquals("ER0001", state.getJSONArray("coupons").getJSONObject(0).getString("s_esntlId"));
        assertTrue(state.getJSONArray("owners").getJSONObject(0).isNull("s_limitDate"));

        // The same key entered a second time is reported as used.
        enterCoupon("FREE-2025");
        waitForToast("이미 사용된 쿠폰입니다.");
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void couponRefusesAnEmptyUnknownOrExpiredKey() {
        seed(data -> data.put("coupons", new JSONArray().put(new JSONObject().put("s_couponKey", "OLD-2020").put("s_endDe", "last-month-01"))));
        savedLogin();
        enterCoupon("");
        // An empty key is refused in the click handler; the unknown and expired keys need a server
        // reply.
        assertEquals("쿠폰번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        enterCoupon("NO-SUCH");
        waitForToast("쿠폰 번호를 확인하세요.");
        enterCoupon("OLD-2020");
        waitForToast("만료된 쿠폰입니다.");
    }

    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time, so the arguments must alternate key and value; an odd
        // count runs past the array's end.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Calls onMessageReceived directly on a created service, as the messaging library would on
        // delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void noticePushShowsANotificationWhoseTapOpensTheNoticeAfterLogIn() {
        push("title", "お知らせ", "body", "新機能のお知らせ", "push_type", "notice", "master_notice_id", "2");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("お知らせ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新機能のお知らせ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap opens ActivityIntro rather than the notice, so the app goes through its log-in
        // step first.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityIntro.class.getName(), className(tap));

        savedLogin();
        // With a saved login, the intro forwards to the v2 home, and the notice id goes with it.
        Robolectric.buildActivity(ActivityIntro.class, tap).setup();
        Intent home = waitForStart();
        assertEquals(ActivityMain_v2.class.getName(), className(home));
        // create() alone is enough, since the home starts the detail screen while being created;
        // the pushed string 2 arrives as the int 2.
        ActivityMain_v2 main = Robolectric.buildActivity(ActivityMain_v2.class, home).create().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMasterNoticeDetail.class.getName(), className(detail));
        assertEquals(2, detail.getIntExtra("masterNoticeId", 0));
    }

    @Test
    public void twoNoticePushesOfEqualLengthShowTwoNotificationsEachOpeningItsNotice() {
        push("title", "お知らせ", "body", "新機能のお知らせ", "push_type", "notice", "master_notice_id", "2");
        // Both bodies have the same length, yet two separate notifications must remain, the first
        // still opening notice 2.
        push("title", "お知らせ", "body", "営業日のお知らせ", "push_type", "notice", "master_notice_id", "3");
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, shown.size());
        // The extra's key is the app's push_value string resource.
        String key = RuntimeEnvironment.getApplication().getString(R.string.push_value);
        assertEquals(2, shadowOf(shown.get(0).contentIntent).getSavedIntent().getIntExtra(key, 0));
    }

    @Test
    public void pushWithoutTextShowsNothing() {
        // The data has no body key, so no notification is shown.
        push("title", "お知らせ", "push_type", "notice", "master_notice_id", "2");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void refreshedTokenIsSentAtTheNextLogIn() throws Exception {
        prefs().putString("deviceKey", "old-token");
        // onTokenRefresh stores the current token under deviceKey, replacing old-token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("deviceKey", ""));
        typeLogin("owner@example.com", "pass1234");
        waitForStart();
        // The next log-in sends the stored token, and the server keeps it on the owner.
        assertEquals(token, owner("owner@example.com").getString("deviceKey"));
    }
}
