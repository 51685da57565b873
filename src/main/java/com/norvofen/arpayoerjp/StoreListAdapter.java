/*
 * Binds store items to rows showing name, cost, advance and worker count, and opens a store's
 * detail screen when its row is tapped. Rows are recycled through a holder kept in each view's
 * tag, and only freshly inflated rows get the click listener. Each row's clickable layout carries
 * a "storeId:rowIndex:totalStores" tag, and the listener splits that tag to decide between opening
 * the detail screen and showing a payment-needed toast.
 */
package com.norvofen.arpayoerjp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.util.Logger;
import com.norvofen.util.MoneyFormatter;

import java.util.ArrayList;

public class StoreListAdapter extends ArrayAdapter {
  final String logTag = "CustomArrayAdapter_Main";
  private StoreViewHolder holder = null;
  private LayoutInflater inflater = null;
  /**
   * Set by the click listener from the tapped row's tag.
   */
  String storeId;
  /**
   * Created only when a row is freshly inflated; recycled rows rely on it already existing.
   */
  MoneyFormatter formatter;

  public StoreListAdapter(Context context, int textViewResourceId, ArrayList<ActivityMain.StoreItem> objects) {
    super(context, textViewResourceId, objects);
    inflater = LayoutInflater.from(context);
  }

  private void releaseResources(){
    inflater = null;
    holder = null;
  }

  public ActivityMain.StoreItem getItemAt(int position) {
    return (ActivityMain.StoreItem) super.getItem(position);
  }

  @Override
  protected void finalize() throws Throwable {
    releaseResources();
    super.finalize();
  }

  // 항목들 개수
  @Override
  public int getCount() {
    return super.getCount();
  }

  @Override
  public Object getItem(int position) {
    return getItemAt(position);
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }


  // listView를 구성하는 데 필요한 각 요소들을 정의
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      if (convertView == null) {
        formatter = new MoneyFormatter();
        holder = new StoreViewHolder();
        // XML 파일(main.xml의 리스트뷰에 출력할 내용)
        convertView = inflater.inflate(R.layout.store_info, parent, false);
        holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.store_detail);
        holder.nameText = (TextView) convertView.findViewById(R.id.store_info_tv_storeName);
        holder.costText = (TextView) convertView.findViewById(R.id.main_store_cost);
        holder.advanceText = (TextView) convertView.findViewById(R.id.main_store_advance);
        holder.albaCountText = (TextView) convertView.findViewById(R.id.main_store_alba);

        holder.detailLayout.setOnClickListener(clickListener);
        convertView.setTag(holder);
      } else {
        // Reuses the holder stored in the tag when this view was first inflated.
        holder = (StoreViewHolder) convertView.getTag();
      }

      Logger.log(logTag, "getView" + convertView);

      // 움직이는 값들 정리
      holder.nameText.setText(this.getItemAt(position).storeName);
      holder.advanceText.setText(formatter.format(String.valueOf(this.getItemAt(position).advance)));
      holder.albaCountText.setText(String.valueOf(this.getItemAt(position).albaCount));
      holder.costText.setText(formatter.format(String.valueOf(this.getItemAt(position).cost)));
      // For example, storeId "S1" at row 2 with totalStores 3 gives "S1:2:3".
      holder.detailLayout.setTag(this.getItemAt(position).storeId + ":" + String.valueOf(position)
          + ":" + String.valueOf(this.getItemAt(position).totalStores));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()){
        case R.id.store_detail:
          storeId = v.getTag().toString().split(":")[0];
          // The row index is zero-based, so the first totalStores rows open. For example, "S1:2:3"
          // opens the detail screen because 2 < 3, while "S1:3:3" shows the toast.
          if (Integer.parseInt(v.getTag().toString().split(":")[1])
              < Integer.parseInt(v.getTag().toString().split(":")[2])) {
            Logger.log(logTag, "##########" + storeId);
            Bundle bundle = new Bundle();
            bundle.putString("storeId", storeId);
            Intent detailStore = new Intent(getContext(), ActivityDetailstore.class);
            detailStore.putExtras(bundle);
            getContext().startActivity(detailStore);
          } else {
            Toast.makeText(getContext(), "追加支払いが必要です。", Toast.LENGTH_LONG).show();
          }
          break;
      }
    }
  };

  // 처음공통뷰 저장해놓고 변수들 저장.
  class StoreViewHolder {
    public TextView advanceText = null;
    public TextView costText = null;
    public TextView albaCountText = null;
    public TextView nameText = null;

    public LinearLayout detailLayout = null;
  }
}
