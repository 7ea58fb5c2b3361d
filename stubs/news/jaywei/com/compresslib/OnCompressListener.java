/* Replacement for the compress library's OnCompressListener (not served). */
package news.jaywei.com.compresslib;

import java.io.File;

public interface OnCompressListener {
    void onSuccess(File file);

    void onMyStart();
}
