/*
 * Loads images from URLs into ImageViews on background AsyncTasks while coping with views that get
 * asked for a different image. download puts a white DownloadedDrawable placeholder in the view
 * that weakly references its task, and that placeholder is what ties a view to its current
 * download. cancelPotentialDownload cancels a running task for another URL or skips the request
 * when the same URL is already loading. A finished task sets its image only if the view still
 * holds its own placeholder, so late results for replaced requests are dropped.
 */
package com.norledex.mdm.presentation.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norledex.mdm.R;
import com.norledex.mdm.util.Utils;

import java.lang.ref.WeakReference;

public class ImageDownloader
{
  private static final String TAG = "AMTELMDM_ImageDownloader";

  public void download(String url, ImageView imageView)
  {
    // True means no task for this URL is attached to the view, so a new one starts.
    if (cancelPotentialDownload(url, imageView))
    {
      DownloaderTask task = new DownloaderTask(imageView);
      DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
      imageView.setImageDrawable(downloadedDrawable);
      task.execute(url);
    }
  }

  private static boolean cancelPotentialDownload(String url, ImageView imageView)
  {
    DownloaderTask downloaderTask = getDownloaderTask(imageView);

    if (downloaderTask != null)
    {
      String bitmapUrl = downloaderTask.url;
      // url is assigned only once doInBackground runs, so a task still waiting to start has a null
      // url and is cancelled even for the same URL.
      if ((bitmapUrl == null) || (!bitmapUrl.equals(url)))
      {
        downloaderTask.cancel(true);
      }
      else
      {
        // the same URL is already being downloaded
        return false;
      }
    }
    return true;
  }

  private static DownloaderTask getDownloaderTask(ImageView imageView)
  {
    if (imageView != null)
    {
      Drawable drawable = imageView.getDrawable();
      // Only a placeholder carries a task; once a finished image or null has been set, the view
      // has no task and any new download proceeds.
      if (drawable instanceof DownloadedDrawable)
      {
        DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
        return downloadedDrawable.getDownloaderTask();
      }
    }
    return null;
  }

  private final Runnable purger = new Runnable()
  {

    public void run()
    {
    }
  };

  class DownloaderTask extends AsyncTask<String, Void, Drawable>
  {
    private String url;
    /**
     * A weak reference lets a discarded view be collected while its download runs; get then
     * returns null, getDownloaderTask gives null, and nothing is set.
     */
    private final WeakReference<ImageView> imageViewReference;

    public DownloaderTask(ImageView imageView)
    {
      imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    // Actual download method, run in the task thread
    protected Drawable doInBackground(String... params)
    {
      // params comes from the execute() call: params[0] is the url.
      Drawable d = null;
      try
      {
        this.url = params[0];
        // Any failure is logged and null is returned, so the view's placeholder is replaced by no
        // image.
        d = Images.loadImageFromWeb(this.url);
      }
      catch (Exception e)
      {
        Utils.Log(ImageDownloader.TAG, "UpdateStore_ImageDrawable err = " + e.getMessage());
      }

      return d;
    }

    // Once the image is downloaded, associates it to the imageView
    @Override
    protected void onPostExecute(Drawable result)
    {
      if (isCancelled())
      {
        result = null;
      }

      if (imageViewReference != null)
      {
        ImageView imageView = imageViewReference.get();
        DownloaderTask bitmapDownloaderTask = getDownloaderTask(imageView);
        // Change bitmap only if this process is still associated with it
        if ((this == bitmapDownloaderTask))
        {
          imageView.setImageDrawable(result);
        }
      }
    }
  }
  
  /**
   * White placeholder shown while loading; the weak reference keeps the drawable from holding its
   * task alive.
   */
  static class DownloadedDrawable extends ColorDrawable
  {
	private final WeakReference<DownloaderTask> downloaderTaskReference;

    public DownloadedDrawable(DownloaderTask bitmapDownloaderTask)
    {
      super(Color.WHITE);
      downloaderTaskReference = new WeakReference<DownloaderTask>(bitmapDownloaderTask);
    }

    public DownloaderTask getDownloaderTask()
    {
      return downloaderTaskReference.get();
    }
  }
}
