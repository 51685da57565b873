package com.norvofen.util;

import java.util.ArrayList;

/**
 * Week-day wages being edited, as "day:pay" strings, shared across screens.
 * weekEntries and weekOptions are the same list as weekMoneyList: the v1 adapters
 * remove from them and the screens rebuild from weekMoneyList. items is the v2 list.
 */
public class WeekMoneyStore {
    public static int sunday, monday, tuesday, wednesday, thursday, friday, saturday;

    public static ArrayList<String> weekMoneyList = new ArrayList<String>();
    public static ArrayList<String> weekEntries = weekMoneyList;
    public static ArrayList<String> weekOptions = weekMoneyList;

    public static ArrayList<String> items = new ArrayList<String>();

    public WeekMoneyStore() {
    }
}
