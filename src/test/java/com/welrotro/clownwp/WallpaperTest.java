/*
 * Robolectric tests of the first long-press item, Set as wallpaper, on thumbnail 1. With storage
 * permission, the photo is copied into a Clown Wallpapers folder under the public Pictures
 * directory, a media scan is broadcast and a Set as chooser opens. When no activity can take the
 * chooser, WallpaperManager sets the photo and a toast waits for the wallpaper-changed broadcast.
 * Without permission, the app requests it with code 2, or first shows a rationale dialog when the
 * system asks for one.
 */
package com.welrotro.clownwp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
    /**
     * The asset behind thumbnail 1.
     */
    private static final String PHOTO = "Gallery214626/gallery_0/clown_2.jpg";
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The export folder the assertions read, named like the app's title.
     */
    private final File folder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Clown Wallpapers");

    private byte[] photoBytes() throws Exception
    {
        try (InputStream in = app.getAssets().open(PHOTO))
        {
            return in.readAllBytes();
        }
    }

    @Test
    public void grantedExportsPhotoUnderFreeNameAndOffersItToApps() throws Exception
    {
        shadowOf(app).grantPermissions(STORAGE);
        Activity gallery = Launch.launch();
        // Menu index 0 is Set as wallpaper.
        GalleryTest.choose(gallery, 1, 0);

        File exported = new File(folder, "wallpaper.jpg");
        assertArrayEquals(photoBytes(), Files.readAllBytes(exported.toPath()));
        // The scan is the first broadcast the app sends, and it names the exported file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(exported.getPath(), scan.getData().getPath());

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The exported file is offered through the media store's images URI, not by its file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        GalleryTest.choose(gallery, 1, 0);
        // With wallpaper.jpg taken, the second export picks wallpaper1.jpg rather than
        // overwriting.
        assertArrayEquals(photoBytes(), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
    }

    @Test
    public void withNoAppForChooserWallpaperManagerSetsPhotoAndToastShowsOnce() throws Exception
    {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the app falls back to WallpaperManager.
        shadowOf(app).checkActivities(true);
        Activity gallery = Launch.launch();
        GalleryTest.choose(gallery, 1, 0);

        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
                .sameAs(BitmapFactory.decodeStream(app.getAssets().open(PHOTO))));
        // No toast yet: it waits for the wallpaper-changed broadcast.
        assertNull(ShadowToast.getLatestToast());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        // Two broadcasts still give a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutPermissionAsksForItAndExportsOnlyOnceGranted() throws Exception
    {
        Activity gallery = Launch.launch();
        GalleryTest.choose(gallery, 1, 0);

        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The app asks with request code 2, and the callbacks below answer with it.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Nothing is exported while the request is pending.
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial exports nothing.
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        shadowOf(app).grantPermissions(STORAGE);
        // The grant is set in the shadow as well as reported in the callback.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(photoBytes(), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
    }

    @Test
    public void rationaleDialogAsksForPermissionOnOk() throws Exception
    {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Activity gallery = Launch.launch();
        GalleryTest.choose(gallery, 1, 0);

        // When a rationale is due, the dialog comes first and no request is made yet.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click's work runs on the main looper, so the looper is idled before the request
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }
}
