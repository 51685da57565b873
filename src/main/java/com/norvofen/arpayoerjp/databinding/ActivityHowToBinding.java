/*
 * Holds the how-to layout's grid container, found once in the constructor; the view with id
 * grid_how_to must be a ViewGroup, or the cast fails.
 */
package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.arpayoerjp.R;

/**
 * Binding of R.layout.activity_how_to: its views by id, no variables.
 */
public class ActivityHowToBinding extends ViewsBinding {
    public final ViewGroup gridHowTo;

    public ActivityHowToBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        gridHowTo = (ViewGroup) root.findViewById(R.id.grid_how_to);
    }
}
