package com.qualcomm.qlearn.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Process-wide image cache keyed by URL. Its static state is unsynchronized and is touched only
 * from loadImage and onPostExecute, both of which run on the main thread.
 */
public class EPImageCache {

    private final String TAG = getClass().getSimpleName();

    /**
     * Created on the first loadImage. Entries last one day and are dropped only by clearCache or
     * by a newer download of the same URL.
     */
    private static HashMap<String, EPImageCacheCachedImageItem> _cacheDictionary;

    /**
     * At most one pending entry per ImageView. Views are held weakly so a pending download does
     * not keep them alive.
     */
    private static ArrayList<EPImageCacheImageViewItem> _pendingImageViewItems;

    private static EPImageCache instance;

    // Singleton
    public static EPImageCache getInstance() {
        if (instance == null)
            instance = new EPImageCache();

        return instance;
    }

    private EPImageCache() {
        super();
    }

    public void loadImage(String imageUrl, ImageView imageView) {
        loadImage(imageUrl, imageView, true);
    }

    public void loadImage(String imageUrl, ImageView imageView,
                          boolean reuseCached) {
        if (imageUrl == null || imageView == null)
            return;
        // make sure the cache dictionary exists
        if (_cacheDictionary == null) {
            _cacheDictionary = new HashMap<String, EPImageCacheCachedImageItem>();
        }

        Bitmap cachedImage = null;
        Date expireDate = null;

        // retrieve the item that is cached for this image
        EPImageCacheCachedImageItem cachedImageItem = _cacheDictionary
                .get(imageUrl);

        // if we have cached image item
        if (cachedImageItem != null) {
            cachedImage = cachedImageItem.image;
            expireDate = cachedImageItem.expire;
            // if we want to reuse the stored image,
            // and it is not yet expired, use that one instead of fetching again
            if (reuseCached && (new Date()).before(expireDate)) {
                imageView.setImageBitmap(cachedImage);
                return;
            }
        }

        // set up the image array if needed
        if (_pendingImageViewItems == null) {
            _pendingImageViewItems = new ArrayList<EPImageCacheImageViewItem>();
        }

        EPImageCacheImageViewItem imageLoadingItem = null;

        for (EPImageCacheImageViewItem item : _pendingImageViewItems) {
            // if there is an existing object that is loading with the specified
            // image view
            if (item.imageView.get() == imageView) {
                imageLoadingItem = item;
                break;
            }
        }

        if (imageLoadingItem == null) {
            imageLoadingItem = new EPImageCacheImageViewItem();
            imageLoadingItem.imageView = new WeakReference<ImageView>(imageView);
            imageLoadingItem.url = imageUrl;

            // add the download request to the pending list
            _pendingImageViewItems.add(imageLoadingItem);
        } else {
            // The same view and URL already in flight starts no second task. A different URL
            // rebinds the item, so the older task's result is not shown on this view.
            if (imageLoadingItem.url.equals(imageUrl)) {
                // if we are already loading the image item, immediately return
                return;
            }
            // otherwise, rebind the image view to the loading item
            imageLoadingItem.url = imageUrl;
        }

        DownloadImageTask downloadImageTask = new DownloadImageTask(
                imageLoadingItem);
        downloadImageTask.execute(imageUrl);
    }

    public void clearCache() {
        if (_cacheDictionary != null)
            _cacheDictionary.clear();
    }

    /**
     * The inner class to fetch the image from the URL.
     *
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private EPImageCacheImageViewItem imageLoadingItem;

        private String _url;

        public DownloadImageTask(EPImageCacheImageViewItem imageLoadingItem) {
            super();
            this.imageLoadingItem = imageLoadingItem;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            _url = urldisplay;
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utilities.closeInputStream(in);
            }
            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // if we got a non-nil image
            if (result != null) {
                // cache the image for one day
                EPImageCacheCachedImageItem cachedImageItem = new EPImageCacheCachedImageItem();
                cachedImageItem.image = result;
                Date today = new Date();
                // 86400000 ms is 24 hours.
                Date newDate = new Date(today.getTime() + 86400000);
                cachedImageItem.expire = newDate;
                // Cached even if the view has since moved on to another URL.
                _cacheDictionary.put(_url, cachedImageItem);
            }

            // remove this download/imageview from the pending list
            if (imageLoadingItem.url.equals(_url))
                _pendingImageViewItems.remove(imageLoadingItem);

            // Only the latest URL requested for this view is applied.
            if (!imageLoadingItem.url.equals(_url) || result == null) {
                // if our image item has a new job or there was no image
                // returned, just return
                return;
            }

            ImageView imageView = imageLoadingItem.imageView.get();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /*
     * This is a set of "inner" classes with which we structure the image
     * caching.
     */
    private static class EPImageCacheCachedImageItem {
        public Bitmap image;
        public Date expire;
    }

    private static class EPImageCacheImageViewItem {
        public WeakReference<ImageView> imageView;
        public String url;
    }
}
