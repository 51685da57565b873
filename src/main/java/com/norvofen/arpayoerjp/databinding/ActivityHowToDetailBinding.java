package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.norvofen.arpayoerjp.R;

/**
 * Binding of R.layout.activity_how_to_detail: its views by id, no variables.
 */
public class ActivityHowToDetailBinding extends ViewDataBinding {
    public final ImageView imgDetail;
    public final ImageView imgDetailButton;

    public ActivityHowToDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        imgDetail = (ImageView) root.findViewById(R.id.img_detail);
        imgDetailButton = (ImageView) root.findViewById(R.id.img_detail_button);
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
