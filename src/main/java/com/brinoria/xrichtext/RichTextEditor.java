/*
 * Lays out the content as a vertical LinearLayout inside a ScrollView. Each child is an EditText,
 * a FrameLayout wrapping a DataImageView and a delete mark, or a VoiceLinearLayout. lastFocusEdit
 * tracks the text box that will receive the next insert. insertImage and insertVoice split that
 * box with splitAtCursor and place the new item between the two halves, so an insert always has a
 * text box above and below it. buildEditData walks the children in order and turns them back into
 * typed EditData records by view class. A single VoiceModule plays voice items.
 */
package com.brinoria.xrichtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinoria.xrichtext.model.VoiceData;
import com.brinoria.xrichtext.model.VoiceModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A rich text editor: a vertical list of text boxes, pictures and voice items. A picture or voice
 * goes in at the cursor of the text box last focused, splitting its text around it.
 */
public class RichTextEditor extends ScrollView {
    /**
     * Children must be only the three kinds this class adds, because buildEditData treats anything
     * that is neither text nor voice as a picture frame.
     */
    public LinearLayout allLayout;
    /**
     * Set whenever a box gains focus and whenever a box is added, so the newest box is the insert
     * target until another one gets focus.
     */
    public EditText lastFocusEdit;
    private final VoiceModule voiceModule = new VoiceModule();
    private String cachePath;
    /**
     * Fallback hint for addInitEditText; it starts empty.
     */
    private String initHint = "";
    private OnRtImageDeleteListener onRtImageDeleteListener;
    private OnRtImageClickListener onRtImageClickListener;
    private OnRtVoiceClickListener onRtVoiceClickListener;

    public interface OnRtImageDeleteListener {
        void onRtImageDelete(String imagePath);
    }

    public interface OnRtImageClickListener {
        void onRtImageClick(String imagePath);
    }

    public interface OnRtVoiceClickListener {
        void onRtVoiceClick(DataImageView view, VoiceData voiceData);
    }

    /** One item of the content: type 1 text (inputStr), 2 picture (imagePath), 3 voice (voiceData). */
    public static class EditData {
        public int type;
        public String inputStr;
        public String imagePath;
        public VoiceData voiceData;
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setOnRtImageDeleteListener(OnRtImageDeleteListener listener) {
        onRtImageDeleteListener = listener;
    }

    public void setOnRtImageClickListener(OnRtImageClickListener listener) {
        onRtImageClickListener = listener;
    }

    public void setOnRtVoiceClickListener(OnRtVoiceClickListener listener) {
        onRtVoiceClickListener = listener;
    }

    public void setRtTextInitHint(String hint) {
        initHint = hint;
    }

    /**
     * Equals the child count, which is the index that appends at the end.
     */
    public int getLastIndex() {
        return allLayout.getChildCount();
    }

    /** The first text box, with the hint when it is given. */
    public void addInitEditText(String hint) {
        EditText editText = addEditTextAtIndex(getLastIndex(), "");
        // A null or empty hint falls back to initHint.
        editText.setHint(hint == null || hint.isEmpty() ? initHint : hint);
    }

    public EditText addEditTextAtIndex(int index, CharSequence text) {
        final EditText editText = new EditText(getContext());
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setText(text);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocusEdit = editText;
                }
            }
        });
        allLayout.addView(editText, index);
        // The new box becomes the insert target even before it has focus. After a split, this
        // makes the lower half the target.
        lastFocusEdit = editText;
        return editText;
    }

    public void addImageViewAtIndex(int index, Bitmap bitmap, final String imagePath) {
        DataImageView imageView = new DataImageView(getContext());
        imageView.setAbsolutePath(imagePath);
        imageView.setAdjustViewBounds(true);
        // Uses the given bitmap, or decodes the file at full size when none is given.
        imageView.setImageBitmap(bitmap != null ? bitmap : BitmapFactory.decodeFile(imagePath));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRtImageClickListener != null) {
                    onRtImageClickListener.onRtImageClick(imagePath);
                }
            }
        });
        FrameLayout item = new FrameLayout(getContext());
        item.addView(imageView);
        // The delete mark sits in the top end corner, over the picture.
        item.addView(deleteButton(item, imagePath), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        allLayout.addView(item, index);
    }

    public void addVoiceViewAtIndex(int index, final VoiceData voiceData) {
        final VoiceLinearLayout item = new VoiceLinearLayout(getContext());
        item.setVoiceData(voiceData);
        final DataImageView icon = new DataImageView(getContext());
        icon.setAbsolutePath(voiceData.getVoicePath());
        icon.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        TextView length = new TextView(getContext());
        // Shows the length in seconds followed by a double quote, so 12 becomes 12".
        length.setText(voiceData.getVoicelenght() + "\"");
        item.addView(icon);
        item.addView(length);
        // A voice item passes a null path, so removing it does not notify the image-delete
        // listener.
        item.addView(deleteButton(item, null));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first means only one voice plays at a time.
                voiceModule.stopVoice();
                voiceModule.playVoice(getContext(), voiceData.getVoicePath());
                if (onRtVoiceClickListener != null) {
                    onRtVoiceClickListener.onRtVoiceClick(icon, voiceData);
                }
            }
        });
        allLayout.addView(item, index);
    }

    public void insertImage(String imagePath, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The first decode reads only the bounds. The sample size is the integer ratio of the file
        // width to the target width: 4000 px into 1080 requests 3 (3.7 truncated). A picture
        // narrower than the target gives 0, raised to 1, and a width of 0 or less keeps full size.
        options.inSampleSize = width > 0 ? Math.max(1, options.outWidth / width) : 1;
        options.inJustDecodeBounds = false;
        // The split has to happen first, so the index lands between the two halves.
        addImageViewAtIndex(splitAtCursor(), BitmapFactory.decodeFile(imagePath, options), imagePath);
    }

    public void insertVoice(String voicePath, int seconds) {
        VoiceData voiceData = new VoiceData();
        voiceData.setVoicePath(voicePath);
        voiceData.setVoicelenght(seconds);
        addVoiceViewAtIndex(splitAtCursor(), voiceData);
    }

    public void stopAllVoice() {
        voiceModule.stopVoice();
    }

    public List<EditData> buildEditData() {
        List<EditData> data = new ArrayList<>();
        // The list follows the on-screen order of the children.
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData item = new EditData();
            if (child instanceof EditText) {
                item.type = 1;
                item.inputStr = ((EditText) child).getText().toString();
            } else if (child instanceof VoiceLinearLayout) {
                item.type = 3;
                item.voiceData = ((VoiceLinearLayout) child).getVoiceData();
            } else {
                item.type = 2;
                // The picture path comes from the frame's first child, the DataImageView that
                // addImageViewAtIndex adds before the delete mark.
                item.imagePath = ((DataImageView) ((FrameLayout) child).getChildAt(0)).getAbsolutePath();
            }
            data.add(item);
        }
        return data;
    }

    /**
     * Splits the focused text box at its cursor, the text after it going to a new box below;
     * returns where a picture or voice goes between the two.
     */
    private int splitAtCursor() {
        if (lastFocusEdit == null) {
            // With no box yet, an empty one is appended, and adding it makes it lastFocusEdit.
            addEditTextAtIndex(getLastIndex(), "");
        }
        EditText focused = lastFocusEdit;
        int index = allLayout.indexOfChild(focused) + 1;
        String text = focused.getText().toString();
        // getSelectionStart is -1 when the box has no selection; clamping it to 0 moves all the
        // text below. Example: "hello" with the cursor at 2 keeps "he" and puts "llo" in a new box
        // at index. The inserted item then takes index and pushes "llo" down.
        int cursor = Math.max(0, focused.getSelectionStart());
        focused.setText(text.substring(0, cursor));
        addEditTextAtIndex(index, text.substring(cursor));
        return index;
    }

    private TextView deleteButton(final View item, final String imagePath) {
        TextView delete = new TextView(getContext());
        delete.setText("×");
        delete.setTextSize(20);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the item is removed; the text boxes on either side stay separate.
                allLayout.removeView(item);
                // Only picture items carry a path, so only picture deletions are reported.
                if (imagePath != null && onRtImageDeleteListener != null) {
                    onRtImageDeleteListener.onRtImageDelete(imagePath);
                }
            }
        });
        return delete;
    }
}
