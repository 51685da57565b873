/*
 * Checks the v2 pay statement, ActivityPastPayList_v2, and the withholding tax screen,
 * Activity_tax, for STORE. The statement is opened with either "where" value the dashboard sends.
 * "store-main-past" fills this month's range and totals with no click, while "side-bar-past" waits
 * for picked dates and a calculator tap. Results arrive later than the build, so tests poll a
 * total with waitUntil before reading rows. Date checks surface through toasts and the stop date
 * text.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.norvofen.arpayoerjp.v2.main.Activity_tax;
import com.norvofen.arpayoerjp.v2.storeManage.ActivityPastPayList_v2;

import java.time.LocalDate;
import java.time.YearMonth;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay statement (ActivityPastPayList_v2) and the withholding tax (Activity_tax) of store S0001, as its dashboard opens them. */
public class PayStatementTest extends StoreTest {
    /**
     * Computed once when the class loads, so every test here uses the same previous month.
     */
    private static final YearMonth LAST_MONTH = YearMonth.now().minusMonths(1);

    private static ActivityPastPayList_v2 statement(String where) {
        return Robolectric.buildActivity(ActivityPastPayList_v2.class,
                intent(ActivityPastPayList_v2.class).putExtra("storeId", STORE).putExtra("where", where)).setup().get();
    }

    @Test
    public void thisMonthFromTheDashboardHeaderComesAtOnce() {
        // Removes the commutes dated "this-month-02", walking backwards so a removal doesn't skip
        // the entry after it. The month's pay then falls to 10,900円, which is 5,500円 for 佐藤 花子
        // plus 5,400円 for 鈴木 一郎.
        seed(data -> {
            JSONArray commutes = data.getJSONArray("commutes");
            for (int i = commutes.length() - 1; i >= 0; i--) {
                if (commutes.getJSONObject(i).getString("s_goOfficeDate").equals("this-month-02")) commutes.remove(i);
            }
        });
        ActivityPastPayList_v2 screen = statement("store-main-past");
        waitUntil(() -> text(screen, R.id.tv_totPay).equals("10,900円"));
        // On the header path the range is fixed to the first of this month through today.
        assertEquals(YearMonth.now().atDay(1).toString(), text(screen, R.id.tv_start_date));
        assertEquals(LocalDate.now().toString(), text(screen, R.id.tv_stop_date));
        assertEquals("5,000円", text(screen, R.id.tv_totAdvance));
        assertEquals("10,900円", text(screen, R.id.tv_totCost));
        String rows = texts(screen.findViewById(R.id.lv_payCalculatorList));
        assertTrue(rows, rows.contains("佐藤 花子") && rows.contains("5,500円") && rows.contains("5,000円") && rows.contains("副店長"));
        assertTrue(rows, rows.contains("鈴木 一郎") && rows.contains("5,400円"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void anyDateRangeFromTheSideMenu() {
        ActivityPastPayList_v2 screen = statement("side-bar-past");
        pickDate(screen.findViewById(R.id.ll_start_past_date), LAST_MONTH.atDay(1));
        pickDate(screen.findViewById(R.id.ll_stop_past_date), LAST_MONTH.atDay(15));
        screen.findViewById(R.id.ib_calculator).performClick();
        // Days 1 to 15 of last month give 11,950円, which is 3,150円 for 伊藤 誠 plus 8,800円 for 佐藤 花子,
        // with no advances.
        waitUntil(() -> text(screen, R.id.tv_totPay).equals("11,950円"));
        assertEquals("0円", text(screen, R.id.tv_totAdvance));
        String rows = texts(screen.findViewById(R.id.lv_payCalculatorList));
        assertTrue(rows, rows.contains("伊藤 誠") && rows.contains("退職者") && rows.contains("3,150円"));
        assertTrue(rows, rows.contains("佐藤 花子") && rows.contains("8,800円") && rows.contains("鈴木 一郎"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void calculatingChecksTheDates() {
        ActivityPastPayList_v2 screen = statement("side-bar-past");
        screen.findViewById(R.id.ib_calculator).performClick();
        assertEquals("開始日を選択してください。", ShadowToast.getTextOfLatestToast());
        // A stop day before the start day is refused with a toast and leaves the stop date at "-".
        // A February stop after a 31 January start is accepted.
        pickDate(screen.findViewById(R.id.ll_start_past_date), LAST_MONTH.atDay(15));
        pickDate(screen.findViewById(R.id.ll_stop_past_date), LAST_MONTH.atDay(1));
        assertEquals("開始日を確認してください。", ShadowToast.getTextOfLatestToast());
        assertEquals("-", text(screen, R.id.tv_stop_date));
        pickDate(screen.findViewById(R.id.ll_start_past_date), LocalDate.of(2026, 1, 31));
        pickDate(screen.findViewById(R.id.ll_stop_past_date), LocalDate.of(2026, 2, 2));
        assertEquals("2026-02-02", text(screen, R.id.tv_stop_date));
    }

    @Test
    public void aStopDayEqualToTheStartDayIsTaken() {
        ActivityPastPayList_v2 screen = statement("side-bar-past");
        // The loop below asks validateStartDate about this same 15th; a result of 1 means the
        // equal day is taken.
        pickDate(screen.findViewById(R.id.ll_start_past_date), LAST_MONTH.atDay(15));
        // the check reads the clock for each day; many runs cross a millisecond between the two reads
        for (int i = 0; i < 10000; i++) assertEquals(1, (int) screen.validateStartDate(LAST_MONTH.getYear(), LAST_MONTH.getMonthValue(), 15));
    }

    private static Activity_tax tax() {
        // Activity_tax reads its store from the "sotreid" extra, the same key the dashboard's tax
        // entry sends.
        return Robolectric.buildActivity(Activity_tax.class, intent(Activity_tax.class).putExtra("sotreid", STORE)).setup().get();
    }

    /**
     * Taps a year or month field, sets the value on the NumberPicker of the dialog that opens, and
     * confirms with its OK button.
     */
    private static void pick(Activity_tax screen, int field, int value) {
        screen.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.birthdayPicker)).setValue(value);
        ((Button) picker.findViewById(R.id.birthday_btn_ok)).performClick();
    }

    @Test
    public void withholdingTaxOfAMonthPerEmployee() {
        Activity_tax screen = tax();
        pick(screen, R.id.tax_1, LAST_MONTH.getYear());
        pick(screen, R.id.tax_2, LAST_MONTH.getMonthValue());
        assertEquals(LAST_MONTH.getMonthValue() + "月", text(screen, R.id.tax_2));
        screen.findViewById(R.id.tax_search).performClick();
        // The tax total of 1,219 is 321円 plus 898円 from the two rows. Each row's net is pay minus
        // tax, for example 3,150 − 321 = 2,829.
        waitUntil(() -> text(screen, R.id.tax_top).equals("1,219"));
        String all = texts(screen.getWindow().getDecorView());
        assertTrue(all, all.contains("源泉徴収税額合計：|1,219|円|人件費合計：|11,950|円|") && all.contains("|氏名|人件費|源泉徴収税額|差引支給額|"));
        View list = screen.findViewById(R.id.tax_list);
        waitUntil(() -> texts(list).contains("伊藤 誠|3,150円|321円|2,829円|"));
        assertTrue(texts(list), texts(list).contains("佐藤 花子|8,800円|898円|7,902円|"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void aMonthWithoutPayGetsTheNoDataDialog() {
        Activity_tax screen = tax();
        // Only the year moves back, to one with no seeded pay, so the search shows the no-data
        // dialog instead of rows.
        pick(screen, R.id.tax_1, LAST_MONTH.getYear() - 1);
        screen.findViewById(R.id.tax_search).performClick();
        assertTrue(texts(latestDialog(AlertDialog.class).getWindow().getDecorView()).contains("人件費の内訳がなく、\n検索結果がありません。"));
        assertEquals("[]", StubServer.cleartext());
    }
}
