/* Stand-in for the image loader under its short names: it hands every call on to Glide 3.7.0. */
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class e_2 {
    private final RequestManager requestManager;

    private e_2(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /** Glide.with(context). */
    public static e_2 b(Context context) {
        return new e_2(Glide.with(context));
    }

    /** load(file). */
    public Request a(File file) {
        return new Request(requestManager.load(file));
    }

    public static class Request {
        private DrawableRequestBuilder<File> builder;

        private Request(DrawableRequestBuilder<File> builder) {
            this.builder = builder;
        }

        /** placeholder(resourceId). */
        public Request a(int resourceId) {
            builder = builder.placeholder(resourceId);
            return this;
        }

        /** error(resourceId). */
        public Request b(int resourceId) {
            builder = builder.error(resourceId);
            return this;
        }

        /** centerCrop(). */
        public Request a() {
            builder = builder.centerCrop();
            return this;
        }

        /** into(imageView). */
        public void a(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
