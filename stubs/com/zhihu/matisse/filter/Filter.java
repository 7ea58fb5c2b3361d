/* Replacement for Matisse's Filter (Matisse is not served): a rule the picker applies to items. */
package com.zhihu.matisse.filter;

import android.content.Context;

public abstract class Filter {
    /** Whether the picker must refuse the file at path, of the given MIME type. */
    public abstract boolean refuses(Context context, String path, String mimeType);
}
