package cn.soldalix.groups.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The image viewer on a local image given as a file:// uri, under the start command's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImagesFileTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void fileUriImageIsShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRunner runner = new AppRunner();
        HomeControlsTest.loginToHome(runner, "13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the PNG is fully on disk before the viewer
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ViewImage> images = new ArrayList<>();
        images.add(new ViewImage(null, "file://" + file.getAbsolutePath(), 0));
        // An Application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(ViewImages.createIntent(app, images, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Polls until the viewer is in front and shown() finds a bitmap, giving up after 10000.
        runner.run(10000, () -> runner.front() instanceof ViewImages && shown(runner) != null);

        String failed = app.getString(R.string.load_image_failed);
        // String.valueOf turns the toast's CharSequence, or null when no toast was shown, into a
        // String, so the comparison is by text.
        assertNotEquals(failed, String.valueOf(ShadowToast.getTextOfLatestToast()));
        Bitmap loaded = shown(runner);
        assertNotNull(ShadowToast.getTextOfLatestToast() + "\n" + runner.viewTree(), loaded);
        // Width 40 and a red pixel at (5, 5), inside 40×30, show that the written image was
        // decoded, not some placeholder.
        assertTrue(loaded.getWidth() == 40 && loaded.getPixel(5, 5) == Color.RED);
    }

    /**
     * Returns null while the view is missing or its drawable is not a BitmapDrawable, which keeps
     * the wait above polling.
     */
    private static Bitmap shown(AppRunner runner) {
        ImageView image = (ImageView) runner.front().findViewById(R.id.image);
        return image != null && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }
}
