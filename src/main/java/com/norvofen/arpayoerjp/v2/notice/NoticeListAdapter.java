/*
 * Shows notices in a RecyclerView followed by one footer row with an add button; positions below
 * the item count are notice rows (view type 1), and the last position, or the only position when
 * the list is null, is the footer (view type 2). Binding a notice row sets its switch from the
 * notice status and attaches three listeners. Toggling the switch sends a status request in the
 * background, tapping opens the notice settings screen with the notice's fields, and a long press
 * asks before deleting the notice on the server and from the list. The footer button opens the
 * same settings screen in add mode. The context is cast to ActivityNoticeList throughout, so the
 * adapter has to be created with that activity.
 */
package com.norvofen.arpayoerjp.v2.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.HttpHelper;

import java.util.ArrayList;

public class NoticeListAdapter extends RecyclerView.Adapter {

    /**
     * Shares the list object passed in by the caller; confirmDelete removes entries from it
     * directly, so the caller's list shrinks as well.
     */
    private ArrayList<NoticeItem> items;
    private Context context;

    public NoticeListAdapter(ArrayList<NoticeItem> array, Context context) {
        this.items = array;
        this.context = context;
    }

    /**
     * Serves both view types with one class; only the fields for its own type are looked up, and
     * the others stay null.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView noticeTitleView;
        public TextView noticeDateView;
        public Switch statusSwitch;
        public LinearLayout itemWrap;
        public ImageButton addButton;

        public NoticeViewHolder(View v, int viewType) {
            super(v);

            if (viewType == 1) {
                noticeTitleView =(TextView)v.findViewById(R.id.tv_notice_list);
                noticeDateView = (TextView)v.findViewById(R.id.tv_notice_date);
                statusSwitch = (Switch)v.findViewById(R.id.sw_notice_sttus);
                itemWrap = (LinearLayout)v.findViewById(R.id.ll_notice_wrap);
            } else {
                addButton = (ImageButton)v.findViewById(R.id.ib_notice_add);
            }
        }
    }
    /**
     * With 3 items, positions 0 to 2 are notices and position 3 is the footer; a null list makes
     * position 0 the footer.
     */
    private boolean isFooterPosition(int position) {
        if ( items == null || position == items.size())
            return true;

        return false;
    }
    // 목록개수
    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so a null list still shows one row with the add button.
        return (items != null) ? items.size() + 1 : 1;
    }
    // 아이템별 구분
    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position))
            return 2;

        return 1;
    }
    // 뷰홀더
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoticeViewHolder(parent, viewType);
    }
    // 데이터바인딩
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createNoticeViewHolder returns a NoticeViewHolder for both view
        // types.
        NoticeViewHolder noticeViewHolder = (NoticeViewHolder)holder;
        bindNoticeItem(noticeViewHolder, position);

    }

    public void bindNoticeItem(NoticeViewHolder noticeViewHolder, int position) {
        if (getItemViewType(position) == 1) {
            // The title is built from the 1-based position, not from the notice text: position 0
            // shows "1번  공지사항".
            noticeViewHolder.noticeTitleView.setText((position + 1) + "번  공지사항");
            noticeViewHolder.noticeDateView.setText(items.get(position).getRegDe());
            // The old listener is removed before setChecked, so setting the state of a recycled
            // row does not fire the previous listener and send a status request.
            noticeViewHolder.statusSwitch.setOnCheckedChangeListener(null);
            // Status "P" shows the switch as on; any other value shows it as off.
            if (items.get(position).getNoticeSttus().equals("P")) {
                noticeViewHolder.statusSwitch.setChecked(true);
            } else {
                noticeViewHolder.statusSwitch.setChecked(false);
            }

            // 스위치 처리(리스너 붙임)
            noticeViewHolder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The position is read when the event fires, not when the row was bound,
                    // because deletions can shift rows after binding.
                    int finalPosition = noticeViewHolder.getAdapterPosition();
                    String mode = "";
                    ((ActivityNoticeList) context).binding.loadingView.setVisibility(View.VISIBLE);

                    // On maps to "P" and off maps to "S"; binding reads "P" back as on.
                    if (isChecked) {
                        mode = "P";
                    } else {
                        mode = "S";
                    }
                    String url = "https://app-server.example/m/er/notice/m.sttusOnAndOffNotice.do?noticeId="+items.get(finalPosition).getNoticeId()+"&noticeSttus="+mode;
                    new StatusChangeTask().execute(new String[]{url});

                    // 1.7초 후에 로딩 표시 숨김
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ((ActivityNoticeList) context).binding.loadingView.setVisibility(View.GONE);
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 1700);

                }
            });

            // 아이템 클릭 리스너
            noticeViewHolder.itemWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int finalPosition = noticeViewHolder.getAdapterPosition();
                    Toast.makeText(context, "테스트 온오프 " + finalPosition, Toast.LENGTH_SHORT).show();
                    // 데이터 설정으로 넘겨야함
                    Intent intent = new Intent(context, ActivityNoticeSetting.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("noticeComment", items.get(finalPosition).getNoticeComment());
                    bundle.putString("noticeSttus", items.get(finalPosition).getNoticeSttus());
                    bundle.putInt("noticeId", items.get(finalPosition).getNoticeId());
                    bundle.putString("regDe", items.get(finalPosition).getRegDe());
                    bundle.putString("where", "list");
                    bundle.putString("storeId", ((ActivityNoticeList) context).storeId);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // 아이템 롱클릭 리스너
            noticeViewHolder.itemWrap.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long click unconsumed for the view system.
                    confirmDelete(noticeViewHolder.getAdapterPosition());
                    return false;
                }
            });

        } else {
            // Only the footer row has addButton, so this branch uses only that view.
            noticeViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "test", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, ActivityNoticeSetting.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("where", "add");
                    bundle.putString("storeId", ((ActivityNoticeList) context).storeId);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    // RecyclerView의 아이템 레이아웃 설정
    public NoticeViewHolder createNoticeViewHolder(ViewGroup parent, int types) {
        NoticeViewHolder holder = null;

        // Any view type other than 1 is given the footer layout.
        if (types == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_notice_list, parent, false);
            holder = new NoticeViewHolder(view, 1);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_add_item, parent, false);
            holder = new NoticeViewHolder(view, 2);
        }

        return holder;
    }

    /**
     * The position is captured when the dialog is built and is used again when OK is pressed; the
     * message shows it 1-based, so position 2 reads "3 번째".
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("공지사항 삭제");
        builder.setMessage(position + 1 + " 번째 공지사항을 삭제하시겠습니까?");
        builder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 삭제 작업
                        // 디비 반영
                        String url = "https://app-server.example/m/er/notice/m.delNotice.do?noticeId="+items.get(position).getNoticeId();
                        // The delete request starts in the background, and the item is removed
                        // from the list and the view at once, without waiting for the server
                        // reply.
                        new DeleteNoticeTask().execute(new String[]{url});
                        // 테이블 리스트에서 삭제
                        items.remove(position);
                        notifyItemRemoved(position);
                    }
                });

        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 취소 작업
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Runs HttpHelper.request on the first URL off the UI thread, then on the UI thread toasts
     * "success" if the reply text contains "success" anywhere and "fail" otherwise.
     */
    private class DeleteNoticeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[])objects);
        }

        @Override
        protected void onPostExecute(Object objects) {
            showResult((String)objects);
        }

        protected String request(String... urls) {
            return HttpHelper.request(urls[0]);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            if ( result.contains("success")) {
                Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Works the same way as DeleteNoticeTask, for the on/off status request.
     */
    private class StatusChangeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return request((String[])objects);
        }

        @Override
        protected void onPostExecute(Object objects) {
            showResult((String)objects);
        }

        protected String request(String... urls) {
            return HttpHelper.request(urls[0]);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            if ( result.contains("success")) {
                Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
            }

        }
    }
    
}
