package com.welrotro.clownwp;

/**
 * Fixed answers built into the app; nothing changes them at run time.
 */
public final class BuildFlags
{
    // This build offers photos as wallpapers
    public static boolean isWallpaperDisabled()
    {
        return false;
    }
}
