package com.norvofen.stubserver;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's data, kept in memory as the seed's tables of JSON rows, and the money computed from it.
 * Keys the app reads keep their wire names (s_ text, i_ number); keys only the server uses are plain.
 * <pre>
 * server         {serverCheck, s_msg1, s_msg2, s_msg3, appVersion}  one object: maintenance flag and messages,
 *                the app version that may log in
 * masters        {masterId, password}  operator accounts
 * owners         {s_esntlId, s_emplyrId, password, s_userNm, s_mobileNo, i_totStore, i_totAlba (plan slots),
 *                s_limitDate (null: no paid plan), i_selectedItem (opt), deviceKey, s_sbscrbDe (joined, opt),
 *                s_recomId, s_staffCode (the referrer, opt)}
 * stores         {s_storeId, s_esntlId (owner), s_storeNm, s_storeSttus, s_telNo, s_crn, s_adres, i_unit and
 *                the other store settings that main2.do lists, s_loginId1/2, s_loginPw1/2, s_memo1/2 (sub-admins, opt)}
 * workers        {s_workerId, s_storeId, s_esntlId (the staff member), s_mberNm, s_mobileNo, s_birth,
 *                s_workerSttus (R join request, W working, N refused, T retired), and once registered the pay
 *                settings i_position, i_base, i_chgeBase, s_applyDe, s_regDe, s_startDt, i_restFlag, i_dependents,
 *                s_weekMon … s_weekSun (contract rest days, 0/1), earlierWages [{s_until, i_wage}] (wages replaced
 *                by later changes, oldest first), and once retired (T) i_eval, s_retireDe}
 * commutes       {i_commuteId, s_workerId, s_goOfficeDate, s_goOfficeTime, s_leaveOfficeDate, s_leaveOfficeTime}
 *                (no leave keys while the worker is at work)
 * advances       {i_advanceId, s_workerId, i_advanceCost, s_contents, s_regDe}
 * restAllowances {s_workerId, i_dayYear, i_restWeekNum, i_restAllowance}  amounts the owner set for a week
 * masterNotices  {i_masterNoticeId, s_masterNoticeTitle, s_regDe, s_contents, readBy: [owner s_esntlId]}
 * storeNotices   {i_noticeId, s_storeId, s_noticeComment, s_noticeSttus (P shown to staff, S not), s_regDe}  a
 *                store's notices to its staff; its notice screen edits the one picked in the list, from the
 *                dashboard the latest
 * wifiSettings   {s_storeId, macAdres ("null": none), wifiNm, wifiSttus, gpsAdres, gpsLatitude, gpsLongitude, gpsSttus}
 *                a store's clock-in place: Wi-Fi and GPS place, each check on (1) or off (0)
 * coupons        {s_couponKey, s_endDe (last day of use), and once used s_esntlId (owner), s_useDe}
 * dropOuts       {s_esntlId, s_emplyrId, q01 … q06 (survey answers 0/1)}  owners who left
 * items          {i_itemId and the m.itemInst2.do query: buyerId (owner), sku, orderId, purchaseState …}  Play
 *                subscriptions the app restored; owners may also hold i_paPoint (Pa points)
 * </pre>
 * A seed date written "this-month-DD" or "last-month-DD" is read as that day of the current or the last month.
 */
final class Data {
    /** The night premium: this percent of the wage for minutes between 22:00 and 05:00, in stores whose s_overSttus is P. */
    static final int NIGHT_RATE = 25;
    /** Store and employee slots of a new owner, who has no paid plan. */
    static final int FREE_STORES = 2, FREE_ALBA = 5;

    /** The withholding tax on a month's pay: a plain stand-in rule, 10.21% rounded down. */
    static int withholdingTax(int pay) {
        return (int) (pay * 1021L / 10000);
    }

    private JSONObject root;

    Data(String seed) throws JSONException {
        load(seed);
    }

    /** Replaces all data with a seed. */
    void load(String seed) throws JSONException {
        root = (JSONObject) resolveDates(new JSONObject(seed));
    }

    String state() {
        return root.toString();
    }

    JSONObject server() throws JSONException {
        return root.getJSONObject("server");
    }

    /** The rows of a table whose key has the given value. */
    List<JSONObject> rows(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = root.optJSONArray(table);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.optString(key).equals(value)) rows.add(row);
        }
        return rows;
    }

    List<JSONObject> allRows(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = root.optJSONArray(table);
        for (int i = 0; all != null && i < all.length(); i++) rows.add(all.getJSONObject(i));
        return rows;
    }

    /** The first row of a table whose key has the given value, or null. */
    JSONObject row(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = rows(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Registered staff of a store who have not retired: the ones that take employee slots. */
    int staffCount(JSONObject store) throws JSONException {
        return (int) rows("workers", "s_storeId", store.getString("s_storeId")).stream()
                .filter(w -> w.optString("s_workerSttus").equals("W")).count();
    }

    /** Operator notices the owner has not read. */
    int unreadNotices(String esntlId) throws JSONException {
        int unread = 0;
        JSONArray notices = root.optJSONArray("masterNotices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            if (!contains(notices.getJSONObject(i).optJSONArray("readBy"), esntlId)) unread++;
        }
        return unread;
    }

    static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) return true;
        }
        return false;
    }

    /** Money over a date range: pay for worked time, night premium, rest allowances, advances. */
    static final class Totals {
        int cost, plusCost, restAllowance, advance;
        long minutes;

        void add(Totals t) {
            minutes += t.minutes;
            cost += t.cost;
            plusCost += t.plusCost;
            restAllowance += t.restAllowance;
            advance += t.advance;
        }

        /** Puts the totals under their wire names i_cost, i_plusCost, i_restAllowance, i_advance. */
        JSONObject into(JSONObject o) throws JSONException {
            return o.put("i_cost", cost).put("i_plusCost", plusCost).put("i_restAllowance", restAllowance).put("i_advance", advance);
        }
    }

    Totals storeTotals(JSONObject store, LocalDate from, LocalDate to) throws JSONException {
        Totals t = new Totals();
        for (JSONObject worker : rows("workers", "s_storeId", store.getString("s_storeId"))) {
            t.add(workerTotals(worker, store, from, to));
        }
        return t;
    }

    /**
     * A worker's money from `from` to `to` (both included): each finished shift that starts in the range is paid
     * its minutes outside the store's break windows, cut down to the store's time unit, at the wage of its day;
     * the rest allowance of each week whose Saturday is in the range (restAllowance); advances on the day they were given.
     */
    Totals workerTotals(JSONObject worker, JSONObject store, LocalDate from, LocalDate to) throws JSONException {
        Totals t = shifts(worker, store, from, to);
        String workerId = worker.getString("s_workerId");
        for (LocalDate saturday = from.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)); !saturday.isAfter(to); saturday = saturday.plusWeeks(1)) {
            t.restAllowance += restAllowance(worker, store, saturday);
        }
        for (JSONObject a : rows("advances", "s_workerId", workerId)) {
            if (within(LocalDate.parse(a.getString("s_regDe")), from, to)) t.advance += a.getInt("i_advanceCost");
        }
        return t;
    }

    /** Worked minutes, pay and night premium of the finished shifts that start from `from` to `to`. */
    private Totals shifts(JSONObject worker, JSONObject store, LocalDate from, LocalDate to) throws JSONException {
        Totals t = new Totals();
        int unit = Math.max(1, store.getInt("i_unit"));
        for (JSONObject c : rows("commutes", "s_workerId", worker.getString("s_workerId"))) {
            if (!c.has("s_leaveOfficeDate") || !within(LocalDate.parse(c.getString("s_goOfficeDate")), from, to)) continue;
            LocalDateTime in = LocalDateTime.parse(c.getString("s_goOfficeDate") + "T" + c.getString("s_goOfficeTime"));
            LocalDateTime out = LocalDateTime.parse(c.getString("s_leaveOfficeDate") + "T" + c.getString("s_leaveOfficeTime"));
            long minutes = 0, night = 0;
            for (LocalDateTime[] part : paidParts(store, in, out)) {
                minutes += Duration.between(part[0], part[1]).toMinutes();
                night += nightMinutes(part[0], part[1]);
            }
            int wage = dayWage(worker, in.toLocalDate());
            t.minutes += minutes;
            t.cost += (minutes - minutes % unit) * wage / 60;
            if (store.optString("s_overSttus").equals("P")) t.plusCost += night * wage * NIGHT_RATE / 100 / 60;
        }
        return t;
    }

    /**
     * The paid parts of a shift: all of it, less, in a store whose break time (s_breakTimeSttus) is on, break window 1
     * and 2 (each while its own s_breakTime1Sttus / s_breakTime2Sttus is on) on the weekdays the store ticks (s_breakMon …).
     * A window's times are HHmm; one that ends at or before its start ends the next day.
     */
    static List<LocalDateTime[]> paidParts(JSONObject store, LocalDateTime in, LocalDateTime out) {
        List<LocalDateTime[]> parts = new ArrayList<>();
        if (out.isAfter(in)) parts.add(new LocalDateTime[] {in, out});
        if (!store.optString("s_breakTimeSttus").equals("P")) return parts;
        for (LocalDate d = in.toLocalDate().minusDays(1); !d.isAfter(out.toLocalDate()); d = d.plusDays(1)) {
            if (!store.optString("s_break" + d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)).equals("1")) continue;
            for (int window = 1; window <= 2; window++) {
                String start = store.optString("s_breakTime" + window + "Start"), end = store.optString("s_breakTime" + window + "End");
                if (!store.optString("s_breakTime" + window + "Sttus").equals("P") || !start.matches("\\d{4}") || !end.matches("\\d{4}")) continue;
                LocalDateTime from = d.atTime(Integer.parseInt(start.substring(0, 2)), Integer.parseInt(start.substring(2)));
                LocalDateTime to = d.atTime(Integer.parseInt(end.substring(0, 2)), Integer.parseInt(end.substring(2)));
                if (!to.isAfter(from)) to = to.plusDays(1);
                List<LocalDateTime[]> left = new ArrayList<>();
                for (LocalDateTime[] p : parts) {
                    if (from.isAfter(p[0])) left.add(new LocalDateTime[] {p[0], from.isBefore(p[1]) ? from : p[1]});
                    if (to.isBefore(p[1])) left.add(new LocalDateTime[] {to.isAfter(p[0]) ? to : p[0], p[1]});
                }
                parts = left;
            }
        }
        return parts;
    }

    /**
     * The rest allowance of the Sunday–Saturday week that ends on a Saturday, in a store whose 週休手当 (s_restSttus) is
     * on: the owner's amount where one is set for the week (restAllowances), else, for the normal type, a week with
     * 15 h or more worked gives (hours worked, at most 40) / 40 × 8 h × the wage, rounded down; for the contract type 0.
     */
    int restAllowance(JSONObject worker, JSONObject store, LocalDate saturday) throws JSONException {
        if (!store.optString("s_restSttus").equals("P")) return 0;
        JSONObject set = restRow(worker.getString("s_workerId"), saturday);
        if (set != null) return set.getInt("i_restAllowance");
        long minutes = shifts(worker, store, saturday.minusDays(6), saturday).minutes;
        if (!store.optString("s_restType").equals("normal") || minutes < 15 * 60) return 0;
        return (int) (Math.min(minutes, 40 * 60) * 8 * wage(worker, saturday) / (40 * 60));
    }

    /** The owner's rest allowance row of a worker's week (i_dayYear and i_restWeekNum name its Saturday, weekEnd), or null. */
    JSONObject restRow(String workerId, LocalDate saturday) throws JSONException {
        for (JSONObject r : rows("restAllowances", "s_workerId", workerId)) {
            if (weekEnd(r.getInt("i_dayYear"), r.getInt("i_restWeekNum")).equals(saturday)) return r;
        }
        return null;
    }

    /** Whether a worker has a finished shift that starts from `from` to `to`. */
    boolean worked(JSONObject worker, LocalDate from, LocalDate to) throws JSONException {
        return rows("commutes", "s_workerId", worker.getString("s_workerId")).stream()
                .anyMatch(c -> c.has("s_leaveOfficeDate") && within(LocalDate.parse(c.optString("s_goOfficeDate")), from, to));
    }

    /** The hourly wage on a day: i_chgeBase from s_applyDe on, i_base before it. */
    static int wage(JSONObject worker, LocalDate day) throws JSONException {
        JSONArray earlier = worker.optJSONArray("earlierWages");
        for (int i = 0; earlier != null && i < earlier.length(); i++) {
            if (day.isBefore(LocalDate.parse(earlier.getJSONObject(i).getString("s_until")))) return earlier.getJSONObject(i).getInt("i_wage");
        }
        String applyDe = worker.optString("s_applyDe");
        boolean changed = worker.has("i_chgeBase") && !applyDe.isEmpty() && !day.isBefore(LocalDate.parse(applyDe));
        return changed ? worker.getInt("i_chgeBase") : worker.getInt("i_base");
    }

    /** The wage a day's shift is paid at: that weekday's wage where one is set (v1 pay settings), else wage(). */
    static int dayWage(JSONObject worker, LocalDate day) throws JSONException {
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), applyDe = worker.optString("s_applyDe");
        boolean changed = !applyDe.isEmpty() && !day.isBefore(LocalDate.parse(applyDe));
        return worker.optInt(changed ? "i_chge" + weekday : "i_" + weekday.toLowerCase(), wage(worker, day));
    }

    /** Sets the wage from a day on; a change already in force by then becomes the base, the base before it an earlier wage. */
    static void changeWage(JSONObject worker, int wage, LocalDate from) throws JSONException {
        if (wage == wage(worker, from)) return;
        String applyDe = worker.optString("s_applyDe");
        if (!applyDe.isEmpty() && !from.isBefore(LocalDate.parse(applyDe))) {
            JSONArray earlier = worker.has("earlierWages") ? worker.getJSONArray("earlierWages") : new JSONArray();
            worker.put("earlierWages", earlier.put(new JSONObject().put("s_until", applyDe).put("i_wage", worker.getInt("i_base"))));
            worker.put("i_base", worker.getInt("i_chgeBase")).put("s_regDe", applyDe);
        }
        worker.put("i_chgeBase", wage).put("s_applyDe", from.toString());
    }

    /** Worked minutes of a finished shift. */
    static long shiftMinutes(JSONObject c) throws JSONException {
        LocalDateTime in = LocalDateTime.parse(c.getString("s_goOfficeDate") + "T" + c.getString("s_goOfficeTime"));
        LocalDateTime out = LocalDateTime.parse(c.getString("s_leaveOfficeDate") + "T" + c.getString("s_leaveOfficeTime"));
        return Math.max(0, Duration.between(in, out).toMinutes());
    }

    /** Adds a row to a table, giving it the next number under idKey unless that is null. */
    JSONObject insertRow(String table, String idKey, JSONObject row) throws JSONException {
        JSONArray all = root.has(table) ? root.getJSONArray(table) : new JSONArray();
        int id = 0;
        for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).optInt(idKey));
        root.put(table, all.put(idKey == null ? row : row.put(idKey, id + 1)));
        return row;
    }

    /** Removes the rows of a table whose key has the given value; tells whether any was removed. */
    boolean deleteRows(String table, String key, String value) throws JSONException {
        JSONArray all = root.optJSONArray(table);
        boolean removed = false;
        for (int i = all == null ? -1 : all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).optString(key).equals(value)) {
                all.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** Minutes of a shift that fall between 22:00 and 05:00. */
    static long nightMinutes(LocalDateTime in, LocalDateTime out) {
        long night = 0;
        for (LocalDate d = in.toLocalDate().minusDays(1); !d.isAfter(out.toLocalDate()); d = d.plusDays(1)) {
            LocalDateTime start = d.atTime(22, 0).isAfter(in) ? d.atTime(22, 0) : in;
            LocalDateTime end = d.plusDays(1).atTime(5, 0).isBefore(out) ? d.plusDays(1).atTime(5, 0) : out;
            if (end.isAfter(start)) night += Duration.between(start, end).toMinutes();
        }
        return night;
    }

    /** The Saturday of a week of a year, weeks starting on Sunday and week 1 holding 1 January (as java.util.Calendar counts). */
    static LocalDate weekEnd(int year, int week) {
        WeekFields weeks = WeekFields.SUNDAY_START;
        return LocalDate.of(year, 1, 1).with(weeks.weekOfYear(), week).with(weeks.dayOfWeek(), 7);
    }

    static boolean within(LocalDate day, LocalDate from, LocalDate to) {
        return !day.isBefore(from) && !day.isAfter(to);
    }

    private static Object resolveDates(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                o.put(key, resolveDates(o.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, resolveDates(a.get(i)));
        } else if (value instanceof String && ((String) value).matches("(this|last)-month-\\d\\d")) {
            String s = (String) value;
            YearMonth month = YearMonth.now().minusMonths(s.startsWith("last") ? 1 : 0);
            return month.atDay(Math.min(Integer.parseInt(s.substring(s.length() - 2)), month.lengthOfMonth())).toString();
        }
        return value;
    }
}
