/*
 * Stand-in for the ad service, which is not rebuilt here: no ad is loaded, and the ad area stays
 * empty and out of sight.
 */
package com.welrotro.clownwp;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader
{
    public static void loadContentAd(Activity activity, LinearLayout adLayout)
    {
        if (adLayout != null)
        {
            adLayout.setVisibility(View.GONE);
        }
    }
}
