package com.elmetia.image;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapCache;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.core.ListItem;
import com.elmetia.res.R;

/**
 * 图片加载类
 */

public abstract class ImageLoader {

    private BitmapCache         cache;
    protected ImageView       imageView;
    private ListItem          listItem;
    protected ImageLoadState         state;
    private BitmapLoadListener                    listener;
    protected int                defaultResId;
    private View.OnTouchListener touchListener;
    private boolean              touchEnabled;
    private boolean              released;

    public ImageLoader(ImageView imageView, BitmapCache cache) {
        this.imageView = imageView;
        this.cache = cache;
        initCallback();
    }

    public ImageLoader(ListItem listItem, BitmapCache cache) {
        this.listItem = listItem;
        this.cache = cache;
        initCallback();
    }

    protected abstract void showPlaceholder(View view);

    protected abstract void showBitmap(View view, Bitmap bmp);

    protected abstract void setLoadedState(View view, boolean isLoaded);

    private void applyTouchListener(View view) {
        if (touchEnabled) {
            view.setOnTouchListener(getTouchListener());
        }
    }

    /**
     * The callback checks released first, so a load that finishes after release() never touches
     * the view or list item.
     */
    private void initCallback() {
        state = new ImageLoadState();
        state.setCallback(new BitmapLoadListener() {

            @Override
            public void onLoadStart() {
                if (!released) {
                    if (listener != null) {
                        listener.onLoadStart();
                    }
                    // Marked after notifying the external listener, so that listener still sees
                    // the previous loading state.
                    state.setLoading(true);
                }
            }

            @Override
            public void onLoadFinished(Bitmap bmp) {
                if (!released) {
                    if (listener != null) {
                        listener.onLoadFinished(bmp);
                    }

                    // Loading is cleared even on a null bitmap, so a failed load can be requested
                    // again; loaded is set only on success.
                    state.setLoading(false);
                    if (bmp != null) {
                        state.setLoaded(true);
                        // A list item is refreshed through its adapter instead of setting the
                        // bitmap directly, and onImageLoaded runs only if an adapter exists.
                        if (listItem != null) {
                            if (listItem.getAdapter() != null) {
                                listItem.getAdapter().updateItem(listItem.getItem());
                                onImageLoaded();
                            }
                        } else if (imageView != null) {
                            // Any running placeholder animation is dropped before the real bitmap
                            // is shown.
                            if (imageView.getAnimation() != null) {
                                imageView.setAnimation(null);
                            }
                            imageView.setImageBitmap(bmp);
                            onImageLoaded();
                        }
                    }
                }
            }
        });
    }

    /**
     * Created lazily once and shared; it returns false so the view's own click handling still
     * runs.
     */
    private View.OnTouchListener getTouchListener() {
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView imgView = getImageView(v);
                    // dim the image while pressed, restore it on release
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Half alpha while pressed, full alpha again on up, cancel or outside;
                        // getDrawable must not be null here.
                        imgView.getDrawable().setAlpha(0x80);
                        v.invalidate();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                        imgView.getDrawable().setAlpha(0xFF);
                        v.invalidate();
                    }
                    return false;
                }
            };
        }
        return touchListener;
    }

    abstract protected ImageView getImageView(View view);

    protected int getDefaultResId() {
        // Zero or negative ids mean unset and fall back to the default image.
        if (defaultResId <= 0) {
            defaultResId = R.drawable.default_image;
        }
        return defaultResId;
    }

    public void setDefaultResId(int resId) {
        this.defaultResId = resId;
    }

    protected void onImageLoaded() {

    }

    /**
     * load image without a target size
     *
     * @param url
     *            url of the bitmap in server
     * @param targetView
     *            view which need display bitmap
     */
    public boolean load(String url, View targetView) {
        // Delegates with loading enabled and no target size (0 by 0).
        return load(url, targetView, true);
    }

    public boolean load(String url, View targetView, boolean loadIfNotCached) {
        return loadSized(url, 0, 0, targetView, loadIfNotCached);
    }

    /**
     * load image for the given target size
     *
     * @param url
     *            url of the bitmap in server
     * @param targetWidth
     *            width of the targetView
     * @param targetHeight
     *            height of the targetView
     * @param targetView
     *            view which need display bitmap
     * @param loadIfNotCached
     *            whether to start loading when the bitmap is not cached
     */
    public boolean loadSized(String url, int targetWidth, int targetHeight, View targetView, boolean loadIfNotCached) {
        // Returns true only when the bitmap came straight from the cache.
        Bitmap bmp = cache.getBitmap(url);

        boolean isCached = bmp != null;
        setLoadedState(targetView, isCached);
        applyTouchListener(targetView);
        // state.isLoaded() reflects a past completed load of this loader, not of this url, so a
        // cached bitmap is shown only after some earlier load succeeded; otherwise the placeholder
        // is shown and a fetch may start.
        if (state.isLoaded() && bmp != null) {
            showBitmap(targetView, bmp);
        } else {
            Animation anim = targetView.getAnimation();
            // An animated target switches the placeholder to the animated drawable permanently for
            // this loader.
            if (anim != null) {
                setDefaultResId(R.drawable.animated_placeholder);
                anim.startNow();
            }

            showPlaceholder(targetView);
            // A fetch is skipped when the caller disallows it or a load is already running.
            if (loadIfNotCached && state.canRetry()) {
                cache.loadBitmap(url, targetWidth, targetHeight, state.getCallback());
            }
        }
        return isCached;
    }

    /**
     * load image, showing a cached bitmap whenever one exists
     *
     * @param url
     *            url of the bitmap in server
     * @param targetView
     *            view which need display bitmap
     */
    public boolean loadUnsized(String url, View targetView) {
        return loadUnsized(url, targetView, true);
    }

    /**
     * load image, showing a cached bitmap whenever one exists
     *
     * @param url
     *            url of the bitmap in server
     * @param targetView
     *            view which need display bitmap
     * @param loadIfNotCached
     *            whether to start loading when the bitmap is not cached
     */
    public boolean loadUnsized(String url, View targetView, boolean loadIfNotCached) {
        // Unlike loadSized, any cached bitmap is shown regardless of earlier load state.
        Bitmap bmp = cache.getBitmap(url);

        boolean isCached = bmp != null;
        setLoadedState(targetView, isCached);
        applyTouchListener(targetView);
        if (bmp != null) {
            showBitmap(targetView, bmp);
        } else {
            showPlaceholder(targetView);
            if (loadIfNotCached && state.canRetry()) {
                cache.loadBitmap(url, state.getCallback());
            }
        }
        return isCached;
    }

    /**
     * After this, state and cache are null, so calling load again throws a NullPointerException;
     * pending callbacks are ignored through released.
     */
    public void release() {
        if (state != null) {
            state.clearCallback();
            state = null;
        }
        cache = null;
        listener = null;
        listItem = null;
        touchListener = null;
        imageView = null;
        released = true;
    }
}
