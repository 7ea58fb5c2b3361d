/*
 * Base row holder that caches child views by id, so findViewById runs once per holder for each id
 * that exists in the item view.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class HolderParent extends RecyclerView.ViewHolder {

    private final SparseArray<View> sparseArray = new SparseArray<View>(8);

    public HolderParent(View itemView) {
        super(itemView);
    }

    //有就拿，没有再找
    public <T extends View> T getView(int viewId) {
        // A missing id stores null, so its search repeats on every later call. The unchecked cast
        // means a wrong target type fails only where the caller assigns the result.
        View view = sparseArray.get(viewId);

        if (view == null) {
            view = itemView.findViewById(viewId);
            sparseArray.put(viewId, view);
        }

        return (T) view;
    }

}
