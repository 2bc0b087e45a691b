// Stand-in for the colour picker library's dialog builder (not served), under the names the app
// calls; it hands on to the served com.github.skydoves:colorpickerview, whose HSV wheel is a circle.
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.skydoves.colorpickerview.ColorPickerDialog;

public class kw {

    private final ColorPickerDialog.Builder builder;

    private kw(Context context) {
        builder = new ColorPickerDialog.Builder(context);
    }

    /** with(context) */
    public static kw u(Context context) {
        return new kw(context);
    }

    /** title */
    public kw p(int title) {
        builder.setTitle(title);
        return this;
    }

    /** initial colour */
    public kw h(int color) {
        builder.getColorPickerView().setInitialColor(color);
        return this;
    }

    /** wheel type: the served picker has the circle wheel only. */
    public kw t(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** density of the colour wheel: the served wheel is continuous, so it takes none. */
    public kw d(int density) {
        return this;
    }

    /** OK button: hands the picked colour to the listener. */
    public kw n(int text, final jw listener) {
        builder.setPositiveButton(text, (DialogInterface.OnClickListener) (dialog, which) -> {
            int color = builder.getColorPickerView().getColor();
            // Unlike the library's listener, which gets its whole colour array, allColors here
            // holds only the picked colour.
            listener.a(dialog, color, new Integer[]{color});
        });
        return this;
    }

    /** cancel button */
    public kw l(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** build */
    public AlertDialog c() {
        return builder.create();
    }
}
