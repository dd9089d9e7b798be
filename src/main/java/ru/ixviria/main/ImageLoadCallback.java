/*
 * Carries one image request from Load to a background thread and back to the view. run works off
 * the UI thread and loads the bitmap only if the view still holds this request's tag and either
 * downloading is allowed or the image is already cached. result then displays the bitmap, with an
 * optional fade-in, or shows the placeholder and installs a retry listener. allow_download starts
 * false; RetryClickListener sets it so a retried run loads even when downloads are off.
 */
package ru.ixviria.main;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import dordanex.ProjectRelations;
import dordanex.ThreadTransanction;
import dordanex.Vova;
import dordanex.Vova.Utils;

class ImageLoadCallback  implements ThreadTransanction.ThreadRunnable<Bitmap> {

        ImageLoadCallback(ImageView mTarget, ImageHelper.OnBitmapLoaded event, int currentPicture_i,
                        View.OnClickListener listener, String source, Integer placeholder) {
                this.imageView = mTarget;
                this.event = event;
                this.requestId = currentPicture_i;
                this.listener = listener;
                this.source = source;
                this.placeholder = placeholder;
                this.allow_download = false;
        }

        private final ImageView imageView;
        private final ImageHelper.OnBitmapLoaded event;
        private final int requestId;
        private final View.OnClickListener listener;
        private final String source;
        private final Integer placeholder;

        /**
         * run reads this flag and RetryClickListener sets it to true; it lets a retry fetch from
         * the network whatever isDownloadImage says.
         */
        boolean allow_download;

        @Override
        public void result(ThreadTransanction.ThreadStatus aStatus, Bitmap aResult) {
                // A missing or non-Integer tag becomes MAX_VALUE. That never equals a requestId
                // from Load (0..9999), so the result counts as stale.
                Integer currentPicture_i = Integer.MAX_VALUE;
                try {
                        currentPicture_i = (Integer) imageView.getTag();
                } catch (Exception e) {

                }
                if (currentPicture_i == null)
                        currentPicture_i = Integer.MAX_VALUE;
                // post runs even for stale results, with is_old true, and its return value
                // replaces the bitmap.
                if (event != null && imageView != null && aResult != null) {

                        aResult = event.post(imageView, aResult,
                                        requestId != currentPicture_i);
                }

                // Only the view's current request may change it; stale results are dropped here.
                if (imageView != null && aResult != null
                                && requestId == currentPicture_i) {
                        imageView.setClickable(false);
                        imageView.setImageBitmap(aResult);
                        if (listener != null)
                                imageView.setOnClickListener(listener);
                        // Clears the translucent backdrop that Load set under the placeholder.
                        imageView.setBackgroundColor(0x00000000);
                        imageView.invalidate();
                        // Plays a 600 ms fade-in only when Utils.getOsVersion() is above 10 and
                        // Vova.IS_ANIM_IMAGEVIEW is set.
                        if (Utils.getOsVersion() > 10 && Vova.IS_ANIM_IMAGEVIEW) {
                                imageView.clearAnimation();
                                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(600);
                                imageView.startAnimation(anim);
                        }

                } else if (imageView != null && requestId == currentPicture_i) {

                        // Reached when the current request produced no bitmap, including when post
                        // returned null. The retry listener reposts this same callback.
                        if (event != null)
                                event.onError();

                        imageView.setImageDrawable(ProjectRelations.getPlaceholder());
                        imageView
                                        .setOnClickListener(new RetryClickListener(this,
                                                        event, placeholder, imageView,
                                                        source, this));

                }
        }

        @Override
        public Bitmap run() {
                Bitmap result = null;
                Integer currentPicture_i = Integer.MAX_VALUE;
                try {
                        currentPicture_i = (Integer) imageView.getTag();
                } catch (Exception e) {

                }
                if (currentPicture_i == null)
                        currentPicture_i = Integer.MAX_VALUE;
                // Loads when the view still holds this request and either downloads are enabled,
                // the image is already in the disk cache, or a retry set allow_download. Otherwise
                // null reaches result, which shows the placeholder with a retry listener.
                if (requestId == currentPicture_i && 
                                ((!ImageHelper.isDownloadImage() && ImageHelper.IsExist(source)) 
                                                || ImageHelper.isDownloadImage() 
                                                || allow_download))
                        result = ImageHelper.LoadImage(source);
                return result;
        }
}
