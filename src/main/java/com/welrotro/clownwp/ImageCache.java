/*
 * getInstance lazily makes one cache for the process, bound to the application context. On a hit,
 * getDrawable wraps the cached bitmap in a new BitmapDrawable at once. On a miss it queues the
 * decode on a single background thread, which posts the result to the main looper. There the
 * bitmap is stored and handed to the request. The map is only written from the main looper, while
 * getDrawable reads it on the caller's thread.
 */
package com.welrotro.clownwp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decoded asset images, shared by the whole app. Images are decoded off the main thread and are
 * handed to the waiting request on the main thread.
 */
public final class ImageCache
{
    private static ImageCache instance;

    private final Context context;
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * One thread, so decodes run one at a time in the order they were asked for.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context context)
    {
        // The application context keeps the first activity that asked from being held for as long
        // as the cache lives.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageCache(context);
        }

        return instance;
    }

    /**
     * Returns the cached image, or null after starting its load; the request gets the image once
     * it is loaded.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ThumbnailRequest request)
    {
        final Resources resources = context.getResources();
        Bitmap bitmap = bitmaps.get(assetPath);

        if (bitmap != null)
        {
            return new BitmapDrawable(resources, bitmap);
        }

        decoder.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap decoded;

                try (InputStream in = context.getAssets().open(assetPath))
                {
                    decoded = BitmapFactory.decodeStream(in);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // Nothing is cached and the request never hears back, so a later call for the
                    // same path tries again.
                    return;
                }

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // decodeStream gives null for data it cannot decode; that case is dropped
                        // the same way.
                        if (decoded != null)
                        {
                            bitmaps.put(assetPath, decoded);
                            request.onLoaded(new BitmapDrawable(resources, decoded));
                        }
                    }
                });
            }
        });

        return null;
    }
}
