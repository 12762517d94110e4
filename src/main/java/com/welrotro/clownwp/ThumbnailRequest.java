package com.welrotro.clownwp;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A view waiting for an asset image. The image is only shown while the view's tag still names
 * that asset, so a recycled view never shows a photo it no longer stands for.
 */
public final class ThumbnailRequest
{
    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailRequest(ImageView imageView, String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onLoaded(BitmapDrawable drawable)
    {
        // equals tolerates a null or unrelated tag, which simply skips the image.
        if (assetPath.equals(imageView.getTag()))
        {
            // Runs on the main thread, where ImageCache posts it, because views may only be
            // touched there.
            imageView.setImageDrawable(drawable);
        }
    }
}
