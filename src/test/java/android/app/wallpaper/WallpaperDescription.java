/*
 * Empty placeholder for an API 36 class that Robolectric's WallpaperManager shadow names: without
 * it on the test classpath, WallpaperManager fails to load on SDK 35.
 */
package android.app.wallpaper;

/**
 * Needs no members; only its presence on the classpath matters.
 */
public final class WallpaperDescription
{
}
