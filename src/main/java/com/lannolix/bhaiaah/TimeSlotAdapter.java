/*
 * Lists available time slots as tappable text rows and reports the tapped slot's text to a
 * TimerInterface given by the caller. Each bind stores the slot string in a click listener, which
 * forwards it through the view holder to the callback.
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

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.tViewholder> {

    List<TimeModel> list;
    Context context;
    /**
     * Supplied by the caller and used for every click; it is not cast from the context.
     */
    TimerInterface timerInterface;

    public TimeSlotAdapter(Context context, List<TimeModel> list, TimerInterface timerInterface) {
        this.context = context;
        this.list = list;
        this.timerInterface = timerInterface;

    }

    @NonNull
    @Override
    public tViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_layout, viewGroup, false);
        return new tViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final tViewholder holder, int i) {
        // Captured when the row is bound, so a recycled row reports the slot it currently shows.
        final String name = list.get(i).getTimeSlot();
        holder.radio_time.setText(name);
        holder.radio_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through the holder's bind to the adapter-wide callback; bind itself
                // only forwards the string.
                holder.bind(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class tViewholder extends RecyclerView.ViewHolder {
        TextView radio_time;

        public tViewholder(@NonNull View itemView) {
            super(itemView);
            radio_time = itemView.findViewById(R.id.time_slot);

        }

        public void bind(final String s) {
            timerInterface.timeClick(s);
        }
    }

    /**
     * Implemented by the screen that owns the list, which receives the chosen slot text unchanged.
     */
    public interface TimerInterface {
        public void timeClick(String time);
    }
}
