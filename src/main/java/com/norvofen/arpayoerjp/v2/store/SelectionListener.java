/*
 * Callback that receives a selected start time and end time as strings.
 */
package com.norvofen.arpayoerjp.v2.store;

public interface SelectionListener { 

    public void onSelected(String startTime, String endTime);

}
