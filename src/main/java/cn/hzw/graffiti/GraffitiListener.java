package cn.hzw.graffiti;

import android.graphics.Bitmap;

/**
 * 监听器
 */

public interface GraffitiListener {
    // 初始化完成后
    void onReady();

    //　保存之后的回调
    void onSaved(Bitmap viewBitmap, Bitmap bgBitmap);

    // 出错误了
    void onError(int i, String msg);

    // 当涂鸦视图刷新的时候回调
    void onRefresh();

    // 选中了一个可选择的涂鸦View
    void onSelectedItem(GraffitiSelectableItem selectableItem, boolean selected);

    // 删除了一个可选择的涂鸦View
    boolean onRefreshDelete(float x);

    // 创建可选择的涂鸦View
    void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y);
}
