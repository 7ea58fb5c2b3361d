package com.dalvovio.i2wenwen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.filter.Filter;

import java.io.File;

/**
 * Refuses a GIF smaller than minWidth x minHeight pixels or larger than maxBytes.
 */
public class GifSizeFilter extends Filter {
    private final int minWidth;
    private final int minHeight;
    private final int maxBytes;

    public GifSizeFilter(int minWidth, int minHeight, int maxBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxBytes = maxBytes;
    }

    @Override
    public boolean refuses(Context context, String path, String mimeType) {
        if (!"image/gif".equals(mimeType)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth < minWidth || options.outHeight < minHeight || new File(path).length() > maxBytes;
    }
}
