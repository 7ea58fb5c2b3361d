/*
 * Replacement for the customised richeditor-android editor (2.0.0, the only one served, lacks
 * insertImage batches, insertVoice and stopVoice): a WebView that keeps the editor's HTML in
 * Java and shows it. Pictures and voices are <img src="..." ... vp=""> tags, a voice being one
 * whose src ends in .mp3; typed keys edit the end of the HTML, and every change hands the new
 * HTML to the text-change listener.
 */
package jp.wasabeef.richeditor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

public class RichEditor extends WebView {
    private String html = "";
    private String pageStyle = "";
    private OnTextChangeListener onTextChangeListener;

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        show();
    }

    public String getHtml() {
        return html;
    }

    public void setEditorHeight(int px) {
        setMinimumHeight(px);
    }

    public void setEditorFontSize(int px) {
        pageStyle += "font-size:" + px + "px;";
    }

    public void setEditorFontColor(int color) {
        pageStyle += String.format("color:#%06X;", color & 0xFFFFFF);
    }

    public void focusEditor() {
        requestFocus();
    }

    /** Inserts one picture, or several when url and style are "^"-joined lists. */
    public void insertImage(String url, String alt, String style) {
        String[] urls = url.split("\\^");
        String[] styles = style.split("\\^");
        for (int i = 0; i < urls.length; i++) {
            if (!urls[i].isEmpty()) {
                html += "<img src=\"" + urls[i] + "\" alt=\"" + alt + "\" style=\"" + (i < styles.length ? styles[i] : "") + "\" vp=\"\">";
            }
        }
        changed();
    }

    public void insertVoice(String path, String name) {
        html += "<img src=\"" + path + "\" alt=\"" + name + "\" vp=\"\">";
        changed();
    }

    /** Playback ended: the page is shown again without a playing voice. */
    public void stopVoice() {
        show();
    }

    /** A typed character is added, Enter adds a line break, Delete takes the last character or tag. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        if (key != KeyEvent.KEYCODE_DEL && key != KeyEvent.KEYCODE_ENTER && event.getUnicodeChar() == 0) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (key == KeyEvent.KEYCODE_DEL) {
                html = html.replaceFirst("(<[^>]*>|&[#a-z0-9]+;|.)$", "");
            } else if (key == KeyEvent.KEYCODE_ENTER) {
                html += "<br>";
            } else {
                html += TextUtils.htmlEncode(String.valueOf((char) event.getUnicodeChar()));
            }
            changed();
        }
        return true;
    }

    private void changed() {
        show();
        if (onTextChangeListener != null) {
            onTextChangeListener.onTextChange(html);
        }
    }

    private void show() {
        loadDataWithBaseURL("file:///", "<div style=\"" + pageStyle + "\">" + html + "</div>", "text/html", "utf-8", null);
    }
}
