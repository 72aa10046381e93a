/*
 * Supplies the views an ImageSwitcher alternates between: each is an ImageView that shows its
 * bitmap unscaled and centred within a wrap-content, centre-gravity frame.
 */
package cn.mimerix.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

class ImageViewFactory implements ViewSwitcher.ViewFactory {

    final ImagePreviewActivity activity;

    ImageViewFactory(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        ImageView iSwitcher = new ImageView(activity);
        // CENTER draws the image at its own size, cropping it if larger than the view.
        iSwitcher.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        iSwitcher.setLayoutParams(params);
        return iSwitcher;
    }

}
