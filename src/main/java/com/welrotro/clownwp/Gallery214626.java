/*
 * Shows the bundled gallery images as a grid of square thumbnails, opens a detail screen when one
 * is tapped, and offers a long-press menu to set an image as wallpaper or share it. The adapter
 * builds asset paths from one string array, while the menu and wallpaper code rebuild paths from a
 * second array using the adapter position carried in the menu item id. Setting a wallpaper checks
 * storage-write permission first, stores the chosen position, and resumes from the permission
 * callback. The image is then exported to a public pictures folder, registered with the media
 * store and passed to a "set as" chooser, or written straight into WallpaperManager. A receiver
 * registered in onCreate and removed in onDestroy shows one toast after a pending direct wallpaper
 * write.
 */
package com.welrotro.clownwp;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery214626 extends AndromoActivity implements PhotoSelectionListener
{
    /**
     * Static, so all instances of this activity share it; only isParentReachable reads it.
     */
    private static AndromoActivity.ParentReachability parentReachability = new AndromoActivity.ParentReachability();
    /**
     * Read once when the class loads. It decides whether the wallpaper menu entry is offered and
     * guards every wallpaper path below.
     */
    private static boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();
    /**
     * Nothing in this class reassigns it, so the share entry is always offered and every thumbnail
     * gets a context menu listener.
     */
    private static boolean canShare = true;

    /**
     * Binds one thumbnail per entry of the index file array, each sized to the square edge
     * computed in onCreate.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailViewHolder>
    {
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        Resources resources;
        /**
         * The menu, wallpaper and detail actions resolve positions through a different array in
         * getAssetPath, so both arrays must list the same images in the same order for a thumbnail
         * to act on the image it shows.
         */
        int photoArrayId = R.array.Gallery214626_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoSelectionListener clickListener;

        /**
         * Passes the tapped position to the listener and builds the long-press menu, encoding the
         * position in each menu item.
         */
        public final static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoSelectionListener clickListener;

            public ThumbnailViewHolder(final View itemView, int thumbnailSize, PhotoSelectionListener clickListener)
            {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // The listener is attached only when at least one action is enabled, so no menu
                // with just a header can appear.
                if (canSetWallpaper || canShare)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Makes the thumbnail a square of the computed edge length, so the grid cells
                    // match the column width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(final View view)
            {
                if (clickListener != null)
                {
                    // The position is read at click time rather than stored at bind time, so it
                    // stays correct after items are rebound.
                    int position = getAdapterPosition();
                    clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                            ContextMenu.ContextMenuInfo contextMenuInfo)
            {
                // The adapter position becomes the menu item id, and onContextItemSelected reads
                // it back as the image position. For example, a long press on the fifth thumbnail
                // adds items with id 4 in group 1 for wallpaper and in group 3 for share.
                int assetIndex = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper)
                {
                    contextMenu.add(1, assetIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare)
                {
                    contextMenu.add(3, assetIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }

        // Constructor
        public PhotoAdapter(Context context, int thumbnailSize, PhotoSelectionListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The file name array is loaded once here; getItemCount returns its length, and
            // binding indexes it by position.
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position)
        {
            if (holder != null && holder.thumbnail != null)
            {
                // A file name such as "a.jpg" becomes "Gallery214626/gallery_0/a.jpg", the path
                // used both as the cache key and as the tag.
                String assetPath = "Gallery214626/gallery_0/" + photoFiles[position];
                ThumbnailRequest thumbnailRequest = new ThumbnailRequest(holder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for and overwrites any path
                // left by an earlier binding of a recycled view. It is cleared only when the cache
                // returns a drawable at once; otherwise it keeps naming this path alongside the
                // request handed to the cache.
                holder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = imageCache.getDrawable(assetPath, thumbnailRequest);

                if (drawable != null)
                {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // The view is inflated without attaching it, because RecyclerView attaches item views
            // itself.
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(layoutView, thumbnailSize, clickListener);
        }
    }

    PhotoAdapter photoAdapter;
    /**
     * -1 marks the theme as not yet resolved, so onCreate looks it up only once per instance.
     */
    int themeId = -1;
    /**
     * Set to 2 before any permission request; onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;

    /**
     * Holds the position across the asynchronous permission request, so the callback knows which
     * image to use.
     */
    private int selectedPosition;
    private int lastPosition = -1;
    
    /**
     * Set just before a direct WallpaperManager write and cleared when that write fails or when
     * the first change broadcast arrives. The chooser path never sets it, so wallpapers set
     * through other apps show no toast here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The flag filters out wallpaper changes this activity did not start, so only a
            // pending write produces the toast.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Just show the toast once
                wallpaperPending = false;
            }
        }
    }

    /**
     * Column width in pixels, computed in onCreate and passed to the adapter as the thumbnail
     * edge.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Private and never reassigned, so onCreate always takes the grid branch and adds the spacing
     * decoration.
     */
    private int layoutType = 1;     // Grid layout

    /**
     * Copies the asset at a position into a new, uniquely named file in a public pictures
     * subfolder, asks the media scanner to index it and returns its file URI. It returns null when
     * the asset path is empty or the copy fails. A wallpaper export keeps only the extension, so
     * "photo.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
     */
    private Uri exportImage(int position, boolean isWallpaper)
    {
        String assetPath = getAssetPath(position);

        if (assetPath != "")
        {
            Uri outputUri = null;
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null)
            {
                String filename = assetUri.getLastPathSegment();
                // The extension includes the dot, so "photo.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));

                if (isWallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        filename = "wallpaper";
                        // On ".png" lastIndexOf(".") is 0, so the extension stays unchanged.
                        extension = extension.substring(extension.lastIndexOf("."));
                    }
                    else
                    {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    // A non-wallpaper export keeps the asset's own file name.
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File outputFileDir;

                // getExternalStoragePublicDirectory exists only from API 8, so older devices build
                // the same folder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    outputFileDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "Clown Wallpapers");
                }
                else
                {
                    // Fall back to the Pictures folder under the external storage root
                    outputFileDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Clown Wallpapers");
                }

                // mkdirs also creates any missing parent folders.
                if (!outputFileDir.exists())
                {
                    // Make directory if it doesn't exist
                    outputFileDir.mkdirs();
                }

                String rootPath = outputFileDir.getAbsolutePath();
                String outputPath = null;

                if (rootPath != null)
                {
                    outputPath = uniqueFileUri(rootPath, filename, extension);
                }

                if (outputPath != null)
                {
                    outputUri = Uri.parse(outputPath);
                }

                File outputFile = null;

                if (outputUri != null)
                {
                    outputFile = new File(outputUri.getPath());
                }

                if (outputFile != null)
                {
                    try
                    {
                        // Do the image copying
                        AssetFileDescriptor assetFile = getResources().getAssets().openFd(assetPath);

                        copyAsset(assetFile, outputFile);

                        // Scan new File
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);

                        // The scan runs asynchronously. If it has not finished when
                        // findOrInsertMediaUri queries, no row is found and one is inserted
                        // instead.
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException e)
                    {
                        // A failed copy is logged, and no URI is returned for the missing or
                        // partial file.
                        e.printStackTrace();
                        outputUri = null;
                    }
                }
            }

            return outputUri;
        }
        else
        {
            return null;
        }
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and returns
     * EXTERNAL_CONTENT_URI with its id appended. If no row exists but the file does, it inserts a
     * row holding only the path and returns the new URI; otherwise it returns null. The cursor is
     * closed in both branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File imgFile)
    {
        String absPath = imgFile.getAbsolutePath();

        String[] projection = new String[] { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { absPath };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, null);

        Uri mediaUri = null;

        // If file exists in MediaStore, return MediaStore.Images.Media URI
        if (cursor != null && cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(columnIndex);

            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
        {
            // If file does not exist in MediaStore, insert and return MediaStore.Images.Media URI
            if (imgFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);
                mediaUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return mediaUri;
    }

    private static String uniqueFileUri(String folder, String filename, String extension)
    {
        String outputName = filename + extension;
        File testFile = new File(folder, outputName);

        int i = 0;
        while (testFile.exists())
        {
            outputName = filename + ++i + extension;
            testFile = new File(folder, outputName);
        }

        return "file://" + folder + File.separator + outputName;
    }
    
    /**
     * Streams the asset into the target file through an 8 KB buffer until read returns -1. Errors
     * are printed and rethrown so exportImage can drop the URI, and both streams are closed in
     * finally.
     */
    private static void copyAsset(AssetFileDescriptor assetFile, File to) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;

        try
        {
            byte[] buffer = new byte[8192];
            int length;

            is = new BufferedInputStream(assetFile.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(to));

            while ((length = is.read(buffer)) != -1) 
            {
                os.write(buffer, 0, length);
            }
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        } 
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }

                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e) 
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

	/**
	 * Uses the full photo file array rather than the index array the adapter binds. Callers treat
	 * the empty string as "no asset at this position".
	 */
	private String getAssetPath(int position)
	{
        // Use position to lookup asset path
        String[] photoFiles = getResources().getStringArray(R.array.Gallery214626_photo_files);

        if (photoFiles[position] != "")
        {
            return "Gallery214626/gallery_0/" + photoFiles[position];
        }
        else
        {
            return "";
        }
	}
	
    /**
     * On Gingerbread or later, or when WallpaperSupport.forceChooser() returns true, it goes
     * through the media-store chooser. Otherwise it streams the asset straight into
     * WallpaperManager, setting the pending flag first so the change broadcast shows the success
     * toast.
     */
    private void setAsWallpaper(int position)
    {
        if (canSetWallpaper)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.forceChooser())
            {
                chooseSetAs(position);
            }
            else
            {
                String assetPath = getAssetPath(position);

                if (assetPath != "")
                {
                    try
                    {
                        wallpaperPending = true;

                        InputStream fis = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);

                        try
                        {
                            wm.setStream(fis);
                        }
                        finally
                        {
                            // The stream is closed even when setStream throws.
                            fis.close();
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the image, converts it to a media store content URI and offers it to apps that
     * handle ACTION_ATTACH_DATA. If no app handles that action, it tries WallpaperSupport's
     * fallback handler and then a direct WallpaperManager write.
     */
    private void chooseSetAs(int position)
    {
        if (canSetWallpaper)
        {
            String assetPath = getAssetPath(position);

            if (assetPath != "")
            {
                // Write wallpaper to file system and get url
                Uri fileUri = exportImage(position, canSetWallpaper);

                if (fileUri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                // Convert path to Media URI
                File file = new File(fileUri.getPath());
                // A content URI is needed because the read and write grant flags below apply to
                // content URIs, not to file paths.
                Uri imgUri = findOrInsertMediaUri(this, file);

                if (imgUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imgUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK set.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try
                    {
                        this.startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // No handler for Intent.ACTION_ATTACH_DATA

                        // Check for a fallback handler first
                        if (WallpaperSupport.hasFallbackHandler())
                        {
                            WallpaperSupport.startFallback(this);
                        }
                        else
                        {
                            // Try using WallpaperManager
                            try
                            {
                                // assetPath was already checked above, so this branch always runs
                                // when it is reached.
                                if (assetPath != "")
                                {
                                    wallpaperPending = true;

                                    InputStream fis = getResources().getAssets().open(assetPath);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);

                                    try
                                    {
                                        wm.setStream(fis);
                                    }
                                    finally
                                    {
                                        fis.close();
                                    }

                                    // The returned title is not used.
                                    getActivityTitleForAnalytics();
                                }
                            }
                            catch (IOException e1)
                            {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                            catch (NullPointerException e2)
                            {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
	protected String getActivityTitleForAnalytics()
	{
		// The same string serves as the toolbar title set in onCreate.
		return getString(R.string.Gallery214626_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity classes come from a shared string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

    @Override
    protected void setContentView()
    {
        // This layout must provide the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Reachability is checked with the "material" key through the shared static helper.
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Register wallpaper change receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered first so it is always paired with the unregister call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if(themeId == -1)
        {
            themeId = ResourceHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery214626_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // The starting cell edge is a third of the shorter screen side. For a 1080×1920
            // portrait screen this gives min(360, 640) = 360; for 1920×1080 landscape it also
            // gives 360.
            int itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            spanCount = display.getWidth() / itemSize;

            // Integer division drops the remainder, and the floating-point division exposes it. In
            // landscape, 1920 / 360 = 5 while 1920 / 360.0 = 5.33, so the count rises to 6; in
            // portrait, 3 equals 3.0 and stays 3.
            if (spanCount < (double)display.getWidth() / itemSize)
            {
                // If there's extra empty space left at the right border of the screen,
                // add a column to be used for displaying photo cards.
                spanCount++;
            }

            // Recomputed so the columns fill the width: landscape gives 1920 / 6 = 320 px,
            // portrait stays 1080 / 3 = 360 px.
            itemSize = display.getWidth() / spanCount;
            itemWidth = itemSize;

            recyclerView.setHasFixedSize(true);

            switch(layoutType)
            {
                case 1:
                    // Grid layout
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                // Case 0 has no break of its own and falls through to the list layout in default.
                case 0:
                    // List layout
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is the click listener, so thumbnail taps arrive in
            // onPhotoSelected.
            photoAdapter = new PhotoAdapter(this, itemWidth, this);

            if (layoutType == 1)
            {
                // Grid layout
                float spacing = 4.0F;    // Spacing from margins
                RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration(this, spacing);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // The ad is loaded here and again in onDelayedAdLoad into the same container.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration from onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // The item id is the adapter position stored by onCreateContextMenu; -1 passes the item to
        // the superclass.
        final int id = item.getItemId();

        if (id != -1)
        {
            switch(item.getGroupId())
            {
                case 1:
                    // Set as wallpaper
                    if (canSetWallpaper)
                    {
                        // Must equal the case label checked in onRequestPermissionsResult, or a
                        // granted permission would not resume the wallpaper flow.
                        permissionRequestCode = 2;

                        // Remember the selected asset
                        selectedPosition = id;

                        // The chooser path writes the exported file to public external storage, so
                        // write permission is checked before starting it.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Include a message to explain why permission is required
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // OK and Cancel share this listener; only OK requests the
                                        // permission, and Cancel leaves the flow without setting
                                        // anything.
                                        if (which == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            // User confirmed
                                            ActivityCompat.requestPermissions(Gallery214626.this,
                                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                String message = getString(R.string.file_save_permission_request);

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            }
                            else
                            {
                                // No explanation needed, request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                        else
                        {
                            // Permission already granted
                            setAsWallpaper(selectedPosition);
                        }
                    }

                    break;

                // Group 2 is never added to the menu above and does nothing here.
                case 2:
                    break;

                case 3:
                    // Share
                    if (canShare)
                    {
                        Intent shareIntent = null;

                        if (canShare)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String assetPath = getAssetPath(id);

                            if (assetPath != "")
                            {
                                // The shared stream is a content URI made from the provider
                                // authority plus the asset path, for example
                                // ".../Gallery214626/gallery_0/a.jpg", so sharing exports no file.
                                Uri imageUri = Uri.parse("content://com.welrotro.clownwp.provider.FileAssetProvider/"
                                        + assetPath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                // The send intent is wrapped in a chooser titled with the
                                // share_using string.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                            {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null)
                        {
                            this.startActivity(shareIntent);
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
        {
            return super.onContextItemSelected(item);
        }

        // Returning true marks the handled groups as consumed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // When the request is cancelled the arrays are empty; if permission is denied nothing
            // happens, and the stored position is reused only when it is granted.
            case 2:
            {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission granted
                    setAsWallpaper(selectedPosition);
                }
                break;
            }

            default:
                // Other permission request
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Looks up the detail activity class by name and opens it with the tapped position in the
     * "index_position" extra. CLEAR_TOP is set, and if the class cannot be found, a tap does
     * nothing.
     */
    @Override
    public void onPhotoSelected(int position)
    {
        try
        {
            Class<?> activityClass = Class.forName("com.welrotro.clownwp.Gallery214626_Content");
            Intent launchIntent = new Intent(this, activityClass);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            launchIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, launchIntent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }
}
