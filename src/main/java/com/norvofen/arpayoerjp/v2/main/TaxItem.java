/*
 * Holds one worker's row of the tax list as strings: a display name plus cost, tax and total
 * amounts. The tax screen fills it from JSON, and each field stays null when the server omits it.
 */
package com.norvofen.arpayoerjp.v2.main;

public class TaxItem {
    private String nickname;
    private String cost;
    private String tax;
    private String total;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
