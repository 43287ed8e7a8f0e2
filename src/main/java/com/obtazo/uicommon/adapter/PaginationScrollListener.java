/*
 * Triggers paging from a RecyclerView scroll listener that uses a LinearLayoutManager.
 */
package com.obtazo.uicommon.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls loadMoreItems once the last item is visible, unless a load is running or the last page
 * is reached.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This is -1 (RecyclerView.NO_POSITION) when nothing is laid out, so an empty list never
        // triggers a load.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // With 10 items, the first visible at 6 and 4 children shown, 4 + 6 >= 10, so it loads.
        // This runs on every scroll event, so isLoading must turn true before loadMoreItems
        // returns or the call repeats.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && layoutManager.getChildCount() + firstVisibleItemPosition >= layoutManager.getItemCount()) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
