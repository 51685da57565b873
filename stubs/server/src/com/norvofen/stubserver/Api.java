package com.norvofen.stubserver;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.WeekFields;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's server paths, one method each: reads the query, works on the data, answers the fields the callers read. */
final class Api {
    interface Handler {
        Object handle(Map<String, String> query) throws JSONException;
    }

    final Map<String, Handler> routes = new HashMap<>();
    private final Data data;

    Api(Data data) {
        this.data = data;
        routes.put("/cp/arpayo/serverCheckJP.do", this::serverCheck);
        routes.put("/m/er/login/m.loginPlus.do", this::login);
        routes.put("/m/er/login/m.loginPlusForMaster.do", this::masterLogin);
        routes.put("/m/er/main/m.main2.do", this::main);
        routes.put("/m/er/main/m.main.do", this::mainV1);
        routes.put("/m/er/item/using/m.itemInst2.do", this::itemInst);
        routes.put("/m/er/item/using/m.AndroidOptionUpdt.do", this::optionUpdate);
        routes.put("/m/er/point/get/m.paPointSel.do", this::paPoint);
        routes.put("/cp/arpayo/master/notice/findNoticeDataJP.do", this::masterNotices);
        routes.put("/cp/arpayo/master/notice/mobileNoticeViewDetailJP.do", this::masterNoticePage);
        routes.put("/m/er/notice/m.subscribeNotice.do", this::subscribeNotice);
        routes.put("/m/er/login/m.getId.do", this::findId);
        routes.put("/m/er/search/m.Password.do", this::findPassword);
        routes.put("/m/er/myInfo/m.getMyInfo.do", this::myInfo);
        routes.put("/m/er/myInfo/m.infoUpdt.do", this::updateInfo);
        routes.put("/m/er/join/m.ArpayoMobileNoDplctCnfirm.do", this::mobileCheck);
        routes.put("/m/er/join/m.joinInst.do", this::join);
        routes.put("/m/er/compare/m.albaCnt.do", this::staffSlots);
        routes.put("/m/er/join/m.dropOut.do", this::dropOut);
        routes.put("/m/er/coupon/m.checkCouponKey.do", this::checkCoupon);
        routes.put("/m/er/worker/detail/m.detailWorker2.do", this::detailWorker);
        routes.put("/m/er/worker/detail/m.nowWorkingListSelt.do", q -> workingList(q, "nowWorkingList", YearMonth.now()));
        routes.put("/m/er/worker/detail/m.pastWorkingListSelt.do", q -> workingList(q, "pastWorkingList", YearMonth.now().minusMonths(1)));
        routes.put("/m/er/pay/m.hourPayUpdt.do", this::hourPayUpdate);
        routes.put("/m/er/pay/m.payInfo2.do", this::payInfo);
        routes.put("/m/er/pay/m.payUpdt2.do", this::payUpdate);
        routes.put("/m/ee/commmute/m.CommuteSttus.do", this::commuteStatus);
        routes.put("/m/er/worker/m.workerRetireUpdt2.do", this::retire);
        routes.put("/m/er/worker/detail/m.restDetailWeekList.do", this::restWeeks);
        routes.put("/m/er/pay/m.restallowanceUpdate.do", this::restAllowanceUpdate);
        routes.put("/m/er/pay/advance/m.advance.do", this::advances);
        routes.put("/m/er/pay/advance/m.advanceInst.do", this::addAdvance);
        routes.put("/m/er/pay/advance/m.advanceDelt.do", this::deleteAdvance);
        routes.put("/m/er/worker/m.workTimeUpdt2.do", this::workTimeUpdate);
        routes.put("/m/er/worker/m.goWorkTimeUpdt.do", this::goWorkTimeUpdate);
        routes.put("/m/er/worker/m.workTimeDelt2.do", q -> answer("workTimeDelt", data.deleteRows("commutes", "i_commuteId", q.get("commuteId"))));
        routes.put("/m/er/store/detail/m.detailStore3.do", this::detailStore);
        routes.put("/m/er/worker/m.workerRefuseUpdt.do", this::refuseWorker);
        routes.put("/m/er/pay/m.payInst3.do", this::registerWorker);
        routes.put("/m/er/store/detail/m.selectWhenMonthTotPayAndAdvance2.do", this::payStatement);
        routes.put("/m/er/store/detail/m.selectWithHoldingTax.do", this::withholdingTax);
        routes.put("/m/er/notice/m.findNotice.do", this::findNotice);
        routes.put("/m/er/notice/m.addNotice.do", this::addNotice);
        routes.put("/m/er/notice/m.renewalNotice.do", this::renewNotice);
        routes.put("/m/er/notice/m.getNoticeList.do", this::noticeList);
        routes.put("/m/er/notice/m.sttusOnAndOffNotice.do", this::switchNotice);
        routes.put("/m/er/notice/m.delNotice.do", q -> answer("delNotice", data.deleteRows("storeNotices", "i_noticeId", q.get("noticeId"))));
        routes.put("/m/er/wifi/m.WifiInfo.do", this::wifiInfo);
        routes.put("/m/er/wifi/m.WifiInst.do", this::wifiInst);
        routes.put("/m/er/store/m.manage.do", this::manage);
        routes.put("/m/er/store/m.StoreInst.do", this::addStore);
        routes.put("/m/er/store/m.StoreUpdt2.do", this::updateStore);
        routes.put("/m/er/store/m.StoreUpdt.do", this::updateStore);
        routes.put("/m/er/store/m.StoreAlbaCnt.do", this::storeStaff);
        routes.put("/m/er/store/m.StoreDelt.do", this::deleteStore);
        routes.put("/m/er/store/detail/m.detailStore.do", this::detailStoreV1);
        routes.put("/m/er/store/detail/m.selectWhenMonthTotPayAndAdvance.do", q -> wholePayOfRows(payStatement(q), "workerList"));
        routes.put("/m/er/worker/detail/m.detailWorker.do", this::detailWorkerV1);
        routes.put("/m/er/worker/m.workerRetireUpdt.do", q -> { q.putIfAbsent("eval", "0"); return retire(q); });
        routes.put("/m/er/pay/m.payInfo.do", this::payInfoV1);
        routes.put("/m/er/pay/m.payUpdt.do", this::payUpdateV1);
        routes.put("/m/er/pay/m.payInst.do", this::registerWorkerV1);
    }

    /** The maintenance flag and its messages. */
    JSONObject serverCheck(Map<String, String> q) throws JSONException {
        JSONObject server = data.server();
        return answer("serverCheck", true).put("serverCheck", server.optBoolean("serverCheck"))
                .put("s_msg1", server.optString("s_msg1")).put("s_msg2", server.optString("s_msg2"))
                .put("s_msg3", server.optString("s_msg3"));
    }

    /** An owner logs in with id and password; keeps the device key for pushes. */
    JSONObject login(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_emplyrId", q.get("emplyrId"));
        boolean ok = owner != null && owner.getString("password").equals(q.get("password"));
        JSONObject answer = loginAnswer(q, ok ? owner : null);
        if (answer.has("s_esntlId")) owner.put("deviceKey", q.getOrDefault("deviceKey", ""));
        return answer;
    }

    /** An operator logs in to an owner's account with the operator's own id and password and the owner's id. */
    JSONObject masterLogin(Map<String, String> q) throws JSONException {
        JSONObject master = data.row("masters", "masterId", q.get("masterId"));
        JSONObject owner = data.row("owners", "s_emplyrId", q.get("emplyrId"));
        boolean ok = master != null && owner != null && master.getString("password").equals(q.get("password"));
        return loginAnswer(q, ok ? owner : null);
    }

    /** Success needs both the owner and the app version that may log in; version tells the app to update. */
    private JSONObject loginAnswer(Map<String, String> q, JSONObject owner) throws JSONException {
        boolean current = data.server().getString("appVersion").equals(q.get("version"));
        JSONObject answer = answer("login", owner != null && current).put("version", current ? "success" : "fail");
        return owner != null && current ? answer.put("s_esntlId", owner.getString("s_esntlId")) : answer;
    }

    /** Home: the owner's plan and slots, this month's money over all stores, and each store with its settings and month. */
    JSONObject main(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_esntlId", q.get("esntlId"));
        if (owner == null) return answer("main", false);
        String esntlId = owner.getString("s_esntlId");
        YearMonth month = YearMonth.now();
        Data.Totals all = new Data.Totals();
        JSONArray list = new JSONArray();
        int staff = 0;
        boolean paid = !owner.isNull("s_limitDate") && !LocalDate.parse(owner.getString("s_limitDate")).isBefore(LocalDate.now());
        for (JSONObject store : data.rows("stores", "s_esntlId", esntlId)) {
            Data.Totals totals = data.storeTotals(store, month.atDay(1), month.atEndOfMonth());
            int storeStaff = data.staffCount(store);
            all.add(totals);
            staff += storeStaff;
            list.put(totals.into(new JSONObject(store.toString())).put("i_albaCnt", storeStaff));
        }
        JSONObject option = all.into(new JSONObject().put("s_esntlId", esntlId)
                .put("i_totStore", owner.getInt("i_totStore")).put("i_useStore", list.length())
                .put("i_totAlba", owner.getInt("i_totAlba")).put("i_useAlba", staff)
                .put("s_limitDate", paid ? owner.get("s_limitDate") : JSONObject.NULL));
        JSONObject answer = answer("main", true).put("i_badgeCnt", data.unreadNotices(esntlId))
                .put("employerOption", option).put("storeInfoList", rows(list));
        if (!owner.isNull("i_selectedItem")) {
            answer.put("itemPurchase", new JSONObject().put("i_selectedItem", owner.get("i_selectedItem")));
        }
        return answer;
    }

    // Home: plan restore, Pa points, operator notices

    /** A Play subscription the app restores: kept as the buyer's item while purchased; its id goes on to AndroidOptionUpdt. */
    JSONObject itemInst(Map<String, String> q) throws JSONException {
        boolean ok = data.row("owners", "s_esntlId", q.get("buyerId")) != null && "0".equals(q.get("purchaseState"));
        if (!ok) return answer("buyItem", false);
        JSONObject item = data.insertRow("items", "i_itemId", new JSONObject(q));
        return answer("buyItem", true).put("i_itemId", item.getInt("i_itemId")).put("s_buyerId", q.get("buyerId"));
    }

    /** A kept item gives its buyer the plan's store and staff slots until the limit date. */
    JSONObject optionUpdate(Map<String, String> q) throws JSONException {
        JSONObject item = data.row("items", "i_itemId", q.get("itemId"));
        JSONObject owner = data.row("owners", "s_esntlId", q.get("buyerId"));
        if (item == null || owner == null || !item.getString("buyerId").equals(q.get("buyerId"))) return answer("optionUpdt", false);
        owner.put("s_limitDate", LocalDate.parse(q.get("limitDate")).toString())
                .put("i_totStore", Integer.parseInt(q.get("totStore"))).put("i_totAlba", Integer.parseInt(q.get("totAlba")));
        return answer("optionUpdt", true);
    }

    JSONObject paPoint(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_esntlId", q.get("esntlId"));
        if (owner == null) return answer("paPoint", false);
        return answer("paPoint", true).put("s_esntlUd", owner.getString("s_esntlId")).put("i_paPoint", owner.optInt("i_paPoint"));
    }

    /** Operator notices, newest first, each read (1) or not (0) by the owner. */
    JSONObject masterNotices(Map<String, String> q) throws JSONException {
        List<JSONObject> notices = data.allRows("masterNotices");
        notices.sort(Comparator.comparing((JSONObject n) -> n.optString("s_regDe")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject n : notices) {
            list.put(new JSONObject().put("i_masterNoticeId", n.getInt("i_masterNoticeId")).put("s_regDe", n.getString("s_regDe"))
                    .put("s_masterNoticeTitle", n.getString("s_masterNoticeTitle"))
                    .put("i_noticeReadSttus", Data.contains(n.optJSONArray("readBy"), q.get("esntlId")) ? 1 : 0));
        }
        return answer("noticeList", true).put("data", list.length() > 0 ? "full" : "null").put("noticeList", list);
    }

    /** The HTML page of one operator notice, shown in the app's WebView. */
    Object masterNoticePage(Map<String, String> q) throws JSONException {
        JSONObject n = data.row("masterNotices", "i_masterNoticeId", q.get("masterNoticeId"));
        String body = n == null ? "<p>お知らせが見つかりません。</p>"
                : "<h3>" + n.getString("s_masterNoticeTitle") + "</h3><p>" + n.getString("s_regDe") + "</p>" + n.getString("s_contents");
        return "<html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>";
    }

    /** Marks an operator notice read by the owner; result "already" when it was, so the app's badge drops once. */
    JSONObject subscribeNotice(Map<String, String> q) throws JSONException {
        JSONObject n = data.row("masterNotices", "i_masterNoticeId", q.get("masterNoticeId"));
        String esntlId = q.get("esntlId");
        if (n == null || data.row("owners", "s_esntlId", esntlId) == null) return answer("subscribeNotice", false);
        if (Data.contains(n.optJSONArray("readBy"), esntlId)) return answer("subscribeNotice", false).put("result", "already");
        n.put("readBy", (n.has("readBy") ? n.getJSONArray("readBy") : new JSONArray()).put(esntlId));
        return answer("subscribeNotice", true);
    }

    // Employee detail, pay settings, retirement, rest allowances, advances, clock-time edits

    private JSONObject worker(Map<String, String> q) throws JSONException {
        JSONObject worker = data.row("workers", "s_workerId", q.get("workerId"));
        return worker != null && worker.has("i_base") ? worker : null;
    }

    private JSONObject storeOf(JSONObject worker) throws JSONException {
        return data.row("stores", "s_storeId", worker.getString("s_storeId"));
    }

    /** A month's money under the plain names the detail and rest screens read. */
    private static JSONObject pay(Data.Totals t) throws JSONException {
        return new JSONObject().put("cost", t.cost).put("plusCost", t.plusCost).put("advance", t.advance).put("restAllowance", t.restAllowance);
    }

    /** One worker's month and last month: calendar facts, wage, money and worked time. */
    JSONObject detailWorker(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return answer("detailWorker", false);
        JSONObject store = storeOf(worker);
        YearMonth now = YearMonth.now(), past = now.minusMonths(1);
        Data.Totals t = data.workerTotals(worker, store, now.atDay(1), now.atEndOfMonth());
        Data.Totals p = data.workerTotals(worker, store, past.atDay(1), past.atEndOfMonth());
        JSONObject basic = new JSONObject().put("s_workerId", worker.getString("s_workerId")).put("s_pastMonth", past.toString())
                .put("i_firstWeekEnd", now.atDay(1).getDayOfWeek().getValue() % 7 + 1)
                .put("i_firstPastWeekEnd", past.atDay(1).getDayOfWeek().getValue() % 7 + 1)
                .put("i_weekPoint", LocalDate.now().get(WeekFields.SUNDAY_START.weekOfMonth()))
                .put("i_nowLastDay", now.lengthOfMonth()).put("i_pastLastDay", past.lengthOfMonth());
        JSONObject payInfo = new JSONObject().put("i_unit", store.getInt("i_unit")).put("i_base", Data.wage(worker, LocalDate.now()))
                .put("i_chgeBase", worker.getInt("i_chgeBase")).put("s_applyDe", worker.getString("s_applyDe"))
                .put("s_regDe", worker.getString("s_regDe")).put("i_cost", t.cost).put("i_pastCost", p.cost)
                .put("i_advance", t.advance).put("i_pastAdvance", p.advance);
        return answer("detailWorker", true).put("basicInfo", basic).put("payInfo", payInfo).put("AllPayInfo", pay(t))
                .put("pviosPayInfo", pay(p))
                .put("totTime", new JSONObject().put("data", "full").put("i_tot_hour", t.minutes / 60).put("i_tot_min", t.minutes % 60))
                .put("pviosTotTime", new JSONObject().put("data", "full").put("i_pvios_tot_hour", p.minutes / 60).put("i_pvios_tot_min", p.minutes % 60));
    }

    /** A worker's shifts that start in a month, in time order, with the worked time of finished ones. */
    JSONObject workingList(Map<String, String> q, String name, YearMonth month) throws JSONException {
        List<JSONObject> shifts = data.rows("commutes", "s_workerId", q.get("workerId"));
        shifts.sort(Comparator.comparing(c -> c.optString("s_goOfficeDate") + c.optString("s_goOfficeTime")));
        JSONArray list = new JSONArray();
        for (JSONObject c : shifts) {
            LocalDate day = LocalDate.parse(c.getString("s_goOfficeDate"));
            if (!YearMonth.from(day).equals(month)) continue;
            JSONObject row = new JSONObject(c.toString()).put("i_date", day.getDayOfMonth());
            long minutes = c.has("s_leaveOfficeDate") ? Data.shiftMinutes(c) : 0;
            list.put(c.has("s_leaveOfficeDate") ? row.put("i_hour", minutes / 60).put("i_min", minutes % 60) : row);
        }
        return answer(name, true).put(name, rows(list));
    }

    /** The hourly wage from a day on, from the employee detail. */
    JSONObject hourPayUpdate(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker != null) Data.changeWage(worker, Integer.parseInt(q.get("chgeBase")), LocalDate.parse(q.get("applyDe")));
        return answer("payUpdt", worker != null);
    }

    /** A worker's pay settings and contract rest days. */
    JSONObject payInfo(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return answer("payInfo", false);
        JSONObject pay = new JSONObject(worker, new String[] {"s_workerId", "i_chgeBase", "i_position", "s_applyDe", "i_base",
                "s_regDe", "s_mobileNo", "s_startDt", "i_dependents"}).put("data", "full");
        JSONObject rest = new JSONObject(worker, REST_DAYS).put("i_restFlag", worker.optInt("i_restFlag"));
        return answer("payInfo", true).put("payInfo", pay).put("restInfo", rest.put("data", worker.has(REST_DAYS[0]) ? "full" : "null"));
    }

    private static final String[] REST_DAYS = {"s_weekMon", "s_weekTue", "s_weekWed", "s_weekThu", "s_weekFri", "s_weekSat", "s_weekSun"};

    /** Saves grade, dependents, contract rest days and the wage from its apply date. */
    JSONObject payUpdate(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return answer("payUpdt", false);
        String dependents = q.getOrDefault("dependents", "");
        worker.put("i_position", Integer.parseInt(q.get("position"))).put("i_restFlag", Integer.parseInt(q.get("restFlag")))
                .put("i_dependents", dependents.isEmpty() ? 0 : Integer.parseInt(dependents));
        for (String day : REST_DAYS) worker.put(day, Integer.parseInt(q.get("tempWeek" + day.substring(6))));
        Data.changeWage(worker, Integer.parseInt(q.get("chgeBase")), LocalDate.parse(q.get("applyDe")));
        return answer("payUpdt", true);
    }

    /** 1 while the worker has clocked in and not out, else 0. */
    JSONObject commuteStatus(Map<String, String> q) throws JSONException {
        boolean atWork = data.rows("commutes", "s_workerId", q.get("workerId")).stream().anyMatch(c -> !c.has("s_leaveOfficeDate"));
        return answer("CommuteSttus", true).put("commuteSttus", atWork ? 1 : 0);
    }

    /** Retires a worker with the owner's evaluation. */
    JSONObject retire(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker != null) {
            worker.put("s_workerSttus", "T").put("i_eval", Integer.parseInt(q.get("eval")))
                    .put("s_retireDe", LocalDate.now().toString());
        }
        return answer("retire", worker != null);
    }

    /** The five weeks from a month's first: each in which the worker worked, with its rest allowance (Data.restAllowance); the month's money. */
    JSONObject restWeeks(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return new JSONObject().put("data", "null");
        JSONObject store = storeOf(worker);
        YearMonth month = YearMonth.from(LocalDate.parse(q.get("nowDate")));
        int firstWeek = month.atDay(1).get(WeekFields.SUNDAY_START.weekOfYear());
        JSONArray list = new JSONArray();
        for (int week = firstWeek; week < firstWeek + 5 && store.optString("s_restSttus").equals("P"); week++) {
            LocalDate saturday = Data.weekEnd(month.getYear(), week);
            if (!data.worked(worker, saturday.minusDays(6), saturday)) continue;
            list.put(new JSONObject().put("s_workerId", worker.getString("s_workerId")).put("i_dayYear", month.getYear())
                    .put("i_restWeekNum", week).put("i_restAllowance", data.restAllowance(worker, store, saturday)));
        }
        Data.Totals t = data.workerTotals(worker, store, month.atDay(1), month.atEndOfMonth());
        return new JSONObject().put("data", "full").put("firstWeek", firstWeek).put("restList", list).put("AllPayInfo", pay(t))
                .put("maxWeekNum", month.atEndOfMonth().get(WeekFields.SUNDAY_START.weekOfMonth()));
    }

    /** Sets the owner's rest allowance of one week, whether or not one was set before. */
    JSONObject restAllowanceUpdate(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return answer("restAllowance", false);
        int year = Integer.parseInt(q.get("dayYear")), week = Integer.parseInt(q.get("restWeekNum"));
        JSONObject row = data.restRow(worker.getString("s_workerId"), Data.weekEnd(year, week));
        if (row == null) {
            row = data.insertRow("restAllowances", null, new JSONObject().put("s_workerId", worker.getString("s_workerId"))
                    .put("i_dayYear", year).put("i_restWeekNum", week));
        }
        row.put("i_restAllowance", Integer.parseInt(q.get("restAllowance")));
        return answer("restAllowance", true);
    }

    /** A worker's advances and their total. */
    JSONObject advances(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return answer("advance", false);
        JSONArray list = new JSONArray();
        int total = 0;
        for (JSONObject a : data.rows("advances", "s_workerId", worker.getString("s_workerId"))) {
            list.put(new JSONObject(a.toString()).put("s_storeId", worker.getString("s_storeId")));
            total += a.getInt("i_advanceCost");
        }
        return answer("advance", true).put("i_totAdvance", total).put("advanceList", rows(list));
    }

    /** Gives a worker an advance today. */
    JSONObject addAdvance(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker != null) {
            data.insertRow("advances", "i_advanceId", new JSONObject().put("s_workerId", worker.getString("s_workerId"))
                    .put("i_advanceCost", Integer.parseInt(q.get("advance"))).put("s_contents", q.getOrDefault("contents", ""))
                    .put("s_regDe", LocalDate.now().toString()));
        }
        return answer("addAdvance", worker != null);
    }

    JSONObject deleteAdvance(Map<String, String> q) throws JSONException {
        return answer("deltAdvance", data.deleteRows("advances", "i_advanceId", q.get("advanceId")));
    }

    /** Sets a shift's clock-in and clock-out, or with commuteId 0 adds a finished shift. */
    JSONObject workTimeUpdate(Map<String, String> q) throws JSONException {
        JSONObject c = "0".equals(q.get("commuteId"))
                ? data.insertRow("commutes", "i_commuteId", new JSONObject().put("s_workerId", q.get("workerId")))
                : data.row("commutes", "i_commuteId", q.get("commuteId"));
        if (c != null) {
            c.put("s_goOfficeDate", q.get("goOfficeDate")).put("s_goOfficeTime", q.get("goOfficeTime"))
                    .put("s_leaveOfficeDate", q.get("leaveOfficeDate")).put("s_leaveOfficeTime", q.get("leaveOfficeTime"));
        }
        return answer("workTimeUpdt", c != null);
    }

    /** Sets the clock-in of a shift not yet clocked out. */
    JSONObject goWorkTimeUpdate(Map<String, String> q) throws JSONException {
        JSONObject c = data.row("commutes", "i_commuteId", q.get("commuteId"));
        if (c != null) c.put("s_goOfficeDate", q.get("goOfficeDate")).put("s_goOfficeTime", q.get("goOfficeTime"));
        return answer("goWorkTimeUpdt", c != null);
    }

    // Account: find id and password, my info, sign-up, withdrawal, coupon

    /** The login id of the owner with this name and mobile number. */
    JSONObject findId(Map<String, String> q) throws JSONException {
        for (JSONObject owner : data.rows("owners", "s_mobileNo", q.get("mobileNo"))) {
            if (!owner.getString("s_userNm").equals(q.get("userNm"))) continue;
            return answer("getId", true).put("s_emplyrId", owner.getString("s_emplyrId")).put("s_userNm", owner.getString("s_userNm"))
                    .put("s_mobileNo", owner.getString("s_mobileNo")).put("s_sbscrbDe", owner.optString("s_sbscrbDe"));
        }
        return answer("getId", false);
    }

    /** A temporary password replaces the owner's (the mail that would carry it is not sent). */
    JSONObject findPassword(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_emplyrId", q.get("emailAddress"));
        if (owner != null) owner.put("password", UUID.randomUUID().toString().substring(0, 8));
        return answer("searchPassword", owner != null);
    }

    /** The owner's account as the my-info screen shows it; s_recomId "null": no referrer. */
    JSONObject myInfo(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_esntlId", q.get("esntlId"));
        if (owner == null) return answer("myInfo", false);
        return answer("myInfo", true).put("s_emplyrId", owner.getString("s_emplyrId")).put("s_userNm", owner.getString("s_userNm"))
                .put("s_mobileNo", owner.getString("s_mobileNo")).put("s_recomId", owner.optString("s_recomId", "null"))
                .put("s_staffCode", owner.optString("s_staffCode"));
    }

    /** Name, mobile number and password change once the current password matches; another owner's number is refused. */
    JSONObject updateInfo(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_esntlId", q.get("esntlId"));
        if (owner == null || !owner.getString("password").equals(q.get("password"))) return answer("MatchPassword", false);
        JSONObject holder = data.row("owners", "s_mobileNo", q.get("mobileNo"));
        if (holder != null && holder != owner) return answer("infoUpdt", false);
        owner.put("password", q.get("newPassword")).put("s_userNm", q.get("userNm")).put("s_mobileNo", q.get("mobileNo"));
        return answer("infoUpdt", true);
    }

    /** Whether no owner has this mobile number yet. */
    JSONObject mobileCheck(Map<String, String> q) throws JSONException {
        return answer("phoneChk", data.row("owners", "s_mobileNo", q.get("checkMobileNo")) == null);
    }

    /** A new owner without a paid plan, unless the login id or the mobile number is taken. */
    JSONObject join(Map<String, String> q) throws JSONException {
        if (data.row("owners", "s_emplyrId", q.get("emplyrId")) != null || data.row("owners", "s_mobileNo", q.get("mobileNo")) != null) {
            return answer("joinInst", false);
        }
        data.insertRow("owners", null, new JSONObject().put("s_esntlId", "ER" + UUID.randomUUID().toString().substring(0, 8))
                .put("s_emplyrId", q.get("emplyrId")).put("password", q.get("password")).put("s_userNm", q.get("userNm"))
                .put("s_mobileNo", q.get("mobileNo")).put("i_totStore", Data.FREE_STORES).put("i_totAlba", Data.FREE_ALBA)
                .put("s_limitDate", JSONObject.NULL).put("deviceKey", "").put("s_sbscrbDe", LocalDate.now().toString()));
        return answer("joinInst", true);
    }

    /** The owner's employee slots and the registered staff over all the owner's stores who take them. */
    JSONObject staffSlots(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_esntlId", q.get("esntlId"));
        if (owner == null) return answer("albaCnt", false);
        return answer("albaCnt", true).put("i_totAlba", owner.getInt("i_totAlba")).put("i_useAlba", staffOf(q.get("esntlId")));
    }

    /** The owner leaves, with the stores, and the survey answers are kept; refused while staff remain. */
    JSONObject dropOut(Map<String, String> q) throws JSONException {
        String esntlId = q.get("esntlId");
        JSONObject owner = data.row("owners", "s_esntlId", esntlId);
        if (owner == null || staffOf(esntlId) > 0) return answer("dropOut", false);
        JSONObject survey = new JSONObject().put("s_esntlId", esntlId).put("s_emplyrId", owner.getString("s_emplyrId"));
        for (int i = 1; i <= 6; i++) survey.put("q0" + i, q.getOrDefault("q0" + i, "0"));
        data.insertRow("dropOuts", null, survey);
        data.deleteRows("owners", "s_esntlId", esntlId);
        data.deleteRows("stores", "s_esntlId", esntlId);
        return answer("dropOut", true);
    }

    /** A coupon key is used once, by a known owner, up to its last day; it gives no paid plan. */
    JSONObject checkCoupon(Map<String, String> q) throws JSONException {
        boolean owner = data.row("owners", "s_esntlId", q.get("esntlId")) != null;
        JSONObject coupon = data.row("coupons", "s_couponKey", q.get("couponKey"));
        JSONObject answer = answer("checkCouponKey", coupon != null).put("freeCoupon", owner ? "available" : "restricted");
        if (!owner || coupon == null) return answer;
        LocalDate today = LocalDate.now();
        String use = coupon.has("s_esntlId") ? "already" : today.isAfter(LocalDate.parse(coupon.getString("s_endDe"))) ? "deadline" : "complete";
        if (use.equals("complete")) coupon.put("s_esntlId", q.get("esntlId")).put("s_useDe", today.toString());
        return answer.put("couponUse", use);
    }

    // Store dashboard, join requests, new staff, pay statement, withholding tax, store notices, clock-in place

    private static final String[] WIFI_KEYS = {"macAdres", "wifiNm", "wifiSttus", "gpsAdres", "gpsLatitude", "gpsLongitude", "gpsSttus"};

    /** Registered staff (working or retired) of a store. */
    private List<JSONObject> staff(JSONObject store) throws JSONException {
        List<JSONObject> staff = data.rows("workers", "s_storeId", store.getString("s_storeId"));
        staff.removeIf(w -> !w.optString("s_workerSttus").matches("[WT]"));
        return staff;
    }

    /** The given keys of a staff row, and its grade: 11 for a retired one. */
    private static JSONObject named(JSONObject w, String... keys) throws JSONException {
        return new JSONObject(w, keys).put("i_position", w.getString("s_workerSttus").equals("T") ? 11 : w.getInt("i_position"));
    }

    /** A store's dashboard: its month's money and settings, clock-in place, join requests, and its staff with their month. */
    JSONObject detailStore(Map<String, String> q) throws JSONException {
        JSONObject store = data.row("stores", "s_storeId", q.get("storeId"));
        if (store == null) return answer("detailStore", false);
        YearMonth month = YearMonth.now();
        Data.Totals t = data.storeTotals(store, month.atDay(1), month.atEndOfMonth());
        JSONObject info = new JSONObject(store.toString()).put("i_storeCost", t.cost).put("i_plusCost", t.plusCost)
                .put("i_restAllowance", t.restAllowance).put("i_storeAdvance", t.advance);
        JSONObject place = data.row("wifiSettings", "s_storeId", store.getString("s_storeId")), wifi = new JSONObject();
        for (String key : WIFI_KEYS) if (place != null) wifi.put("s_" + key, place.get(key));
        JSONArray requests = new JSONArray(), staff = new JSONArray();
        for (JSONObject w : data.rows("workers", "s_storeId", store.getString("s_storeId"))) {
            if (w.optString("s_workerSttus").equals("R")) {
                requests.put(new JSONObject(w, new String[] {"s_workerId", "s_esntlId", "s_workerSttus", "s_mberNm", "s_mobileNo", "s_birth"}));
            }
        }
        for (JSONObject w : staff(store)) {
            JSONObject open = null;
            for (JSONObject c : data.rows("commutes", "s_workerId", w.getString("s_workerId"))) if (!c.has("s_leaveOfficeDate")) open = c;
            staff.put(data.workerTotals(w, store, month.atDay(1), month.atEndOfMonth())
                    .into(named(w, "s_workerId", "s_mberNm"))
                    .put("i_restFlag", w.optInt("i_restFlag")).put("i_commuteSttus", open == null ? 0 : 1)
                    .put("s_goOfficeTime", open == null ? "" : open.getString("s_goOfficeTime")));
        }
        return answer("detailStore", true).put("storeInfo", info).put("wifiInfo", wifi.put("data", place == null ? "null" : "full"))
                .put("reqWorkerList", rows(requests)).put("workerList", rows(staff));
    }

    /** A join request of the store, or null. */
    private JSONObject request(Map<String, String> q) throws JSONException {
        JSONObject w = data.row("workers", "s_workerId", q.get("workerId"));
        boolean ok = w != null && w.getString("s_storeId").equals(q.get("storeId")) && w.optString("s_workerSttus").equals("R");
        return ok ? w : null;
    }

    JSONObject refuseWorker(Map<String, String> q) throws JSONException {
        JSONObject w = request(q);
        if (w != null) w.put("s_workerSttus", "N");
        return answer("refuse", w != null);
    }

    /** Registers a join request as staff with grade, wage from today, rest days and dependents, while a staff slot is left. */
    JSONObject registerWorker(Map<String, String> q) throws JSONException {
        JSONObject w = request(q);
        JSONObject owner = w == null ? null : data.row("owners", "s_esntlId", data.row("stores", "s_storeId", q.get("storeId")).getString("s_esntlId"));
        if (owner == null || staffOf(owner.getString("s_esntlId")) >= owner.getInt("i_totAlba")) return answer("payInst", false);
        String today = LocalDate.now().toString(), dependents = q.getOrDefault("dependents", "");
        int base = Integer.parseInt(q.get("base"));
        w.put("s_workerSttus", "W").put("i_position", Integer.parseInt(q.get("position"))).put("i_base", base).put("i_chgeBase", base)
                .put("s_applyDe", today).put("s_regDe", today).put("s_startDt", today).put("i_restFlag", Integer.parseInt(q.get("restFlag")))
                .put("i_dependents", dependents.isEmpty() ? 0 : Integer.parseInt(dependents));
        for (String day : REST_DAYS) w.put(day, Integer.parseInt(q.get("week" + day.substring(6))));
        return answer("payInst", true);
    }

    /** A store's pay statement for a date range: its working staff and the retired ones with money in it, and the store's sums. */
    JSONObject payStatement(Map<String, String> q) throws JSONException {
        JSONObject store = data.row("stores", "s_storeId", q.get("storeId"));
        if (store == null) return answer("payStatement", false);
        LocalDate from = LocalDate.parse(q.get("startPayDate")), to = LocalDate.parse(q.get("stopPayDate"));
        JSONArray list = new JSONArray();
        for (JSONObject w : staff(store)) {
            Data.Totals t = data.workerTotals(w, store, from, to);
            if (w.getString("s_workerSttus").equals("T") && t.cost + t.plusCost + t.restAllowance + t.advance == 0) continue;
            list.put(t.into(named(w, "s_workerId", "s_storeId", "s_mberNm")));
        }
        return answer("payStatement", true).put("workerList", rows(list))
                .put("storePayInfo", data.storeTotals(store, from, to).into(new JSONObject().put("data", "full")));
    }

    /** A store's month: each of its staff with pay, the pay, its withholding tax (Data.withholdingTax) and what is left; the sums. */
    JSONObject withholdingTax(Map<String, String> q) throws JSONException {
        JSONObject store = data.row("stores", "s_storeId", q.get("storeId"));
        if (store == null) return answer("withHoldingTax", false);
        YearMonth month = YearMonth.of(Integer.parseInt(q.get("taxYear")), Integer.parseInt(q.get("taxMonth")));
        JSONArray list = new JSONArray();
        int totalTax = 0, totalPay = 0;
        for (JSONObject w : staff(store)) {
            Data.Totals t = data.workerTotals(w, store, month.atDay(1), month.atEndOfMonth());
            int pay = t.cost + t.plusCost + t.restAllowance, tax = Data.withholdingTax(pay);
            if (pay == 0) continue;
            list.put(new JSONObject().put("s_mberNm", w.getString("s_mberNm")).put("i_cost", pay).put("i_tax", tax).put("i_total", pay - tax));
            totalTax += tax;
            totalPay += pay;
        }
        return answer("withHoldingTax", true).put("tot_tax", totalTax).put("tot_cost", totalPay).put("workerList", list);
    }

    /** The store's notice to its staff: its latest one. */
    private JSONObject notice(String storeId) throws JSONException {
        List<JSONObject> notices = data.rows("storeNotices", "s_storeId", storeId);
        return notices.isEmpty() ? null : notices.get(notices.size() - 1);
    }

    JSONObject findNotice(Map<String, String> q) throws JSONException {
        JSONObject notice = notice(q.get("storeId"));
        JSONObject answer = answer("findNotice", true).put("data", notice == null ? "null" : "full");
        return notice == null ? answer : answer.put("s_noticeComment", notice.get("s_noticeComment")).put("s_noticeSttus", notice.get("s_noticeSttus"));
    }

    JSONObject addNotice(Map<String, String> q) throws JSONException {
        boolean store = data.row("stores", "s_storeId", q.get("storeId")) != null;
        if (store) {
            data.insertRow("storeNotices", "i_noticeId", new JSONObject().put("s_storeId", q.get("storeId"))
                    .put("s_noticeComment", q.getOrDefault("noticeComment", "")).put("s_noticeSttus", q.get("noticeSttus"))
                    .put("s_regDe", LocalDate.now().toString()));
        }
        return answer("addNotice", store);
    }

    /** Renews the notice named by noticeId, or the store's latest when none is named (the dashboard's notice screen). */
    JSONObject renewNotice(Map<String, String> q) throws JSONException {
        JSONObject notice = q.containsKey("noticeId") ? data.row("storeNotices", "i_noticeId", q.get("noticeId")) : notice(q.get("storeId"));
        if (notice != null) notice.put("s_noticeComment", q.getOrDefault("noticeComment", "")).put("s_noticeSttus", q.get("noticeSttus"));
        return answer("renewalNotice", notice != null);
    }

    JSONObject noticeList(Map<String, String> q) throws JSONException {
        JSONArray list = new JSONArray(data.rows("storeNotices", "s_storeId", q.get("storeId")));
        return answer("noticeList", true).put("data", list.length() > 0 ? "full" : "null").put("noticeList", list);
    }

    JSONObject switchNotice(Map<String, String> q) throws JSONException {
        JSONObject notice = data.row("storeNotices", "i_noticeId", q.get("noticeId"));
        if (notice != null) notice.put("s_noticeSttus", q.get("noticeSttus"));
        return answer("noticeSttus", notice != null);
    }

    /** The store's clock-in place: registered Wi-Fi (macAdres "null" when none), GPS place, and which check is on. */
    JSONObject wifiInfo(Map<String, String> q) throws JSONException {
        JSONObject place = data.row("wifiSettings", "s_storeId", q.get("storeId"));
        JSONObject answer = answer("wifiInfo", data.row("stores", "s_storeId", q.get("storeId")) != null);
        return place == null ? answer.put("macAdres", "null") : new JSONObject(place, WIFI_KEYS).put("title", "wifiInfo").put("result", "success");
    }

    /** Saves the store's clock-in place; the old screen sends only the Wi-Fi, which keeps the GPS place. */
    JSONObject wifiInst(Map<String, String> q) throws JSONException {
        String storeId = q.get("storeId");
        if (data.row("stores", "s_storeId", storeId) == null) return answer("wifiInst", false);
        JSONObject place = data.row("wifiSettings", "s_storeId", storeId);
        if (place == null) {
            place = data.insertRow("wifiSettings", null, new JSONObject().put("s_storeId", storeId).put("gpsAdres", "")
                    .put("gpsLatitude", 0.0).put("gpsLongitude", 0.0).put("gpsSttus", 0));
        }
        place.put("macAdres", q.getOrDefault("macAdres", "null")).put("wifiNm", q.getOrDefault("wifiNm", ""))
                .put("wifiSttus", Integer.parseInt(q.get("wifiSttus")));
        if (q.containsKey("gpsSttus")) {
            place.put("gpsAdres", q.getOrDefault("gpsAdres", "")).put("gpsLatitude", Double.parseDouble(q.get("gpsLatitude")))
                    .put("gpsLongitude", Double.parseDouble(q.get("gpsLongitude"))).put("gpsSttus", Integer.parseInt(q.get("gpsSttus")));
        }
        return answer("wifiInst", true);
    }

    private int staffOf(String esntlId) throws JSONException {
        int staff = 0;
        for (JSONObject store : data.rows("stores", "s_esntlId", esntlId)) staff += data.staffCount(store);
        return staff;
    }

    // Stores: store list, add, settings, delete

    /** Store settings as the app sends them (ReTimeSttus for s_reTimeSttus); each is kept as "s_" + the name. */
    private static final String[] STORE_PARAMS = {"storeNm", "telNo", "crn", "adres", "restSttus", "restType", "overSttus",
            "breakTimeSttus", "excessSttus", "showSalarySttus", "showWorkRecordSttus", "ReTimeSttus", "breakTime1Sttus",
            "breakTime2Sttus", "breakTime1Start", "breakTime1End", "breakTime2Start", "breakTime2End", "breakMon", "breakTue",
            "breakWed", "breakThu", "breakFri", "breakSat", "breakSun", "loginId1", "loginId2", "loginPw1", "loginPw2", "memo1", "memo2"};

    private static String storeKey(String param) {
        return "s_" + Character.toLowerCase(param.charAt(0)) + param.substring(1);
    }

    /** Sets the store settings the query holds; "null" (a setting the screen never knew) keeps the stored value. */
    private static JSONObject setStore(JSONObject store, Map<String, String> q) throws JSONException {
        for (String p : STORE_PARAMS) if (q.containsKey(p) && !q.get(p).equals("null")) store.put(storeKey(p), q.get(p));
        if (q.containsKey("unit")) store.put("i_unit", Integer.parseInt(q.get("unit")));
        return store;
    }

    /** The owner's stores with all their settings and sub-admin logins ("" when none). */
    JSONObject manage(Map<String, String> q) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject store : data.rows("stores", "s_esntlId", q.get("esntlId"))) {
            JSONObject row = new JSONObject(store.toString());
            for (String p : STORE_PARAMS) if (p.matches("login.*|memo.*")) row.put(storeKey(p), store.optString(storeKey(p)));
            list.put(row);
        }
        return answer("manage", true).put("storeInfoList", rows(list));
    }

    /** Adds a store while the owner has a store slot left: settings off, rest allowance type normal, then the query's values. */
    JSONObject addStore(Map<String, String> q) throws JSONException {
        JSONObject owner = data.row("owners", "s_esntlId", q.get("esntlId"));
        if (owner == null || data.rows("stores", "s_esntlId", q.get("esntlId")).size() >= owner.getInt("i_totStore")) {
            return answer("storeInst", false);
        }
        int n = 1;
        while (data.row("stores", "s_storeId", String.format("S%04d", n)) != null) n++;
        JSONObject store = new JSONObject().put("s_storeId", String.format("S%04d", n)).put("s_esntlId", q.get("esntlId"))
                .put("s_storeSttus", "Y").put("i_unit", 60);
        for (String p : STORE_PARAMS) store.put(storeKey(p), p.endsWith("Sttus") ? "S" : p.startsWith("break") ? "0" : "");
        data.insertRow("stores", null, setStore(store.put("s_restType", "normal"), q));
        return answer("storeInst", true).put("s_storeId", store.getString("s_storeId"));
    }

    JSONObject updateStore(Map<String, String> q) throws JSONException {
        JSONObject store = data.row("stores", "s_storeId", q.get("storeId"));
        if (store != null) setStore(store, q);
        return answer("updateStore", store != null);
    }

    /** How many staff still work in the store (a store is deleted only when none do). */
    JSONObject storeStaff(Map<String, String> q) throws JSONException {
        JSONObject store = data.row("stores", "s_storeId", q.get("storeId"));
        JSONObject answer = answer("storeAlbaCnt", store != null);
        return store == null ? answer : answer.put("albaCnt", String.valueOf(data.staffCount(store)));
    }

    JSONObject deleteStore(Map<String, String> q) throws JSONException {
        JSONObject store = data.row("stores", "s_storeId", q.get("storeId"));
        boolean ok = store != null && data.staffCount(store) == 0 && data.deleteRows("stores", "s_storeId", q.get("storeId"));
        if (ok) data.deleteRows("workers", "s_storeId", q.get("storeId"));
        return answer("deltStore", ok);
    }

    // Old (v1) store dashboard, employee detail, pay settings and new staff: the v2 answers with the old screens' fields.
    // Weekday wages i_sun … i_sat and i_chgeSun … i_chgeSat sit beside i_base and i_chgeBase (before and from
    // s_applyDe); a day never set has that wage. Pay on a day is at its weekday wage (Data.dayWage).

    private static final String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /** The old screens read only the cost fields: there each row carries its whole pay, with night premium and rest allowance. */
    private static JSONObject wholePay(JSONObject row, String costKey) throws JSONException {
        return row.put(costKey, row.getInt(costKey) + row.getInt("i_plusCost") + row.getInt("i_restAllowance"));
    }

    /** wholePay for each row of a list the answer holds under a key, and for the answer's store row where it has one. */
    private static JSONObject wholePayOfRows(JSONObject answer, String key) throws JSONException {
        JSONArray list = answer.has(key) ? answer.getJSONObject(key).getJSONArray("list") : new JSONArray();
        for (int i = 0; i < list.length(); i++) wholePay(list.getJSONObject(i), "i_cost");
        if (answer.has("storePayInfo")) wholePay(answer.getJSONObject("storePayInfo"), "i_cost");
        if (answer.has("storeInfo")) wholePay(answer.getJSONObject("storeInfo"), "i_storeCost");
        if (answer.has("employerOption")) wholePay(answer.getJSONObject("employerOption"), "i_cost");
        return answer;
    }

    JSONObject mainV1(Map<String, String> q) throws JSONException {
        return wholePayOfRows(main(q), "storeInfoList");
    }

    private static JSONObject weekWages(JSONObject worker, JSONObject into) throws JSONException {
        for (String day : WEEK) {
            into.put("i_" + day.toLowerCase(), worker.optInt("i_" + day.toLowerCase(), worker.getInt("i_base")))
                    .put("i_chge" + day, worker.optInt("i_chge" + day, worker.getInt("i_chgeBase")));
        }
        return into;
    }

    /** The dashboard, each staff row also with its store, this month's worked time and its latest shift. */
    JSONObject detailStoreV1(Map<String, String> q) throws JSONException {
        JSONObject answer = wholePayOfRows(detailStore(q), "workerList");
        JSONArray staff = answer.has("workerList") ? answer.getJSONObject("workerList").getJSONArray("list") : new JSONArray();
        YearMonth month = YearMonth.now();
        for (int i = 0; i < staff.length(); i++) {
            JSONObject row = staff.getJSONObject(i), w = data.row("workers", "s_workerId", row.getString("s_workerId"));
            long minutes = data.workerTotals(w, storeOf(w), month.atDay(1), month.atEndOfMonth()).minutes;
            List<JSONObject> shifts = data.rows("commutes", "s_workerId", w.getString("s_workerId"));
            shifts.sort(Comparator.comparing(c -> c.optString("s_goOfficeDate") + c.optString("s_goOfficeTime")));
            JSONObject last = shifts.isEmpty() ? new JSONObject() : shifts.get(shifts.size() - 1);
            row.put("s_storeId", w.getString("s_storeId")).put("i_hour", minutes / 60).put("i_min", minutes % 60)
                    .put("s_goOfficeTime", last.optString("s_goOfficeTime")).put("s_leaveOfficeTime", last.optString("s_leaveOfficeTime"))
                    .put("s_goOfficeDateTime", (last.optString("s_goOfficeDate") + " " + last.optString("s_goOfficeTime")).trim())
                    .put("s_leaveOfficeDateTime", (last.optString("s_leaveOfficeDate") + " " + last.optString("s_leaveOfficeTime")).trim());
        }
        return answer;
    }

    /** The employee detail with the weekday wages (i_sun … are the ones in force today) and the whole pay of each month. */
    JSONObject detailWorkerV1(Map<String, String> q) throws JSONException {
        JSONObject answer = detailWorker(q), worker = worker(q);
        if (worker == null) return answer;
        JSONObject pay = weekWages(worker, answer.getJSONObject("payInfo"));
        for (String[] month : new String[][] {{"i_cost", "AllPayInfo"}, {"i_pastCost", "pviosPayInfo"}}) {
            JSONObject p = answer.getJSONObject(month[1]);
            pay.put(month[0], p.getInt("cost") + p.getInt("plusCost") + p.getInt("restAllowance"));
        }
        boolean changed = !LocalDate.now().isBefore(LocalDate.parse(worker.getString("s_applyDe")));
        for (String day : WEEK) if (changed) pay.put("i_" + day.toLowerCase(), pay.getInt("i_chge" + day));
        return answer;
    }

    JSONObject payInfoV1(Map<String, String> q) throws JSONException {
        JSONObject answer = payInfo(q), worker = worker(q);
        if (worker != null) weekWages(worker, answer.getJSONObject("payInfo"));
        return answer;
    }

    /** Saves grade, wage and weekday wages from the apply date; weekday wages already in force by then become the earlier ones. */
    JSONObject payUpdateV1(Map<String, String> q) throws JSONException {
        JSONObject worker = worker(q);
        if (worker == null) return answer("payUpdt", false);
        LocalDate from = LocalDate.parse(q.get("applyDe"));
        boolean inForce = !from.isBefore(LocalDate.parse(worker.getString("s_applyDe")));
        JSONObject before = weekWages(worker, new JSONObject());
        for (String day : WEEK) {
            worker.put("i_" + day.toLowerCase(), before.getInt(inForce ? "i_chge" + day : "i_" + day.toLowerCase()))
                    .put("i_chge" + day, Integer.parseInt(q.get("chge" + day)));
        }
        worker.put("i_position", Integer.parseInt(q.get("position")));
        Data.changeWage(worker, Integer.parseInt(q.get("chgeBase")), from);
        return answer("payUpdt", true);
    }

    /** Registers a join request as payInst3 does, without rest days or dependents, and with the weekday wages. */
    JSONObject registerWorkerV1(Map<String, String> q) throws JSONException {
        Map<String, String> v2 = new HashMap<>(q);
        v2.put("restFlag", "0");
        for (String day : REST_DAYS) v2.put("week" + day.substring(6), "0");
        JSONObject answer = registerWorker(v2);
        if (!answer.getString("result").equals("success")) return answer;
        JSONObject worker = worker(q);
        for (String day : WEEK) {
            int wage = Integer.parseInt(q.get(day.toLowerCase()));
            worker.put("i_" + day.toLowerCase(), wage).put("i_chge" + day, wage);
        }
        return answer;
    }

    private static JSONObject answer(String title, boolean success) throws JSONException {
        return new JSONObject().put("title", title).put("result", success ? "success" : "fail");
    }

    /** A list the app reads as {data: "full" | "null", list: [...]}. */
    private static JSONObject rows(JSONArray list) throws JSONException {
        return new JSONObject().put("data", list.length() > 0 ? "full" : "null").put("list", list);
    }
}
