/*
 * Binds service categories to a grid of image-and-name tiles and reports tile taps to the hosting
 * screen. The constructor casts the context to ListInterface. Each bind loads the image with Glide
 * and attaches a click listener that passes the name and position back through that interface.
 */
package com.lannolix.bhaiaah;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ServiceViewHolder> {

    ListInterface listInterface;
    private Context context;
    private List<DataList> lists;

    public ServicesAdapter(Context context, List<DataList> lists) {
        this.context = context;
        this.lists = lists;
        // The context passed in must implement ListInterface, as ServicesScreen does; any other
        // context makes this cast throw ClassCastException.
        listInterface=(ListInterface)context;

    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.services_list_two, viewGroup, false);
        // Applies the app font to each newly inflated tile, once per view holder rather than on
        // every bind.
        new overrideFonts().overrideFonts(context,view);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int i) {

        DataList listvalue = lists.get(i);
        String url = listvalue.getUrl();
        String name = listvalue.getName();

        // Disk caching is off, so an image is fetched again when it is no longer in Glide's memory
        // cache.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.img_url);

        holder.tv_name.setText(name);
        // Re-binding replaces the click listener, so a recycled view always reports its current
        // name and position.
        holder.bind(name,i,listInterface);

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView img_url;

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            img_url = itemView.findViewById(R.id.profile_image);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
        public void bind(final String name,final int pos,final ListInterface listInterface){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is the adapter position captured at bind time; ServicesScreen forwards
                    // it as an index into its list.
                    listInterface.ListClick(name,pos);

                }
            });
        }
    }

}
