/*
 * Wraps Universal Image Loader: init configures the loader once with its defaults, and the bind
 * methods queue a URL for asynchronous display with shared caching options. init must have run
 * before any bind call.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Loads images from URLs into image views through the image loader, cached in memory and on disk.
 */
public class ImageManager {

    /**
     * Shared by every bind call, and the base that bindCircleImage copies.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Configures the image loader once; called from the application's onCreate.
     */
    public static void init(Context context) {
        // The check lets init be called more than once without configuring the loader again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void bindImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Shows the image as a circle: size is the shown icon's size in pixels, its corners are
     * rounded by half of it.
     */
    public static void bindCircleImage(ImageView imageView, String url, int size) {
        // A fresh options object per call, cloned so caching matches bindImage; size 96 gives a
        // corner radius of 48, turning a 96 by 96 image into a circle, and an odd size rounds
        // down, 97 also giving 48.
        DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .displayer(new RoundedBitmapDisplayer(size / 2))
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, circleOptions);
    }
}
