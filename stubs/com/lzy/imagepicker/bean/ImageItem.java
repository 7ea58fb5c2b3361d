/* Replacement for lzy ImagePicker's ImageItem (not served): a picked picture. */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
