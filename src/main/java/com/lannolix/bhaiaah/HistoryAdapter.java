/*
 * Shows a list of History records in a RecyclerView: each row is inflated from history_layout,
 * given the app font, and filled with category, service, date and time. A tap on a row hands all
 * ten fields of that record to the ServiceInterface given at construction, which decides what
 * happens next. The list is held by reference and its size is read live, so the owner must call a
 * notify method after changing it.
 */
package com.lannolix.bhaiaah;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    private List<History> list;
    private ServiceInterface serviceInterface;

    public HistoryAdapter(Context context, List<History> list, ServiceInterface serviceInterface) {
        this.context = context;
        this.list = list;
        this.serviceInterface = serviceInterface;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_layout, viewGroup, false);
        // The font is applied once per created row, not on each bind, since a recycled holder
        // keeps its typeface.
        new overrideFonts().overrideFonts(context, view);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int i) {
        final History h = list.get(i);
        holder.tv_cat.setText(h.getCategory());
        holder.tv_ser.setText(h.getService());
        holder.tv_date.setText(h.getDate());
        holder.tv_time.setText(h.getTime());
        // A new listener is set on every bind, so a recycled row always reports the record it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument order is category, service, date, time, address, uid, vuid, assign, id,
                // rating, matching serviceClick's parameters. All are Strings, so a swapped pair
                // would still compile.
                serviceInterface.serviceClick(h.getCategory(), h.getService(), h.getDate(), h.getTime(), h.getAddress(), h.getUid(), h.getVuid(), h.getAssign(), h.getId(), h.getRating());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView tv_cat, tv_ser, tv_date, tv_time;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_cat = itemView.findViewById(R.id.tv_cat);
            tv_ser = itemView.findViewById(R.id.tv_ser);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface ServiceInterface {
        public void serviceClick(String category, String service, String date, String time, String address, String uid, String vuid, String assign, String id, String rating);
    }
}
