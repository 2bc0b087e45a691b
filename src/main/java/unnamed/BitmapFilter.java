package unnamed;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The colour filters an image can be drawn with.
 */
public class BitmapFilter {

    public enum Type {
        NONE, GRAYSCALE, SEPIA, INVERT
    }

    /**
     * The filter for a type, or null for NONE.
     */
    public static ColorFilter getColorFilter(Type type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case GRAYSCALE:
                matrix.setSaturation(0);
                break;
            case SEPIA:
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1.0F, 0.85F, 0.65F, 1.0F);
                matrix.postConcat(tint);
                break;
            case INVERT:
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            default:
                return null;
        }
        return new ColorMatrixColorFilter(matrix);
    }
}
