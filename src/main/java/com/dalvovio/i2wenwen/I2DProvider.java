/*
 * Subclasses FileProvider and adds no behavior of its own.
 */
package com.dalvovio.i2wenwen;

import android.support.v4.content.FileProvider;

public class I2DProvider extends FileProvider {

}
