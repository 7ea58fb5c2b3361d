/*
 * Replacement for lzy ImagePicker's picker screen (not served): the same media list as the
 * Matisse replacement, pictures only, up to ImagePicker's limit, answering with ImageItems.
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;

public class ImageGridActivity extends MatisseActivity {
    @Override
    protected boolean withVideos() {
        return false;
    }

    @Override
    protected int maxSelectable() {
        return ImagePicker.getInstance().multiMode ? ImagePicker.getInstance().selectLimit : 1;
    }

    @Override
    protected void checked(boolean isChecked) {
    }

    @Override
    protected boolean refused(String path, String mimeType) {
        return false;
    }

    @Override
    protected void showThumbnail(ImageView imageView, String path) {
        // A fixed 160-pixel size; the library sizes grid thumbnails by screen width.
        ImagePicker.getInstance().imageLoader.displayImage(this, path, imageView, 160, 160);
    }

    @Override
    protected void deliver() {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : selected) {
            ImageItem item = new ImageItem();
            // Only path is set; library items hold name, size and dimensions too.
            item.path = path;
            items.add(item);
        }
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
