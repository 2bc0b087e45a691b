// Stand-in for the colour picker library's ColorPickerView (not served): only the wheel types
// that kw takes. The picker itself is com.github.skydoves:colorpickerview, behind unnamed.kw.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        /**
         * The library's enum also has FLOWER.
         */
        CIRCLE
    }
}
