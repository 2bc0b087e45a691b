package unnamed;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.List;

/**
 * The fonts a text can take: the font families that every Android system has.
 */
public class FontProvider {

    private static final List<String> FONT_NAMES = Arrays.asList(
            "sans-serif", "serif", "monospace", "sans-serif-condensed", "casual", "cursive");

    /**
     * The system's families need no resources of the app's.
     */
    public FontProvider(Resources resources) {
    }

    public List<String> getFontNames() {
        return FONT_NAMES;
    }

    public String getDefaultFontName() {
        return FONT_NAMES.get(0);
    }

    public Typeface getTypeface(String name) {
        return Typeface.create(name, Typeface.NORMAL);
    }
}
