/*
 * Lets the user pick a year and month, then loads one store's tax and cost figures for that period
 * from the server and shows two totals plus a per-worker list. onCreate reads the store id from
 * the intent. initViews binds the views and makes the activity their click listener, and
 * setDefaultDate fills year and month with the current date. The pickers only rewrite those two
 * fields. A search tap starts TaxLoadTask, which shows a loading dialog, fetches in the
 * background, parses on the UI thread, refills the items list that TaxItemAdapter reads and
 * notifies the adapter.
 */
package com.norvofen.arpayoerjp.v2.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.LoadingDialog;
import com.norvofen.util.MoneyFormatter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the back button, both date labels and the search
 * icon, and onClick tells them apart by view id.
 */
public class Activity_tax extends Activity implements View.OnClickListener {
    private RecyclerView taxList;
    private ImageButton backButton;
    private ImageView searchButton;
    private TextView yearText;
    private TextView monthText;
    private TextView taxTotalText;
    private TextView costTotalText;

    private LoadingDialog loadingDialog;
    private MoneyFormatter formatter;
    private TaxItemAdapter adapter;

    /**
     * Both start empty, so the search guard in onClick blocks a fetch until setDefaultDate or a
     * picker fills them. They hold bare numbers without a leading zero, e.g. "3" for March, and
     * are sent that way in the query.
     */
    private String year = "", month = "";
    /**
     * Null when the intent lacks the extra; String.valueOf in fetchTax then puts the text "null"
     * into the query.
     */
    private String storeId;
    /**
     * The same list instance is handed to TaxItemAdapter and refilled in place by
     * parseTaxResponse. Assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<TaxItem> items;
    private LinearLayoutManager layoutManager;

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     * items is created before the adapter so that the adapter gets the live list.
     */
    private void initViews() {
        formatter = new MoneyFormatter();
        items = new ArrayList<TaxItem>();
        layoutManager = new LinearLayoutManager(this);

        taxTotalText = (TextView) findViewById(R.id.tax_top);
        costTotalText = (TextView) findViewById(R.id.total_top);
        searchButton = (ImageView) findViewById(R.id.tax_search);
        taxList = (RecyclerView) findViewById(R.id.tax_list);
        yearText = (TextView) findViewById(R.id.tax_1);
        monthText = (TextView) findViewById(R.id.tax_2);
        backButton = (ImageButton) findViewById(R.id.detail_menu_back);

        adapter = new TaxItemAdapter(items);
        taxList.setAdapter(adapter);
        taxList.setLayoutManager(layoutManager);

        backButton.setOnClickListener(this);
        monthText.setOnClickListener(this);
        yearText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    // Replaces the picker's private selection divider through reflection
    private void setDividerColor(NumberPicker picker, int color) {
        // If the running platform has no field with this name, the loop ends and the picker keeps
        // its own divider.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void setDefaultDate() {
        Calendar calen = Calendar.getInstance();
        int thisYear = calen.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March gives 2 and the +1 makes it 3, which matches
        // the 1–12 range of the month picker.
        int thisMonth = calen.get(Calendar.MONTH) + 1;

        year = String.valueOf(thisYear);
        // The "年" suffix exists only in the label; the year field keeps the bare number that goes
        // into the request.
        yearText.setText(year + "年");
        month = String.valueOf(thisMonth);
        monthText.setText(month + "月");
    }

    private void showYearPicker() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yearpicker);

        Button yesButton = (Button) dialog.findViewById(R.id.birthday_btn_ok);
        Button noButton = (Button) dialog.findViewById(R.id.birthday_btn_cancel);

        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.birthdayPicker);

        // Covers the hundred years up to now: if the current year is Y, the values run from Y-100
        // to Y.
        picker.setMinValue(thisYear - 100);
        picker.setMaxValue(thisYear);

        // Keeps the picker's inner text field from taking focus, so no keyboard opens and the
        // value changes only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setDividerColor(picker, android.R.color.white);
        // With wrapping off, scrolling stops at the ends instead of jumping from the oldest year
        // to the current one.
        picker.setWrapSelectorWheel(false);

        picker.setValue(thisYear);

        // Left empty: the value is read only when OK is tapped, so scrolling alone changes
        // nothing.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK commits the choice to the field and the label; cancel leaves the
                // previous year in place.
                year = String.valueOf(picker.getValue());
                yearText.setText(year + "年");
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 다이얼로그가 닫히도록
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    private void showMonthPicker() {
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the year-picker dialog layout; only the range and the starting value differ.
        dialog.setContentView(R.layout.dialog_yearpicker);

        Button yesButton = (Button) dialog.findViewById(R.id.birthday_btn_ok);
        Button noButton = (Button) dialog.findViewById(R.id.birthday_btn_cancel);

        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.birthdayPicker);

        picker.setMinValue(1);
        picker.setMaxValue(12);

        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setDividerColor(picker, android.R.color.white);
        picker.setWrapSelectorWheel(false);

        // thisMonth counts from zero, so the +1 puts the wheel on the current month within 1–12.
        picker.setValue(thisMonth + 1);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = String.valueOf(picker.getValue());
                monthText.setText(month + "月");
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 다이얼로그가 닫히도록
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_menu_back:
                finish();
                break;
            case R.id.tax_1:
                showYearPicker();
                break;
            case R.id.tax_2:
                showMonthPicker();
                break;
            case R.id.tax_search:
                // setDefaultDate fills both fields in onCreate, so this check normally passes.
                // Each tap that passes starts a new task.
                if (!year.equalsIgnoreCase("") && !month.equalsIgnoreCase("")) {
                    // The empty array is only a placeholder, because fetchTax reads storeId, year
                    // and month straight from the activity's fields.
                    new TaxLoadTask().execute(new String[0]);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax);

        // Above Gingerbread this installs a thread policy that permits everything. On Lollipop and
        // later it also tints the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.parseColor("#52bd1f"));
            }
            StrictMode.setThreadPolicy(policy);
        }

        // The key "sotreid" must match, character for character, the key the starting screen used;
        // otherwise storeId stays null.
        if (getIntent() != null)
            storeId = getIntent().getStringExtra("sotreid");

        // initViews must come first, because setDefaultDate writes into yearText and monthText.
        initViews();

        setDefaultDate();
    }

    /**
     * Uses the raw AsyncTask type, so parameters and result travel as Object and are cast back in
     * doInBackground and onPostExecute.
     */
    private class TaxLoadTask extends AsyncTask {
        /**
         * Sends a GET request with the store id, year and month each URL-encoded as UTF-8, and
         * joins the body lines without separators. On a non-200 status or any exception it returns
         * "", which makes the JSON parse in parseTaxResponse throw and be caught.
         */
        protected String fetchTax(String... params) {
            StringBuilder sb = new StringBuilder();

            try {
                HttpURLConnection con = null;
                URL url = new URL("https://app-server.example/m/er/store/detail/m.selectWithHoldingTax.do?storeId="
                        + URLEncoder.encode(String.valueOf(storeId), "UTF-8")
                        + "&taxYear=" + URLEncoder.encode(year, "UTF-8")
                        + "&taxMonth=" + URLEncoder.encode(month, "UTF-8"));
                con = (HttpURLConnection) url.openConnection();

                if (con != null) {
                    // Only the connection has a 3000 ms limit; getResponseCode is what actually
                    // sends the request.
                    con.setConnectTimeout(3000);
                    con.setUseCaches(false);
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //결과값받아오기
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        while (true) {
                            String line = br.readLine();
                            if (line == null)
                                break;
                            sb.append(line);
                        }

                        br.close();
                    }
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sb.toString();
        }

        /**
         * Runs on the UI thread from onPostExecute. A missing "result" key or a body that is not
         * JSON throws into the catch, so the list and totals stay as they were.
         */
        protected void parseTaxResponse(String response) {
            try {
                JSONObject taxObj = new JSONObject(response);

                if (taxObj.getString("result").equalsIgnoreCase("success")) {
                    // The list is cleared only on success, so a failed query keeps the previous
                    // rows on screen.
                    items.clear();

                    // isNull is true both for a missing key and for JSON null, so either case
                    // leaves the old total showing. The "円" mark is removed from the formatted
                    // amount.
                    if (!taxObj.isNull("tot_tax"))
                        taxTotalText.setText(formatter.format(taxObj.getString("tot_tax")).replace("円", ""));
                    if (!taxObj.isNull("tot_cost"))
                        costTotalText.setText(formatter.format(taxObj.getString("tot_cost")).replace("円", ""));

                    if (!taxObj.isNull("workerList")) {
                        JSONArray arrays = taxObj.getJSONArray("workerList");

                        // An empty list still shows the notice, and because items was cleared
                        // above, the screen ends up with no rows.
                        if (arrays.length() <= 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_tax.this);
                            dialog.setTitle("お知らせ");
                            dialog.setMessage("人件費の内訳がなく、\n検索結果がありません。");
                            dialog.setPositiveButton("確認", null);
                            dialog.show();
                        }

                        for (int i = 0; i < arrays.length(); i++) {
                            TaxItem item = new TaxItem();
                            JSONObject itemObj = arrays.getJSONObject(i);

                            // Fields the server omits or sends as null stay null in the TaxItem,
                            // and TaxItemHolder passes them on to the formatter as they are.
                            if (!itemObj.isNull("s_mberNm"))
                                item.setNickname(itemObj.getString("s_mberNm"));
                            if (!itemObj.isNull("i_cost"))
                                item.setCost(itemObj.getString("i_cost"));
                            if (!itemObj.isNull("i_tax"))
                                item.setTax(itemObj.getString("i_tax"));
                            if (!itemObj.isNull("i_total"))
                                item.setTotal(itemObj.getString("i_total"));

                            items.add(item);
                        }
                    }

                    // One full refresh after the loop makes the adapter rebind every row from the
                    // refilled list.
                    adapter.notifyDataSetChanged();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_tax.this);
                    dialog.setTitle("お知らせ");
                    dialog.setMessage("人件費の内訳がなく、\n検索結果がありません。");
                    dialog.setPositiveButton("確認", null);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This sits after the try/catch, so the loading dialog closes even when parsing fails.
            // Nulling the field lets the next search create a new dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[], so the varargs array really is a String[] and the cast
            // holds.
            return fetchTax((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground returns fetchTax's String, so this cast cannot fail.
            parseTaxResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The null check stops a second dialog from opening when a search starts while an
            // earlier one is still loading.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(Activity_tax.this);
                loadingDialog.show();
            }
        }
    }
}
