// Stand-in for com.stfalcon.frescoimageviewer.ImageViewer (FrescoImageViewer, served by no registry
// here): shows the images full screen in a dialog, one Fresco SimpleDraweeView a page in a ViewPager.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ImageViewer {

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private boolean hideStatusBar;
        private int startPosition;
        private int backgroundColorRes = android.R.color.black;

        /** images: their urls, as toString gives them. */
        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder hideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
            return this;
        }

        public Builder setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder setBackgroundColorRes(int backgroundColorRes) {
            this.backgroundColorRes = backgroundColorRes;
            return this;
        }

        public void show() {
            ViewPager pager = new ViewPager(context);
            pager.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Each page is a plain SimpleDraweeView fitted to the page, so this stub has
                    // no pinch to zoom and no swipe to dismiss, unlike FrescoImageViewer, which
                    // offers both.
                    SimpleDraweeView image = new SimpleDraweeView(context);
                    image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    image.setImageURI(String.valueOf(images.get(position)));
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setCurrentItem(startPosition);
            Dialog dialog = new Dialog(context, hideStatusBar ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                    : android.R.style.Theme_Black_NoTitleBar);
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
