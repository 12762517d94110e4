/*
 * Finds the theme resource id a context runs under, asking the package manager for an activity's
 * manifest entry.
 */
package com.welrotro.clownwp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ResourceHelper
{
    /**
     * The theme the context runs under: an activity's own theme, else the application's.
     */
    public static int getThemeId(Context context)
    {
        if (context instanceof Activity)
        {
            try
            {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }

        // Also reached when the package manager does not know the activity's component.
        return context.getApplicationInfo().theme;
    }
}
