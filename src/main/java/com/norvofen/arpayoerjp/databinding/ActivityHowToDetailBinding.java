/*
 * Looks up the detail screen's two image views once at construction and keeps them in final
 * fields; each id must name an ImageView in the root's tree, or the field is null or the cast
 * throws.
 */
package com.norvofen.arpayoerjp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;

import com.norvofen.arpayoerjp.R;

/**
 * Binding of R.layout.activity_how_to_detail: its views by id, no variables.
 */
public class ActivityHowToDetailBinding extends ViewsBinding {
    public final ImageView imgDetail;
    public final ImageView imgDetailButton;

    public ActivityHowToDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        imgDetail = (ImageView) root.findViewById(R.id.img_detail);
        imgDetailButton = (ImageView) root.findViewById(R.id.img_detail_button);
    }
}
