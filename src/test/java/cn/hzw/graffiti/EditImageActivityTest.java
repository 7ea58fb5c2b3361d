/*
 * Robolectric tests of EditImageActivity as MainActivity launches it for a result. startEditor
 * calls EditImageActivity.start, picks up the started-for-result intent, checks its request code,
 * and builds the editor from that intent. The first test draws one horizontal stroke across a
 * white 200x100 PNG and saves it. It then checks that the result intent returns the output path
 * with the caller's action type and JSON, and that the saved picture changed only along the
 * stroke. The second test passes a source with no file behind it, and expects a cancelled result
 * with no output written.
 */
package cn.hzw.graffiti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvovio.i2wenwen.AppTestBase;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.models.PubData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Canvas drawing and PNG/JPEG encoding and decoding work on real pixels,
 * which the pixel checks below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest extends AppTestBase {

    /**
     * The trailing 9 passed to start is the request code, asserted below so the result is known to
     * go back to that request.
     */
    private EditImageActivity startEditor(String src, File out) {
        MainActivity main = startMain();
        EditImageActivity.start(main, src, out.getAbsolutePath(), false, "{\"parms\":{}}", "Issue", "en", 9);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        return Robolectric.buildActivity(EditImageActivity.class, started.intent).setup().get();
    }

    /**
     * Builds one event with down time and event time both now and meta state 0; dispatchTouchEvent
     * delivers it synchronously.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aStrokeSavedGivesTheEditedPictureAndTheCallersValuesBack() throws Exception {
        // A 200x100 source that is white everywhere, so any drawn pixel stands out.
        File src = new File(PubData.DefDir_TEMP, "src.png");
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(src)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File out = new File(PubData.DefDir_DRAFT, "edited.JPG");
        EditImageActivity editor = startEditor(src.getAbsolutePath(), out);
        // The drawing view is the first child the editor puts in graffiti_container.
        View graffiti = ((FrameLayout) editor.findViewById(R.id.graffiti_container)).getChildAt(0);
        assertTrue(editor.findViewById(R.id.graffiti_save).isEnabled());
        // Undo starts disabled because nothing has been drawn yet; it is checked again after the
        // stroke.
        assertFalse(editor.findViewById(R.id.graffiti_undo).isEnabled());

        // Down at the left edge, a move to the middle and up at the right edge of the middle row
        // give one stroke through the view's centre.
        float y = graffiti.getHeight() / 2f;
        touch(graffiti, MotionEvent.ACTION_DOWN, 0, y);
        touch(graffiti, MotionEvent.ACTION_MOVE, graffiti.getWidth() / 2f, y);
        touch(graffiti, MotionEvent.ACTION_UP, graffiti.getWidth(), y);
        // Undo becoming enabled shows that the editor recorded the stroke before saving.
        assertTrue(editor.findViewById(R.id.graffiti_undo).isEnabled());
        editor.findViewById(R.id.graffiti_save).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The output path, action type and JSON given to start all come back unchanged as result
        // extras.
        assertEquals(out.getAbsolutePath(), result.getStringExtra("extra_output"));
        assertEquals("Issue", result.getStringExtra("actionType"));
        assertEquals("{\"parms\":{}}", result.getStringExtra("parmsJSON"));
        Bitmap edited = BitmapFactory.decodeFile(out.getAbsolutePath());
        // A width of 200 shows that the picture is saved at the source's size, not at the view's
        // size.
        assertEquals(200, edited.getWidth());
        // Pixel (100, 50) is the centre of the source, which the stroke crossed.
        assertNotEquals(Color.WHITE, edited.getPixel(100, 50));
        // OR-ing with 0x0F0F0F forgives the low four bits of each channel, allowing for JPEG
        // noise: a channel of 0xF3 becomes 0xFF, but one under 0xF0 fails. So pixel (100, 5) near
        // the top must still be near white.
        assertEquals(Color.WHITE, edited.getPixel(100, 5) | 0x0F0F0F);
    }

    @Test
    public void aMissingPictureIsAnErrorAndNothingIsWritten() {
        File out = new File(PubData.DefDir_DRAFT, "never.JPG");
        // Nothing exists at this source path, so the editor has no picture to load.
        EditImageActivity editor = startEditor(PubData.DefDir_TEMP + "missing.png", out);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // The output file must not be created, not even as an empty file.
        assertFalse(out.exists());
    }
}
