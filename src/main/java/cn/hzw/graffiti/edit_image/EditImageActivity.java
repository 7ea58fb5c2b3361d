/*
 * Hosts a GraffitiView for one picture and turns its callbacks into an activity result. It reads
 * the source path, language and pass-through values from the Intent that start builds. The undo
 * and save buttons drive the view, and the view's onReady and onRefresh set their enabled state.
 * Save writes the drawn bitmap as a JPEG to the output path and finishes with RESULT_OK. A failed
 * decode, a failed write or cancel each finish with RESULT_CANCELED.
 */
package cn.hzw.graffiti.edit_image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import cn.hzw.graffiti.GraffitiListener;
import cn.hzw.graffiti.GraffitiSelectableItem;
import cn.hzw.graffiti.GraffitiView;
import cn.hzw.graffiti.R;

/**
 * The image editor: draws on the picture at srcPath, and on save writes it to outPath and answers
 * RESULT_OK with "extra_output" (the written path) and back the "actionType" and "parmsJSON" it
 * was started with. Cancel answers RESULT_CANCELED.
 */
public class EditImageActivity extends Activity implements GraffitiListener {
    /**
     * Intent extra keys shared by start and the result. EXTRA_OUTPUT names the target path in the
     * request and the written path in the result.
     */
    public static final String KEY_FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String KEY_IS_DRAFT = "is_draft";
    public static final String KEY_ARGS = "parmsJSON";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_LANG = "lang";
    public static final String IMAGE_IS_EDIT = "image_is_edit";

    private GraffitiView graffitiView;
    private Button undo;
    private Button save;

    /**
     * The caller gets the answer in its onActivityResult under requestCode.
     */
    public static void start(Activity context, String srcPath, String outPath, boolean isDraft, String args, String actionType, String lang, int requestCode) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra(KEY_FILE_PATH, srcPath);
        intent.putExtra(EXTRA_OUTPUT, outPath);
        intent.putExtra(KEY_IS_DRAFT, isDraft);
        intent.putExtra(KEY_ARGS, args);
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        intent.putExtra(KEY_LANG, lang);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = getIntent().getStringExtra(KEY_LANG);
        // The locale is changed only for a non-empty code. This happens before setContentView, so
        // the inflated layout and later getString calls use that language.
        if (lang != null && !lang.isEmpty()) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(new Locale(lang));
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_edit_image);
        undo = (Button) findViewById(R.id.graffiti_undo);
        save = (Button) findViewById(R.id.graffiti_save);
        findViewById(R.id.graffiti_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // decodeFile gives null for a missing or unreadable file. In that case the activity
        // finishes before the view and the undo and save handlers are set up.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(KEY_FILE_PATH));
        if (bitmap == null) {
            // Error code 0 means the picture could not be loaded; 1 is used below for a failed
            // write.
            onError(0, getString(R.string.graffiti_error));
            return;
        }
        // The activity is passed as the listener, so the view's callbacks land in the methods
        // below.
        graffitiView = new GraffitiView(this, bitmap, this);
        ((FrameLayout) findViewById(R.id.graffiti_container)).addView(graffitiView);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graffitiView.undo();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graffitiView.save();
            }
        });
    }

    @Override
    public void onReady() {
        // Save is enabled once the view has reported its first size.
        save.setEnabled(true);
    }

    @Override
    public void onSaved(Bitmap viewBitmap, Bitmap bgBitmap) {
        // Writes to the same output path the caller gave start, as a JPEG at quality 95.
        // try-with-resources closes the stream, and a write error goes to onError, which cancels.
        String outPath = getIntent().getStringExtra(EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            viewBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            onError(1, e.getMessage());
            return;
        }
        // The result carries the written path, an edited flag, and the caller's action type and
        // arguments unchanged, so the caller can continue what it started.
        Intent result = new Intent();
        result.putExtra(EXTRA_OUTPUT, outPath);
        result.putExtra(IMAGE_IS_EDIT, true);
        result.putExtra(KEY_ACTION_TYPE, getIntent().getStringExtra(KEY_ACTION_TYPE));
        result.putExtra(KEY_ARGS, getIntent().getStringExtra(KEY_ARGS));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onError(int i, String msg) {
        // Shows the message, then finishes with RESULT_CANCELED.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRefresh() {
        // Undo stays enabled while at least one stroke remains.
        undo.setEnabled(graffitiView.canUndo());
    }

    /**
     * Left empty: GraffitiView as shown draws pen strokes only and creates no selectable items.
     */
    @Override
    public void onSelectedItem(GraffitiSelectableItem selectableItem, boolean selected) {
    }

    @Override
    public boolean onRefreshDelete(float x) {
        return false;
    }

    @Override
    public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y) {
    }
}
