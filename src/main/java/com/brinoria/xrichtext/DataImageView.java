package com.brinoria.xrichtext;

import android.content.Context;

/**
 * A picture or voice icon of the editor, knowing the file it stands for.
 */
public class DataImageView extends RoundImageView {
    private String absolutePath;

    public DataImageView(Context context) {
        super(context);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
