/*
 * Runs the old service menu, ActivityServiceapply, and the history and end screens it leads to.
 * The first test walks four entries, opening the side menu before each of the first three and
 * checking that it closes once an entry starts its screen. The other tests check that back
 * finishes the menu screen, and that the history's expiry button opens ActivityServiceend, whose
 * back button finishes it.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The old service menu (ActivityServiceapply) started directly, and the screens it opens. */
public class ServiceMenuTest extends StoreTest {
    @Test
    public void serviceMenuOpensWifiPointShopAndHistory() {
        ActivityServiceapply menu = Robolectric.buildActivity(ActivityServiceapply.class,
                intent(ActivityServiceapply.class).putExtra("storeId", STORE)).setup().windowFocusChanged(true).get();
        int[] entries = {R.id.serviceapply_wifi, R.id.serviceapply_point, R.id.serviceapply_history, R.id.service_apply_gohistory};
        Intent[] started = new Intent[entries.length];
        View nav = menu.findViewById(R.id.serviceapply_menu_nav);
        for (int i = 0; i < entries.length; i++) {
            // Only the first three entries sit in the side menu. The fourth,
            // service_apply_gohistory, is tapped on the screen itself with the menu closed.
            if (i < 3) {
                tap(menu.findViewById(R.id.service_manarger_btn));
                assertEquals(new Rect(60, 0, 320, 2000), shownPart(nav));
            }
            tap(menu.findViewById(entries[i]));
            started[i] = waitForStart();
            assertNull(shownPart(nav));
        }
        assertEquals(ActivityWifisetting.class.getName(), className(started[0]));
        assertEquals(STORE, started[0].getStringExtra("storeId"));
        assertEquals(ActivityPointshop.class.getName(), className(started[1]));
        assertEquals(ActivityServicehistory.class.getName(), className(started[2]));
        assertEquals(ActivityServicehistory.class.getName(), className(started[3]));
    }

    @Test
    public void backClosesTheServiceMenuScreenWhenItsMenuWasNeverOpened() {
        ActivityServiceapply menu = Robolectric.buildActivity(ActivityServiceapply.class).setup().windowFocusChanged(true).get();
        menu.onBackPressed();
        assertEquals(true, menu.isFinishing());
    }

    @Test
    public void serviceHistoryListsItsRowsAndTheFirstOpensTheEndScreen() {
        ActivityServicehistory history = Robolectric.buildActivity(ActivityServicehistory.class).setup().get();
        ListView list = history.findViewById(R.id.service_history_list);
        // The test waits for the three rows to appear before using the screen.
        waitUntil(() -> list.getChildCount() == 3);
        history.findViewById(R.id.expiry_btn).performClick();
        Intent end = waitForStart();
        assertEquals(ActivityServiceend.class.getName(), className(end));
        ActivityServiceend endScreen = Robolectric.buildActivity(ActivityServiceend.class, end).setup().get();
        endScreen.findViewById(R.id.serviceend_back).performClick();
        assertEquals(true, endScreen.isFinishing());
    }
}
