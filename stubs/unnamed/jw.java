// Stand-in for the colour picker library's OK listener (not served): gets the dialog, the picked
// colour and all colours shown.
package unnamed;

import android.content.DialogInterface;

public interface jw {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
