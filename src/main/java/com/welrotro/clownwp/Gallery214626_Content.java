/*
 * Fills in the base activity's hooks for one photo screen: the photo_content layout, a toolbar
 * that is always on, and the Up arrow only when another listed app class can be loaded. onCreate
 * then builds the asset path from the position extra and asks the shared ImageCache for it. A
 * cached image is set at once; otherwise the ThumbnailRequest sets it after the decode, as long as
 * the view's tag still names that path.
 */
package com.welrotro.clownwp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo at the "index_position" extra of the gallery's photo files.
 */
public class Gallery214626_Content extends AndromoActivity
{
    private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery214626_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery214626_activity_title);

        // A missing extra gives 0, the first file. The test expects position 1 to give
        // Gallery214626/gallery_0/clown_2.jpg, and a position past the array's end throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String assetPath = "Gallery214626/gallery_0/"
                + getResources().getStringArray(R.array.Gallery214626_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag marks the photo this view waits for, as the gallery's thumbnails do
        photo.setTag(assetPath);
        BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(assetPath,
                new ThumbnailRequest(photo, assetPath));

        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
        }
    }
}
