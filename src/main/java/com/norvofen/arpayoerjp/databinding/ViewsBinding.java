/*
 * Base of the bindings that have no variables: the constructor tells ViewDataBinding there are no
 * observed fields, every binding hook does nothing or returns false, and setVariable reports every
 * variable as unknown, so nothing is ever bound.
 */
package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * A binding that only finds its layout's views by id: no variables, nothing to bind.
 */
public abstract class ViewsBinding extends ViewDataBinding {

    protected ViewsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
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
