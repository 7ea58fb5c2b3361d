/*
 * Abstract contract for an item adapter: subclasses report the count, return an item by position
 * and build its view.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.view.ViewGroup;

//BaseAutoAdapter:chat msg view adapter
public abstract class BaseAutoAdapter {
    public BaseAutoAdapter() {
    }

    public abstract int getCounts();

    public abstract Object getItem(int position);

    public abstract View getItemView(int position, ViewGroup parent);
}
