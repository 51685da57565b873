/*
 * Shows ActivityAdvance.AdvanceItem entries as rows of date, formatted cost and memo, each with a
 * delete button. getView stores each item's advanceId in that row's button tag. The shared
 * deleteListener builds a delete URL from the tag, and confirmDelete asks for agreement in a
 * dialog. On agreement a DeleteTask fetches the URL off the main thread. Only a JSON reply with
 * title deltAdvance and result success shows a toast and starts ActivityEmpty.
 */
package com.norvofen.arpayoerjp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.util.ActivityEmpty;
import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceAdapter extends ArrayAdapter {
    final String logTag = "CAAdapter_AddStore";
    DeleteTask deleteTask;
    MoneyFormatter priceFormatter;

    private LayoutInflater inflater;
    /**
     * A single holder field shared by all rows; it is meaningful only for the row being bound
     * inside one getView call.
     */
    private AdvanceViewHolder holder;

    /**
     * Caches the four child views of one row so a recycled row skips findViewById; it is stored as
     * the row's tag.
     */
    class AdvanceViewHolder {
        public TextView dateView;
        public TextView costView;
        public TextView memoView;
        public ImageButton deleteButton;

        public AdvanceViewHolder() {
            dateView = null;
            costView = null;
            memoView = null;
            deleteButton = null;
        }
    }

    public AdvanceAdapter(Context context, int textViewResourceId,
                          ArrayList<ActivityAdvance.AdvanceItem> objects) {
        super(context, textViewResourceId, objects);
        // One formatter serves every row.
        priceFormatter = new MoneyFormatter();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Called only from finalize; it drops the inflater and holder references.
     */
    private void releaseResources() {
        inflater = null;
        holder = null;
    }

    public ActivityAdvance.AdvanceItem getAdvance(int index) {
        // Unchecked cast: the list given to the constructor must hold only AdvanceItem objects, or
        // this throws ClassCastException.
        return (ActivityAdvance.AdvanceItem) super.getItem(index);
    }

    /**
     * 선불금 삭제를 확인하는 팝업을 띄운다.
     */
    public void confirmDelete(final String advanceUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("給料前払い削除");
        builder.setMessage("給料の前払いを削除しますか?");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task is made for each confirmation, because an AsyncTask instance can run
                // only once.
                deleteTask = new DeleteTask();
                Logger.log(logTag, "ib_advanceDel : " + advanceUrl);
                // 선불금을 삭제하는 서버에 삭제값 전송
                deleteTask.execute(advanceUrl);
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog and sends no request.
                dialog.cancel();
            }
        });
        builder.show();
    }



    @Override
    protected void finalize() throws Throwable {
        releaseResources();
        super.finalize();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getAdvance(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated and its children looked up only once; a recycled row reuses
            // the holder stored in its tag.
            if (null == convertView) {
                holder = new AdvanceViewHolder();
                convertView = inflater.inflate(R.layout.custom_advance_list, parent, false);

                holder.dateView = (TextView) convertView.findViewById(R.id.tv_advanceRegDe);
                holder.costView = (TextView) convertView.findViewById(R.id.tv_advanceCost);
                holder.memoView = (TextView) convertView.findViewById(R.id.tv_advanceMemo);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ib_advanceDel);
                // The listener is attached once per inflated row. Which item it deletes is decided
                // by the tag that is set again on every bind.
                holder.deleteButton.setOnClickListener(deleteListener);

                convertView.setTag(holder);
            } else {
                holder = (AdvanceViewHolder) convertView.getTag();
            }

            holder.dateView.setText(getAdvance(position).regDate);
            holder.costView.setText(priceFormatter.format(getAdvance(position).advanceCost));
            holder.memoView.setText(getAdvance(position).contents);
            // Reset on every bind, so a recycled row's button carries the current item's advanceId
            // and not the id of the item it was first inflated for.
            holder.deleteButton.setTag(getAdvance(position).advanceId);
        } catch (Exception e) {
            // Any binding failure is only printed, and the view is returned as far as it was
            // filled.
            e.printStackTrace();
        }
        return convertView;
    }


    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ib_advanceDel:
                    // The tag is the advanceId set in getView, turned into text for the query. For
                    // example, id 42 gives a URL ending in advanceId=42.
                    String urlString = "https://server.example/m/er/pay/advance/m.advanceDelt.do?advanceId=" + v.getTag().toString();
                    confirmDelete(urlString);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 선불금 삭제요청 테스크
     */
    private class DeleteTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            // fetchUrl reads only the first URL given.
            return fetchUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger.log(logTag, "onPostExecute : " + result);

            try {
                // An empty reply from a failed request makes JSONObject throw, and a missing title
                // or result key does the same. In both cases nothing is shown.
                JSONObject json = new JSONObject(result);
                String jsonTitle = json.getString("title");
                String jsonResult = json.getString("result");
                // Both values must match, ignoring case; any other reply is silently ignored.
                if (jsonTitle.equalsIgnoreCase("deltAdvance") &&
                        jsonResult.equalsIgnoreCase("success")) {
                    Toast.makeText(
                            getContext(),
                            "削除されました.",
                            Toast.LENGTH_LONG
                    ).show();


                    Intent intent = new Intent(
                            getContext(),
                            ActivityEmpty.class
                    );
                    // The adapter does not remove the item itself. What the list shows next
                    // depends on ActivityEmpty.
                    getContext().startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 서버 요청후 결과값을 받아오는 부분
         *
         * @param urlString 요청할 URL
         * @return 서버로부터 받은 결과 문자열
         */
        protected String fetchUrl(String... urlString) {
            // Stays empty unless the response code is 200.
            StringBuilder responseText = new StringBuilder();
            try {
                URL url = new URL(urlString[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection != null) {
                    // 3000 ms bounds only the connect step.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setUseCaches(false);

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8")
                        );
                        while (true) {
                            final String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            // Each line is kept with a trailing newline.
                            responseText.append(line).append("\n");
                        }
                        reader.close();
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseText.toString();
        }
    }
}
