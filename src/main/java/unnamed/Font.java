package unnamed;

/**
 * Colour, typeface name and size of a text. The size is a fraction of the canvas width, so a
 * text keeps its proportions on any screen.
 */
public class Font {

    private int color;
    private String typeface;
    private float size;

    public void increaseSize(float diff) {
        size = size + diff;
    }

    /**
     * Stops at one step, so the text never shrinks to nothing.
     */
    public void decreaseSize(float diff) {
        size = Math.max(size - diff, diff);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
