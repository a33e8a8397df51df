/*
 * Feeds a RecyclerView with one row per DataList entry, showing each entry's offer name. Rows are
 * inflated from offer_layout and passed through overrideFonts once, when created; binding only
 * sets the name on the cached TextView. The list is kept by reference, so later changes by the
 * caller show only after the adapter is notified.
 */
package com.lannolix.bhaiaah.offerAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannolix.bhaiaah.DataList;
import com.lannolix.bhaiaah.R;
import com.lannolix.bhaiaah.overrideFonts;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ServiceViewHolder> {

    private Context context;
    private List<DataList> lists;

    public OfferAdapter(Context context, List<DataList> lists) {
        this.context = context;
        this.lists = lists;


    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.offer_layout,parent,false);
        // Fonts are applied here rather than in binding, so recycled rows keep them without
        // redoing the work.
        new overrideFonts().overrideFonts(context,view);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder serviceViewHolder, int i) {

        // The position indexes lists directly; getItemCount bounds it by lists.size().
        serviceViewHolder.tv_offer_name.setText(lists.get(i).getOffer_name());

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        TextView tv_offer_name;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind skips findViewById.
            tv_offer_name = itemView.findViewById(R.id.tv_offer_name);
        }
    }
}
