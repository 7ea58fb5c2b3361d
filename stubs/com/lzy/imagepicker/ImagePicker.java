/*
 * Replacement for lzy's ImagePicker (not served): the settings of its picker screen
 * (ui.ImageGridActivity), which answers RESULT_CODE_ITEMS with EXTRA_RESULT_ITEMS.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final ImagePicker instance = new ImagePicker();

    public ImageLoader imageLoader;
    /**
     * Starts false, unlike the library's multi-mode default; this stub's picker never reads
     * showCamera, crop or saveRectangle.
     */
    public boolean multiMode;
    public int selectLimit = 9;
    public boolean showCamera;
    public boolean crop;
    public boolean saveRectangle;

    public static ImagePicker getInstance() {
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }
}
