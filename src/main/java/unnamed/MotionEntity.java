package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Something drawn on the MotionView: content of getWidth() x getHeight() pixels, placed by its
 * layer (centre, scale, rotation). A selected entity is drawn with a frame around it.
 */
public abstract class MotionEntity {

    protected final Layer layer;
    protected final int canvasWidth;
    protected final int canvasHeight;
    private boolean isSelected;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.CYAN);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas, Paint paint);

    public Layer getLayer() {
        return layer;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public PointF getCenter() {
        return new PointF(layer.x, layer.y);
    }

    public void moveCenterTo(PointF center) {
        layer.x = center.x;
        layer.y = center.y;
    }

    public void moveBy(float dx, float dy) {
        layer.x += dx;
        layer.y += dy;
    }

    public void scaleBy(float factor) {
        layer.scale *= factor;
    }

    public void rotateBy(float degrees) {
        layer.rotationInDegrees = (layer.rotationInDegrees + degrees) % 360;
    }

    /**
     * Takes the point back through the layer's rotation and scale, then checks it against the
     * unrotated content rectangle.
     */
    public boolean pointInLayerRect(PointF point) {
        double angle = Math.toRadians(-layer.rotationInDegrees);
        float dx = point.x - layer.x;
        float dy = point.y - layer.y;
        double x = (dx * Math.cos(angle) - dy * Math.sin(angle)) / layer.scale;
        double y = (dx * Math.sin(angle) + dy * Math.cos(angle)) / layer.scale;
        return Math.abs(x) <= getWidth() / 2.0 && Math.abs(y) <= getHeight() / 2.0;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.translate(layer.x, layer.y);
        canvas.rotate(layer.rotationInDegrees);
        canvas.scale(layer.scale, layer.scale);
        canvas.translate(-getWidth() / 2.0F, -getHeight() / 2.0F);
        drawContent(canvas, paint);
        if (isSelected) {
            borderPaint.setStrokeWidth(3 / layer.scale);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
        canvas.restore();
    }
}
