package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreto.imly.R;
import com.renreto.imly.popups.RelativePopupWindow;

/**
 * The filter buttons none, gray, sepia and invert; each click goes to the listener.
 */
public class FilterPopup extends RelativePopupWindow {

    public FilterPopup(Context context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_filter, null);
        for (int id : new int[]{R.id.none, R.id.gray, R.id.sepia, R.id.invert}) {
            view.findViewById(id).setOnClickListener(listener);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
