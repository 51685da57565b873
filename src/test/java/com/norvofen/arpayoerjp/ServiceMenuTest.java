package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The old service menu (ActivityServiceapply) started directly, and the screens it opens. */
public class ServiceMenuTest extends StoreTest {
    @Test
    public void serviceMenuOpensWifiPointShopAndHistory() {
        ActivityServiceapply menu = Robolectric.buildActivity(ActivityServiceapply.class,
                intent(ActivityServiceapply.class).putExtra("storeId", STORE)).setup().get();
        int[] entries = {R.id.serviceapply_wifi, R.id.serviceapply_point, R.id.serviceapply_history, R.id.service_apply_gohistory};
        Intent[] started = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(R.id.service_manarger_btn).performClick();
            menu.findViewById(entries[i]).performClick();
            started[i] = waitForStart();
        }
        assertEquals(ActivityWifisetting.class.getName(), className(started[0]));
        assertEquals(STORE, started[0].getStringExtra("storeId"));
        assertEquals(ActivityPointshop.class.getName(), className(started[1]));
        assertEquals(ActivityServicehistory.class.getName(), className(started[2]));
        assertEquals(ActivityServicehistory.class.getName(), className(started[3]));
    }

    @Test
    public void serviceHistoryListsItsRowsAndTheFirstOpensTheEndScreen() {
        ActivityServicehistory history = Robolectric.buildActivity(ActivityServicehistory.class).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) page.getChildAt(2);
        waitUntil(() -> list.getChildCount() == 3);
        history.findViewById(R.id.expiry_btn).performClick();
        Intent end = waitForStart();
        assertEquals(ActivityServiceend.class.getName(), className(end));
        ActivityServiceend endScreen = Robolectric.buildActivity(ActivityServiceend.class, end).setup().get();
        endScreen.findViewById(R.id.serviceend_back).performClick();
        assertEquals(true, endScreen.isFinishing());
    }
}
