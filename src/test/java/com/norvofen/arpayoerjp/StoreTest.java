package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.arpayoerjp.v2.store.ActivityDetailstore_v2;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Base of the store tests (dashboard, staff, pay, tax, notices, clock-in place): the owner is logged in. */
@Config(qualifiers = "h2000dp")
public abstract class StoreTest extends AppTest {
    static final String STORE = "S0001";

    @Before
    public void loggedIn() {
        prefs().putString("esntlId", "ER0001");
    }

    static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The dashboard of store S0001 as the home's store row opens it, once its data has come. */
    static ActivityController<ActivityDetailstore_v2> storeDashboard() {
        Intent intent = intent(ActivityDetailstore_v2.class).putExtra("storeId", STORE).putExtra("cnt", 2);
        ActivityController<ActivityDetailstore_v2> dashboard = Robolectric.buildActivity(ActivityDetailstore_v2.class, intent).setup();
        waitUntil(() -> text(dashboard.get(), R.id.detailStore_title).equals("カフェ渋谷店"));
        return dashboard;
    }

    /** The view with the id in the first child of the list whose texts contain the text. */
    static View inRow(ViewGroup list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text) && row.findViewById(id) != null) return row.findViewById(id);
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }
}
