package com.melsatra.comiccms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.comiccms.R;
import com.melsatra.comiccms.list.list_sort;

import java.util.List;

/**
 * ViewPager2 adapter of the home category pages. Every page's sort_page view is inflated when the
 * adapter is set and stored in its list_sort, so main can look up any page's views before it is shown.
 */
public class sortadapter extends RecyclerView.Adapter<sortadapter.ViewHolder> {
    private Context context;
    private List<list_sort> listSorts;

    public sortadapter(Context context, List<list_sort> listSorts) {
        this.context = context;
        this.listSorts = listSorts;
    }

    /**
     * Runs in setAdapter on the main thread (main builds this adapter on an OkHttp thread), before
     * any page is laid out or selected.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        for (list_sort listSort : listSorts) {
            if (listSort.getView() == null) {
                listSort.setView(LayoutInflater.from(context).inflate(R.layout.sort_page, null));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = listSorts.get(viewType).getView();
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return listSorts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
