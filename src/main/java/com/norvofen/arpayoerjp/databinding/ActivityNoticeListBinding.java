/*
 * Finds the notice list screen's views once, from the inflated root: the RecyclerView for the
 * notices and two plain views, progress_wrap and loading_view, kept as View so that any view type
 * fits.
 */
package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvofen.arpayoerjp.R;

/**
 * Binding of R.layout.activity_notice_list: its views by id, no variables.
 */
public class ActivityNoticeListBinding extends ViewsBinding {
    public final RecyclerView noticeList;
    public final View progressWrap;
    public final View loadingView;

    public ActivityNoticeListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        noticeList = (RecyclerView) root.findViewById(R.id.notice_list);
        progressWrap = root.findViewById(R.id.progress_wrap);
        loadingView = root.findViewById(R.id.loading_view);
    }
}
