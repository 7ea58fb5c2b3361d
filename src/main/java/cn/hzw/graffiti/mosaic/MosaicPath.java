/*
 * Pairs a drawing path with its stroke width; drawPath starts null and paintWidth starts at zero.
 */
package cn.hzw.graffiti.mosaic;

import android.graphics.Path;

public class MosaicPath {
    public Path drawPath;
    public int paintWidth;
}
