/*
 * Shows each list_comicimage picture with Glide in an item_image row whose size is fixed when the
 * row is created. The height argument picks the layout: only "max" gives full-size, fit-centered
 * pages, and any other value gives full-width rows sized by the picture. Tapping a page flips
 * vwchapter's static controlshow flag and the visibility of its static header and footer together.
 */
package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsatra.comiccms.R;
import com.melsatra.comiccms.activity.vwchapter;
import com.melsatra.comiccms.list.list_comicimage;

import java.util.List;

/**
 * Reader pages, one picture per row. "auto" fills the width with the height following the
 * picture (vertical reading); "max" fills the screen (horizontal paging). A tap shows or hides
 * the reader's header and footer.
 */
public class comicimageadapter extends RecyclerView.Adapter<comicimageadapter.ViewHolder> {
    private final Context context;
    private final List<list_comicimage> list;
    private final String width;
    /**
     * Compared only against "max"; any other string takes the wrap-content layout.
     */
    private final String height;

    public comicimageadapter(Context context, List<list_comicimage> list, String width, String height) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        ImageView img = view.findViewById(R.id.pageimg);
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Set in onCreateViewHolder, not on bind, because the mode is the same for every row of
        // this adapter.
        if (height.equals("max")) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            img.setAdjustViewBounds(false);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // adjustViewBounds lets the wrap-content height follow the picture's aspect ratio: an
            // 800×1200 picture in a 400 px wide row becomes 600 px tall.
            img.setAdjustViewBounds(true);
        }
        img.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(list.get(position).getImg()).into(holder.pageimg);
        holder.pageimg.setOnClickListener(v -> {
            // The flag and both views change together so they stay in step; vwchapter's header and
            // footer must be set before any tap.
            if (vwchapter.controlshow) {
                vwchapter.control_header.setVisibility(View.GONE);
                vwchapter.control_footer.setVisibility(View.GONE);
                vwchapter.controlshow = false;
            } else {
                vwchapter.control_header.setVisibility(View.VISIBLE);
                vwchapter.control_footer.setVisibility(View.VISIBLE);
                vwchapter.controlshow = true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pageimg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pageimg = itemView.findViewById(R.id.pageimg);
        }
    }
}
