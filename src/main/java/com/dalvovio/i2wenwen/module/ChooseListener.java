/*
 * Implementers receive one of two callbacks, Ok or Cancel. The code that holds the listener
 * decides when each one fires.
 */
package com.dalvovio.i2wenwen.module;

/**
 * 弹出框中的按钮点击事件
 */
public interface ChooseListener {
    void Ok();
    void Cancel();
}
