package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text on the canvas, laid out in its font, size and colour; updateEntity lays it out again
 * after the text or the font changed.
 */
public class TextEntity extends MotionEntity {

    /**
     * Typefaces come from this provider by the name stored in the layer's font, so one font name
     * always maps to one loaded typeface.
     */
    private final FontProvider fontProvider;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout textLayout;

    public TextEntity(TextLayer textLayer, int canvasWidth, int canvasHeight, FontProvider fontProvider) {
        super(textLayer, canvasWidth, canvasHeight);
        this.fontProvider = fontProvider;
        // Runs last, after super has set canvasWidth and fontProvider is assigned, because both
        // are read here; textLayout is never null afterwards, and the layer's font must already be
        // set.
        updateEntity();
    }

    @Override
    public TextLayer getLayer() {
        return (TextLayer) layer;
    }

    public void updateEntity() {
        Font font = getLayer().getFont();
        // A null text is laid out as an empty string, so the layout always gets a string.
        String text = getLayer().getText() == null ? "" : getLayer().getText();
        textPaint.setColor(font.getColor());
        // Font size is a fraction of the canvas width: 0.1 on a 1080-pixel-wide canvas gives 108
        // px text.
        textPaint.setTextSize(font.getSize() * canvasWidth);
        textPaint.setTypeface(fontProvider.getTypeface(font.getTypeface()));
        // Rounded up so the layout is never narrower than the text and a single line does not
        // wrap.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        // Empty text measures 0 wide; the layout is kept at least 1 pixel wide.
        textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(width, 1))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    }

    @Override
    public int getWidth() {
        return textLayout.getWidth();
    }

    @Override
    public int getHeight() {
        return textLayout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint) {
        // Colour, size and typeface come from textPaint as set in updateEntity, not from the paint
        // passed in.
        textLayout.draw(canvas);
    }
}
