/*
 * Callback receiving the position of the photo that was selected.
 */
package com.welrotro.clownwp;

public interface PhotoSelectionListener
{
    void onPhotoSelected(int position);
}
