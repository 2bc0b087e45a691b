package unnamed;

/**
 * A layer that holds a text and the font it is drawn in.
 */
public class TextLayer extends Layer {

    /**
     * Starts empty rather than null; setText still accepts null.
     */
    private String text = "";
    /**
     * Null until setFont is called; a TextEntity reads it on construction.
     */
    private Font font;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
