package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.renreto.imly.popups.RelativePopupWindow;

/**
 * A seek bar from 0 to 255 that starts at the given opacity and reports each change.
 */
public class OpacityPopup extends RelativePopupWindow {

    public OpacityPopup(Context context, SeekBar.OnSeekBarChangeListener listener, int opacity) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(255);
        seekBar.setProgress(opacity);
        seekBar.setOnSeekBarChangeListener(listener);
        setContentView(seekBar);
        setWidth(context.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
