/*
 * Receives Universal Image Loader callbacks for the share dialog's cover. The loaded bitmap is
 * written straight into the owner's thumbnail field; only the complete callback does anything.
 */
package com.tormevex.share;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Keeps the loaded cover image as the dialog's thumbnail. A failed or cancelled load leaves the
 * thumbnail as it is.
 */
class ImageLoadListener implements ImageLoadingListener {
	final ShareDialog owner;

	ImageLoadListener(ShareDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Overwrites any earlier thumbnail; the reference is stored as it is, with no copy or
		// scaling.
		owner.thumbnail = loadedImage;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
