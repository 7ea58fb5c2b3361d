/*
 * Declares one callback that takes a string-keyed map of comment values.
 */
package cn.hzw.graffiti.edit_image;

import java.util.Map;

public interface DialogFragmentDataCallback {
    //声明抽象方法，用于将DialogFragment中的数据传回活动
    public void setCommentText(Map<String,Object> data);
}
