package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.arpayoerjp.R;

/**
 * Binding of R.layout.activity_how_to: its views by id, no variables.
 */
public class ActivityHowToBinding extends ViewDataBinding {
    public final ViewGroup gridHowTo;

    public ActivityHowToBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        gridHowTo = (ViewGroup) root.findViewById(R.id.grid_how_to);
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
