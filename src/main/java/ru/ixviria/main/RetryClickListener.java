/*
 * Click handler placed on an image view whose load failed, to retry it. It calls onTry, sets the
 * owning ImageLoadCallback's allow_download so the next run fetches even when downloads are off,
 * restores the placeholder, and reposts the same callback. The view's tag is unchanged, so the
 * request still counts as current.
 */
package ru.ixviria.main;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import dordanex.ThreadTransanction;

class RetryClickListener implements View.OnClickListener {
        /**
         * The callback whose allow_download flag is raised; ImageLoadCallback passes itself both
         * here and as callback.
         */
        final ImageLoadCallback owner;

        RetryClickListener(ImageLoadCallback imageLoadCallback, ImageHelper.OnBitmapLoaded event, Integer placeholder,
                        ImageView imageView, String source, ThreadTransanction.ThreadRunnable<Bitmap> callback_this) {
                owner = imageLoadCallback;
                this.event = event;
                this.placeholder = placeholder;
                this.imageView = imageView;
                this.source = source;
                this.callback = callback_this;

        }
        private final ImageHelper.OnBitmapLoaded event;
        private final Integer placeholder;
        private final ImageView imageView;
        private final String source;
        private final ThreadTransanction.ThreadRunnable<Bitmap> callback;

        @Override
        public void onClick(View v) {
                if (event != null) {
                        event.onTry();
                }
                // Set before reposting, because run reads it on the worker thread.
                owner.allow_download = true;
                if (placeholder != null) {
                        imageView.setBackgroundColor(0x10000000);
                        imageView.setImageResource(placeholder);
                        
                }
                ThreadTransanction.execute_http("Get image " + source ,callback);
        }
}
