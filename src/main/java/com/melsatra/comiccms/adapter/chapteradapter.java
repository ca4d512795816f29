/*
 * Binds chapter names to item_chapter rows, with the behaviour chosen once by the reader flag. In
 * reader mode, the row colour depends on whether its position matches vwchapter's static
 * chapterposition, using colour strings from main, and a tap reloads the reader's images and hides
 * its bottom sheet. Otherwise rows use a fixed dark colour, and a tap starts vwchapter with the
 * position.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.main;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.list.list_chapter;

import java.util.List;

/**
 * Chapter rows. On the detail screen (reader false) a tap opens the reader at the chapter; in the
 * reader's chapter sheet (reader true) a tap loads the chapter and the current one is highlighted.
 */
public class chapteradapter extends RecyclerView.Adapter<chapteradapter.ViewHolder> {
    private final Context context;
    private final List<list_chapter> list;
    /**
     * Fixed at construction; the same list can be shown by two instances with different flags.
     */
    private final boolean reader;

    public chapteradapter(Context context, List<list_chapter> list, boolean reader) {
        this.context = context;
        this.list = list;
        this.reader = reader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.chaptername.setText(list.get(position).getName());
        if (reader) {
            // Colours are set on both branches because recycled rows keep the last colour set.
            if (position == vwchapter.chapterposition) {
                holder.chaptername.setTextColor(Color.parseColor(main.chapter_selected_color));
            } else {
                holder.chaptername.setTextColor(Color.parseColor(main.chapter_unselected_color));
            }
            holder.itemView.setOnClickListener(v -> {
                // Uses the view's own context and vwchapter's static state, so the reader must be
                // alive when this sheet is tapped.
                vwchapter.loadComicImage(v.getContext(), position, false, 0);
                vwchapter.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            });
        } else {
            holder.chaptername.setTextColor(Color.parseColor("#2c2c2c"));
            // Only the position travels in the intent; it indexes the chapter list that vwcomic
            // stored in its static fields.
            holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, vwchapter.class)
                    .putExtra("chapter_position", position)));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView chaptername;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chaptername = itemView.findViewById(R.id.chaptername);
        }
    }
}
