/*
 * Binds list_down_item entries to item_down rows showing the name and a cached-chapter count
 * label; rows have no click handling.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.list.list_down_item;

import java.util.List;

/**
 * Cache tab row: a cached comic's name and its chapter count.
 */
public class downitemadapter extends RecyclerView.Adapter<downitemadapter.ViewHolder> {
    private Context context;
    /**
     * Shown directly; replacing or changing its items needs a notify call from the owner.
     */
    private List<list_down_item> list;

    public downitemadapter(Context context, List<list_down_item> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context against the parent, without attaching; RecyclerView
        // adds the row.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_down, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());
        // The count sits between fixed text, so 5 becomes 已缓存 5 话.
        holder.count.setText("已缓存 " + list.get(position).getCount() + " 话");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Both labels are looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.down_name);
            count = itemView.findViewById(R.id.down_count);
        }
    }
}
