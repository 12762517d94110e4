package com.welrotro.clownwp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, under Robolectric: the README's start command runs this.
 * Prints the screen's title and how many thumbnails show, and saves a picture of the window to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    /** Starts the launcher activity from the app's launch intent, visible, with its thumbnails loaded. */
    static Activity launch() throws Exception
    {
        // Starts the activity the manifest marks as launcher; if there is none, the intent is null
        // and the next line throws NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrotro.clownwp");
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);

        // getCount is the adapter's size, while only child views are counted; if some items are
        // off screen the two never match, and the wait simply runs out.
        waitForImages(() -> countThumbnails(grid) == grid.getCount());
        return activity;
    }

    /** Lets the images decode off the main thread and reach their views, for up to two seconds. */
    static void waitForImages(BooleanSupplier loaded) throws InterruptedException
    {
        // 200 rounds of 10 ms give the two-second limit; on timeout it returns quietly and leaves
        // the caller's assertions to fail.
        for (int i = 0; i < 200 && !loaded.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            // Runs the posts that hand decoded images to their views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The number of grid cells whose thumbnail shows an image. */
    static int countThumbnails(RecyclerView grid)
    {
        int shown = 0;

        for (int i = 0; i < grid.getChildCount(); i++)
        {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);

            // A null drawable means the image has not arrived yet.
            if (thumbnail.getDrawable() != null)
            {
                shown++;
            }
        }

        return shown;
    }

    @Test
    public void start() throws Exception
    {
        Activity activity = launch();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("Thumbnails shown: "
                + countThumbnails((RecyclerView) activity.findViewById(R.id.recycler)));

        View window = activity.getWindow().getDecorView();
        // Needs a laid-out window; a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));

        // The target folder must exist, since FileOutputStream creates no folders.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen saved to target/screen.png");
    }
}
