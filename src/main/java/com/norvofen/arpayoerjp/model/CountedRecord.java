/*
 * Model record with an integer count, read and written through a getter and a setter, and a label
 * that has only a setter.
 */
package com.norvofen.arpayoerjp.model;

public class CountedRecord extends BaseRecord {

    private int count;
    String label;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
