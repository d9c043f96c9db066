package com.qualcomm.qlearn.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Downloads the image at the URL given to execute and sets it on the ImageView once it arrives.
 * The view is held weakly, so a pending download does not keep it alive. A failed download
 * leaves the view as it was.
 */
public class EPDownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = EPDownloadImageTask.class.getSimpleName();

    private final WeakReference<ImageView> imageViewReference;

    public EPDownloadImageTask(ImageView imageView) {
        super();
        this.imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            EPLog.e(TAG, "image download failed for " + urldisplay + ": " + e.getMessage());
        } finally {
            Utilities.closeInputStream(in);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result == null) {
            return;
        }
        ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            imageView.setImageBitmap(result);
        }
    }
}
