/* Replacement for lzy ImagePicker's ImageLoader (not served): how the picker shows pictures. */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
