/*
 * Binds each list_book to an item_book row, loading the cover with Glide and building a progress
 * label from the stored chapter index and the chapter count.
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
import com.melsatra.comiccms.list.list_book;

import java.util.List;

/**
 * Shelf row (cover, title, uptext, chapter reached); a tap opens vwcomic with the comic's id.
 */
public class bookadapter extends RecyclerView.Adapter<bookadapter.ViewHolder> {
    private Context context;
    /**
     * Shown directly; changes to it appear only after the owner notifies the adapter.
     */
    private List<list_book> list;

    public bookadapter(Context context, List<list_book> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent but with attachToRoot false, because RecyclerView attaches rows
        // itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        list_book book = list.get(position);
        holder.title.setText(book.getTitle());
        holder.uptext.setText(book.getUptext());
        // The stored chapter is a zero-based index held as a string, so "0" with count 12 shows
        // 读到第1/12话; a non-numeric value throws NumberFormatException.
        holder.thischapter.setText("读到第" + (Integer.parseInt(book.getThischapter()) + 1) + "/" + book.getCount() + "话");
        Glide.with(context).load(book.getPic()).into(holder.pic);
        // Only the id is passed; vwcomic fetches everything else itself.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, vwcomic.class).putExtra("id", book.getId())));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's four views so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView title, uptext, thischapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.book_pic);
            title = itemView.findViewById(R.id.book_title);
            uptext = itemView.findViewById(R.id.book_uptext);
            thischapter = itemView.findViewById(R.id.book_this);
        }
    }
}
