package com.dalvovio.i2wenwen.dialogFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovio.i2wenwen.R;

/**
 * The progress of the JavaScript bundle's download, with what the new version brings.
 */
public class DowningFragment extends DialogFragment {
    private String description;
    private int progress;
    private ProgressBar progressBar;

    public static DowningFragment newInstance() {
        return new DowningFragment();
    }

    /** May be called before the view exists; the values are kept until then. */
    public void updateContent(String description, Context context) {
        this.description = description;
        setCancelable(false);
    }

    public void updatePr(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downing, container, false);
        ((TextView) view.findViewById(R.id.downing_description)).setText(description);
        progressBar = (ProgressBar) view.findViewById(R.id.downing_progress);
        progressBar.setProgress(progress);
        return view;
    }
}
