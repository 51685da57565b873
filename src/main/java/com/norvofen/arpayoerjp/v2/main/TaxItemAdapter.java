/*
 * Shows the shared TaxItem list in a RecyclerView using one row layout. onCreateViewHolder
 * inflates the layout whose id comes in as the view type and wraps it in a TaxItemHolder.
 * onBindViewHolder passes the item at that position to the holder. The list is held by reference,
 * so its owner refills it in place and then calls notifyDataSetChanged.
 */
package com.norvofen.arpayoerjp.v2.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvofen.arpayoerjp.R;

import java.util.ArrayList;

public class TaxItemAdapter extends RecyclerView.Adapter {
    private ArrayList<TaxItem> items;

    public TaxItemAdapter(ArrayList<TaxItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The layout id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_tax;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TaxItemHolder) holder, position);
    }

    public void bindHolder(TaxItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public TaxItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new TaxItemHolder(v);
    }
}
