/*
 * Robolectric tests that launch the app as a launcher would and drive its gallery: the grid of
 * thumbnails, a tap that opens the photo screen, the long-press menu, and sharing through
 * FileAssetProvider. longPress and choose open and pick from a thumbnail's menu, and WallpaperTest
 * reuses them. Each check waits for images through Launch, because decoding runs on ImageCache's
 * background thread and only reaches the views once the main looper is idled.
 */
package com.welrotro.clownwp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics decode real pixels, so sameAs can compare a shown bitmap with the asset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    /** Long-presses the thumbnail at position and returns the menu that opens. */
    static ListAdapter longPress(Activity gallery, int position)
    {
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
        // The menu is read from the latest AlertDialog, whose list items are MenuItems.
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    }

    /** Picks the item at index of the long-press menu of the thumbnail at position. */
    static void choose(Activity gallery, int position, int index)
    {
        longPress(gallery, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Runs the tasks the click posted to the main looper, so the chosen action has happened
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchedGalleryShowsEveryPhotoAsThumbnail() throws Exception
    {
        Activity gallery = Launch.launch();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);

        assertEquals("Clown Wallpapers", gallery.getActionBar().getTitle().toString());
        assertEquals(4, gallery.getResources().getStringArray(R.array.Gallery214626_photo_index_files).length);
        // All four photos are laid out at once, one child view per file.
        assertEquals(4, grid.getChildCount());

        for (int i = 0; i < grid.getChildCount(); i++)
        {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // launch waited until every thumbnail had a drawable, so none is still loading here.
            assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
            assertEquals(80, thumbnail.getLayoutParams().width);
        }
    }

    @Test
    public void tapOnThumbnailOpensThatPhotoWithUpBackToGallery() throws Exception
    {
        Activity gallery = Launch.launch();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
        // Child 1 is the second photo.
        grid.getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery214626_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        // Built from the started intent so that the photo screen gets the same index_position
        // extra.
        Activity content = Robolectric.buildActivity(Gallery214626_Content.class, started).setup().get();
        ImageView photo = (ImageView) content.findViewById(R.id.photo);

        // The photo screen's image comes from the background decode, so this polls for up to two
        // seconds while idling the main looper.
        Launch.waitForImages(() -> photo.getDrawable() != null);

        // Compares pixels with the asset decoded directly; position 1 is clown_2.jpg.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(
                content.getAssets().open("Gallery214626/gallery_0/clown_2.jpg"))));
        // Only the photo screen has a parent to go up to
        assertFalse((gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up is handled by finishing, which the photo screen's isFinishing then shows.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() throws Exception
    {
        ListAdapter menu = longPress(Launch.launch(), 2);

        assertEquals("Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, menu.getCount());
        MenuItem wallpaper = (MenuItem) menu.getItem(0);
        MenuItem share = (MenuItem) menu.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals(1, wallpaper.getGroupId());
        // Both items carry item id 2, the same number as the pressed position.
        assertEquals(2, wallpaper.getItemId());
        assertEquals("Share", share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void shareOffersPhotoThatProviderServes() throws Exception
    {
        Activity gallery = Launch.launch();
        // Index 1 of the menu is Share; thumbnail 3 is clown_4.jpg.
        choose(gallery, 3, 1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider's authority followed by the asset path.
        assertEquals("content://com.welrotro.clownwp.provider.FileAssetProvider/Gallery214626/gallery_0/clown_4.jpg",
                stream.toString());

        ContentResolver resolver = gallery.getContentResolver();
        // FileAssetProvider.getType answers from the .jpg extension.
        assertEquals("image/jpeg", resolver.getType(stream));

        try (InputStream served = resolver.openInputStream(stream);
             InputStream photo = gallery.getAssets().open("Gallery214626/gallery_0/clown_4.jpg"))
        {
            // The provider serves exactly the asset's bytes.
            assertArrayEquals(photo.readAllBytes(), served.readAllBytes());
        }

        // A missing asset reaches the resolver as FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.welrotro.clownwp.provider.FileAssetProvider/Gallery214626/gallery_0/none.jpg")));
    }
}
