package com.fileshare.app.list.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fileshare.app.list.BaseListAdapter;

public class ListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set only by the two-argument constructor; with the other it stays 0.
     */
    public int titleTextId;

    public ListViewHolder(View itemView) {
        super(itemView);
    }

    /** A title row: its text goes into the view with titleTextId. */
    public ListViewHolder(View itemView, int titleTextId) {
        super(itemView);
        this.titleTextId = titleTextId;
    }

    public View getView() {
        return itemView;
    }

    /** Binds the item's title when it is a title row, and says whether it was one. */
    public boolean tryBindTitle(BaseListAdapter.BaseListItem item) {
        if (item.viewType != BaseListAdapter.VIEW_TYPE_TITLE) {
            return false;
        }
        ((TextView) itemView.findViewById(titleTextId)).setText(item.title);
        return true;
    }
}
