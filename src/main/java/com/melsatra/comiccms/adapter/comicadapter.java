/*
 * Binds list_comic entries to item_comic cells: the name and serialize text, the cover through
 * Glide, and a click that starts vwcomic with the entry's id.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.vwcomic;
import com.melsatra.comiccms.list.list_comic;

import java.util.List;

/**
 * Grid cell of a comic list (cover, name, serialize); a tap opens vwcomic with the comic's id.
 */
public class comicadapter extends RecyclerView.Adapter<comicadapter.ViewHolder> {
    /**
     * The adapter shows this list directly, so callers that change it must notify the adapter
     * themselves.
     */
    private List<list_comic> listComicList;
    private Context context;

    public comicadapter(List<list_comic> listComicList, Context context) {
        this.listComicList = listComicList;
        this.context = context;
    }

    /**
     * Returns the same list object the adapter displays, not a copy.
     */
    public List<list_comic> getListComicList() {
        return listComicList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        list_comic comic = listComicList.get(position);
        holder.name.setText(comic.getName());
        holder.serialize.setText(comic.getSerialize());
        // Glide ties the load to the row's ImageView, so rebinding a recycled row replaces the
        // previous cover's request.
        Glide.with(context).load(comic.getPic()).into(holder.pic);
        // The listener is set on every bind, replacing the one a recycled row had.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, vwcomic.class).putExtra("id", comic.getId())));
    }

    @Override
    public int getItemCount() {
        return listComicList.size();
    }

    /**
     * Holds the cell's three views, found once at creation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView name, serialize;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.comic_pic);
            name = itemView.findViewById(R.id.comic_name);
            serialize = itemView.findViewById(R.id.comic_serialize);
        }
    }
}
