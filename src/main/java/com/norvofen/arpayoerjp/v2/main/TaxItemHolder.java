/*
 * Caches the four text views of one tax row and fills them from a TaxItem. bind shows the name as
 * it is and runs cost, tax and total through a new MoneyFormatter on each call.
 */
package com.norvofen.arpayoerjp.v2.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.util.MoneyFormatter;

public class TaxItemHolder extends RecyclerView.ViewHolder {
    private TextView nicknameText;
    private TextView costText;
    private TextView taxText;
    private TextView totalText;

    public TaxItemHolder(View itemView) {
        super(itemView);

        // The ids item_tax_1, item_tax_2 and item_tax_3 map to cost, tax and total, in that order.
        nicknameText = (TextView) itemView.findViewById(R.id.item_tax_nick);
        costText = (TextView) itemView.findViewById(R.id.item_tax_1);
        taxText = (TextView) itemView.findViewById(R.id.item_tax_2);
        totalText = (TextView) itemView.findViewById(R.id.item_tax_3);
    }

    public void bind(TaxItem item) {
        MoneyFormatter formatter = new MoneyFormatter();
        nicknameText.setText(item.getNickname());
        costText.setText(formatter.format(item.getCost()));
        taxText.setText(formatter.format(item.getTax()));
        totalText.setText(formatter.format(item.getTotal()));
    }
}
