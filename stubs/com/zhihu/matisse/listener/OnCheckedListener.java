/* Replacement for Matisse's OnCheckedListener (Matisse is not served). */
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
