package com.welrotro.clownwp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    @Test
    public void launchedGalleryShowsEveryPhotoAsThumbnail() throws Exception
    {
        Activity gallery = Launch.launch();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);

        assertEquals("Clown Wallpapers", gallery.getActionBar().getTitle().toString());
        assertEquals(4, gallery.getResources().getStringArray(R.array.Gallery214626_photo_index_files).length);
        assertEquals(4, grid.getChildCount());

        for (int i = 0; i < grid.getChildCount(); i++)
        {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
            assertEquals(80, thumbnail.getLayoutParams().width);
        }
    }
}
