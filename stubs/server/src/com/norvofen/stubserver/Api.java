package com.norvofen.stubserver;

import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's server paths, one method each: reads the query, works on the data, answers the fields the callers read. */
final class Api {
    interface Handler {
        JSONObject handle(Map<String, String> query) throws JSONException;
    }

    final Map<String, Handler> routes = new HashMap<>();
    private final Data data;

    Api(Data data) {
        this.data = data;
        routes.put("/cp/arpayo/serverCheckJP.do", this::serverCheck);
        routes.put("/m/er/login/m.loginPlus.do", this::login);
        routes.put("/m/er/login/m.loginPlusForMaster.do", this::masterLogin);
        routes.put("/m/er/main/m.main2.do", this::main);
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
                .put("s_limitDate", owner.isNull("s_limitDate") ? JSONObject.NULL : owner.get("s_limitDate")));
        JSONObject answer = answer("main", true).put("i_badgeCnt", data.unreadNotices(esntlId))
                .put("employerOption", option).put("storeInfoList", rows(list));
        if (!owner.isNull("i_selectedItem")) {
            answer.put("itemPurchase", new JSONObject().put("i_selectedItem", owner.get("i_selectedItem")));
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
