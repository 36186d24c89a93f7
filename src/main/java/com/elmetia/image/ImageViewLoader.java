/*
 * Binds ImageLoader to a plain ImageView. The target view passed to the load calls is cast to
 * ImageView, the default drawable serves as placeholder, and a cached bitmap is set directly.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapCache;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;

public class ImageViewLoader extends ImageLoader {

    public ImageViewLoader(ImageView imageView, BitmapCache cache) {
        super(imageView, cache);
    }

    public ImageViewLoader(ListItem listItem, BitmapCache cache) {
        super(listItem, cache);
    }

    @Override
    protected void showPlaceholder(View view) {
        ((ImageView) view).setImageDrawable(AppContext.getContext().getResources().getDrawable(getDefaultResId()));
    }

    @Override
    protected void showBitmap(View view, Bitmap bmp) {
        ImageView image = (ImageView) view;
        if (getDefaultResId() > 0) {
        }
        image.setImageBitmap(bmp);
    }

    @Override
    protected void setLoadedState(View view, boolean isLoaded) {
        // Uncached targets get the placeholder at once; loadSized and loadUnsized then call
        // showPlaceholder again on that same path.
        if (!isLoaded) {
            showPlaceholder(view);
        }
    }

    @Override
    protected ImageView getImageView(View view) {
        // The cast throws ClassCastException if the target view is not an ImageView.
        return (ImageView) view;
    }
}
