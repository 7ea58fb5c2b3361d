/*
 * Feeds a grid with one view per emoticon name, showing the resource that
 * ExpressionCache.allExpressionTable maps that name to. Each position's view is inflated once,
 * stored in viewMap and returned on every later call. convertView is never reused, and the map
 * keeps every view it builds for the adapter's lifetime.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.emoji.core.ExpressionCache;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class MyGridViewAdapter extends BaseAdapter {
    private String[] itemData;
    private Context mContext;
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

    public MyGridViewAdapter(String[] itemDataList, Context mContext) {
        this.itemData = itemDataList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return itemData.length;
    }

    @Override
    public Object getItem(int position) {
        return itemData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Example: the first call for position 3 inflates emoji_item, sets its image and stores it
        // under key 3. Every later call for position 3 returns that same instance.
        if (viewMap.containsKey(position) && viewMap.get(position) != null) {
            view = viewMap.get(position);
        } else {
            Holder holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.emoji_item, null);
            holder.gifImageView = (GifImageView) view.findViewById(R.id.emoji_content);
            String emotionName = getItem(position).toString();
            int resId = ExpressionCache.allExpressionTable.get(emotionName);
            holder.gifImageView.setImageResource(resId);
            view.setTag(holder);
            viewMap.put(position, view);
        }
        return view;
    }

    private class Holder {
        GifImageView gifImageView;
    }
}
