package android.databinding;

import android.view.View;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.databinding.ActivityHowToBinding;
import com.norvofen.arpayoerjp.databinding.ActivityHowToDetailBinding;
import com.norvofen.arpayoerjp.databinding.ActivityNoticeListBinding;

/**
 * Written by hand in place of the data-binding code generator. DataBindingUtil asks it
 * for the binding of a layout; the app binds three layouts, each with a single root.
 */
public class DataBinderMapper {
    // Read by ViewDataBinding's static initialiser.
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_notice_list:
                return new ActivityNoticeListBinding(bindingComponent, view);
            case R.layout.activity_how_to:
                return new ActivityHowToBinding(bindingComponent, view);
            case R.layout.activity_how_to_detail:
                return new ActivityHowToDetailBinding(bindingComponent, view);
        }
        return null;
    }

    // None of the layouts has several roots.
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_notice_list_0":
                return R.layout.activity_notice_list;
            case "layout/activity_how_to_0":
                return R.layout.activity_how_to;
            case "layout/activity_how_to_detail_0":
                return R.layout.activity_how_to_detail;
        }
        return 0;
    }

    // The layouts have no variables: the only id is 0, "_all".
    public String convertBrIdToString(int id) {
        if (id == 0) {
            return "_all";
        }
        return null;
    }
}
