/*
 * Model record for a store entry: title, subtitle and the enabled flag each have a getter and a
 * setter, while memo has only a setter.
 */
package com.norvofen.arpayoerjp.model;

public class StoreInfo extends BaseRecord {

    private String title;
    /**
     * This flag is false until setEnabled is called.
     */
    private boolean enabled;
    private String subtitle;
    private String memo;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
