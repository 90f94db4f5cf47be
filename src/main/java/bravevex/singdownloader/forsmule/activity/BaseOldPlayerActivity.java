package bravevex.singdownloader.forsmule.activity;

import android.graphics.Bitmap;

import bravevex.singdownloader.forsmule.utils.CropCircleTransformation;
import bravevex.singdownloader.forsmule.utils.MyOldMediaPlayerService;

/**
 * The player screen for the old version's songs, played by MyOldMediaPlayerService.
 */
public class BaseOldPlayerActivity extends BasePlayerActivity {

    @Override
    protected Class<?> getPlayerService() {
        return MyOldMediaPlayerService.class;
    }

    /**
     * The middle of the picture cropped to a circle; the picture itself is recycled.
     */
    protected Bitmap getCroppedBitmap(Bitmap bitmap) {
        return new CropCircleTransformation().transform(bitmap);
    }
}
