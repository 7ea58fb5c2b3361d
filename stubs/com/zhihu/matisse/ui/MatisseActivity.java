/*
 * Replacement for Matisse's picker screen (Matisse is not served): lists the device's pictures
 * (and videos when asked) from MediaStore, leaves out what a filter refuses, lets the user check
 * up to maxSelectable of them and returns their paths.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.ArrayList;

public class MatisseActivity extends Activity {
    protected final ArrayList<String> selected = new ArrayList<>();
    private final ArrayList<String> mediaPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (withVideos()) {
            queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, 0, mediaPaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position));
            }
        });
        root.addView(done);
        root.addView(list);
        setContentView(root);
    }

    protected boolean withVideos() {
        return Matisse.spec.mimeTypes.contains(MimeType.VIDEO);
    }

    protected int maxSelectable() {
        return Matisse.spec.maxSelectable;
    }

    protected void showThumbnail(ImageView imageView, String path) {
        if (Matisse.spec.imageEngine != null) {
            Matisse.spec.imageEngine.loadThumbnail(this, Matisse.spec.gridExpectedSize, null, imageView, Uri.fromFile(new File(path)));
        }
    }

    protected void deliver() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : selected) {
            uris.add(Uri.fromFile(new File(path)));
        }
        if (Matisse.spec.onSelectedListener != null) {
            // Called once, on delivery, with file URIs; Matisse calls it at every selection change
            // with content URIs.
            Matisse.spec.onSelectedListener.onSelected(uris, selected);
        }
        // Only paths go back; Matisse also returns the URIs and whether originals were chosen.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, selected));
        finish();
    }

    protected void checked(boolean isChecked) {
        if (Matisse.spec.onCheckedListener != null) {
            Matisse.spec.onCheckedListener.onCheck(isChecked);
        }
    }

    protected boolean refused(String path, String mimeType) {
        for (Filter filter : Matisse.spec.filters) {
            if (filter.refuses(this, path, mimeType)) {
                return true;
            }
        }
        return false;
    }

    private void queryMedia(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Refused items are left out of the list; Matisse lists them and refuses them only
            // when checked.
            if (path != null && !refused(path, cursor.getString(1))) {
                mediaPaths.add(path);
            }
        }
        cursor.close();
    }

    private View row(final String path) {
        LinearLayout row = new LinearLayout(this);
        ImageView thumbnail = new ImageView(this);
        row.addView(thumbnail, new LinearLayout.LayoutParams(160, 160));
        showThumbnail(thumbnail, path);
        CheckBox check = new CheckBox(this);
        check.setText(new File(path).getName());
        check.setChecked(selected.contains(path));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked && selected.size() >= maxSelectable()) {
                    // Silently unchecked; Matisse tells the user the limit is reached.
                    button.setChecked(false);
                    return;
                }
                if (isChecked) {
                    selected.add(path);
                } else {
                    selected.remove(path);
                }
                // Called on each item check here; in Matisse this listener reports the toggle for
                // sending originals.
                checked(isChecked);
            }
        });
        row.addView(check);
        return row;
    }
}
