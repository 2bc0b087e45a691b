package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A picture on the canvas, first sized to half of the canvas's shorter side, drawn with its
 * opacity (0-255) and colour filter.
 */
public class ImageEntity extends MotionEntity {

    private Bitmap bitmap;
    private int opacity = 255;
    private BitmapFilter.Type filter = BitmapFilter.Type.NONE;

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
        layer.scale = Math.min(canvasWidth, canvasHeight) * 0.5F / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        paint.setAlpha(opacity);
        paint.setColorFilter(BitmapFilter.getColorFilter(filter));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setAlpha(255);
        paint.setColorFilter(null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setFilter(BitmapFilter.Type filter) {
        this.filter = filter;
    }
}
