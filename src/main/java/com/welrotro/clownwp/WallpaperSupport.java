package com.welrotro.clownwp;

import android.app.Activity;
import android.content.Intent;

/**
 * Device-specific ways of setting a wallpaper. A stock device has no fallback handler and needs
 * no forced chooser.
 */
public final class WallpaperSupport
{
    public static boolean hasFallbackHandler()
    {
        return false;
    }

    // Opens the system's wallpaper picker
    public static void startFallback(Activity activity)
    {
        // With no app to handle ACTION_SET_WALLPAPER, this throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static boolean forceChooser()
    {
        return false;
    }
}
