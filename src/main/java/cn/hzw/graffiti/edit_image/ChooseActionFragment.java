/*
 * A dialog fragment anchored to the bottom of the screen that offers two buttons. Each button
 * closes the dialog and then passes the Bundle stored with setMData to the listener supplied
 * through newInstance. Call setMData before the user clicks; otherwise the listener receives null.
 * show removes this same instance from the manager before adding it again.
 */
package cn.hzw.graffiti.edit_image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.hzw.graffiti.R;

/**
 * Class Introduction：文本编辑-选择评论和考核
 * Function 以Fragment实现
 */

public class ChooseActionFragment extends DialogFragment {
    public static final int INDEX = 8;
    /**当前的视图*/
    private View mainView;
    /**点评按钮*/
    public Button commentBtn;
    /**考核按钮*/
    public Button quizBtn;
    /**
     * Set only by newInstance. If the system recreates the fragment through its no-argument
     * constructor, this is null, so each click handler checks it before calling.
     */
    private OnClickToolsListener toolsListener;
    /**
     * Forwarded unchanged to both callbacks; it stays null until setMData is called.
     */
    private Bundle mData;


    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so its parameters are applied here. Bottom gravity
        // with MATCH_PARENT width makes the dialog span the bottom edge, and the transparent
        // drawable replaces the default dialog background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        /**设置居中或偏移*/
        params.gravity =  Gravity.BOTTOM;
        /**设置大小*/
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own size parameters are dropped; the
        // window size comes from onStart instead.
        mainView = inflater.inflate(R.layout.fragment_choose_menu,null);
        commentBtn=(Button) mainView.findViewById(R.id.commentbtn);
        commentBtn.setOnClickListener(new commentClick());
        quizBtn=(Button) mainView.findViewById(R.id.quizbtn);
        quizBtn.setOnClickListener(new quizClick());
        return mainView;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        try
        {
            // Removing this instance first keeps the manager from holding it twice. Any exception
            // from the transaction or from show is printed and swallowed, so in that case the
            // dialog simply does not appear.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static ChooseActionFragment newInstance(OnClickToolsListener toolsListener) {
        ChooseActionFragment fragment = new ChooseActionFragment();
        fragment.toolsListener = toolsListener;
        return fragment;
    }
    private final class commentClick implements View.OnClickListener {
        public void onClick(View view) {
            // The dialog is dismissed before the callback runs. With no listener, a click only
            // closes the dialog.
            ChooseActionFragment.this.dismiss();
            if (toolsListener != null) {

                toolsListener.OnCommentClick(getMData());
            }
        }
    }
    private final class quizClick implements View.OnClickListener {
        public void onClick(View view) {
            ChooseActionFragment.this.dismiss();
            if (toolsListener != null) {
                toolsListener.OnQuizClick(getMData());
            }
        }
    }
    public Bundle getMData() {
        return mData;
    }

    public void setMData(Bundle mData) {
        this.mData = mData;
    }

    /**
     * Each callback receives the Bundle held in mData at the time of the click.
     */
    public interface OnClickToolsListener {
        void OnCommentClick(Bundle data);
        void OnQuizClick(Bundle data);
    }
}
