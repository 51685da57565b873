package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvofen.arpayoerjp.R;

/**
 * Binding of R.layout.activity_notice_list: its views by id, no variables.
 */
public class ActivityNoticeListBinding extends ViewDataBinding {
    public final RecyclerView noticeList;
    public final View progressWrap;
    public final View loadingView;

    public ActivityNoticeListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        noticeList = (RecyclerView) root.findViewById(R.id.notice_list);
        progressWrap = root.findViewById(R.id.progress_wrap);
        loadingView = root.findViewById(R.id.loading_view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
