package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.mxtech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

/**
 * The start command's host: plays the device's part for the app under Robolectric. It fills the
 * media store stand-in from the folder named by -Dvideos, runs the movie server stand-in on the
 * port of the app's base-URL setting, launches the manifest's launcher activity and follows every
 * activity and service the app starts, then prints the visible texts of the screen it ends on and
 * writes that window to a PNG (-Dpng, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MovieServer server = new MovieServer(new File("stubs/host/movies.json"));
        // URI.getPort gives -1 when api_base_url names no port explicitly.
        server.start(URI.create(app.getString(R.string.api_base_url)).getPort());
        try {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            ContentResolver cr = app.getContentResolver();
            // Without -Dvideos the working directory is scanned.
            MediaStoreProvider.addFolder(cr, new File(System.getProperty("videos", ".")));
            // The device's decoder: each video plays for the duration the media store holds; this
            // host has no frames to give for covers.
            try (Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                while (c.moveToNext()) {
                    DataSource video = DataSource.toDataSource(c.getString(c.getColumnIndex("_data")));
                    // The second argument is the preparation delay, here 0 ms.
                    ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(c.getInt(c.getColumnIndex("duration")), 0));
                    // Every retrieval on these videos fails, so no cover can be made.
                    ShadowMediaMetadataRetriever.addException(video, new IllegalArgumentException("no frames on this host"));
                }
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Stops after 20 rounds in a row with nothing started, about 2 s of looper time; any
            // start resets the count.
            for (int quiet = 0; quiet < 20; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                Intent next = shadowOf(app).getNextStartedActivity();
                Intent service = shadowOf(app).getNextStartedService();
                if (next != null) {
                    // Only the newest activity is kept as the screen; earlier ones stay as they
                    // are.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    quiet = 0;
                } else if (service != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                    quiet = 0;
                } else {
                    quiet++;
                }
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(root);
            // createBitmap throws IllegalArgumentException if the window was never laid out and
            // has 0 width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("png", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            // Stops the server even when the run throws.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any parent is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
