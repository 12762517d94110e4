package com.welrotro.clownwp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's layout, makes its Toolbar the action bar and shows
 * the Up arrow when the screen has a parent to go back to.
 */
public abstract class AndromoActivity extends Activity
{
    /**
     * Holds no state, so one instance can be shared by every screen.
     */
    public static class ParentReachability
    {
        /**
         * A parent is reachable when the parent class names hold a class of the app other than
         * the activity's own.
         */
        public boolean isReachable(AndromoActivity activity, String style)
        {
            // An empty array means no parent, so the Up arrow stays hidden.
            for (String className : activity.getParentClassNamesArray())
            {
                if (!className.equals(activity.getClass().getName()))
                {
                    try
                    {
                        // Only loadability is checked, though loading also runs the named class's
                        // static initializers.
                        Class.forName(className);
                        return true;
                    }
                    catch (ClassNotFoundException e)
                    {
                    }
                }
            }

            return false;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar is looked up in it.
        setContentView();

        if (isToolbarEnabled())
        {
            setActionBar(findViewById(R.id.toolbar));

            if (isParentReachable())
            {
                // Up shows only when a toolbar serves as the action bar and a parent is reachable.
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setToolbarTitle(int titleId)
    {
        ActionBar actionBar = getActionBar();

        // Null when the window has no action bar, as when the toolbar is disabled under a theme
        // without one.
        if (actionBar != null)
        {
            actionBar.setTitle(titleId);
        }
    }

    /**
     * Hook for loading an ad some time after the screen opens.
     */
    public void onDelayedAdLoad()
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Finishing returns to whatever screen lies below, which is the parent only when this
        // screen was started from it.
        if (item.getItemId() == android.R.id.home)
        {
            // Up goes back to the parent screen, which lies below this one
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
