package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renreto.imly.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "more apps" grid: each app's icon (from the URL in "icon") and "name". An item is the
 * app's JSONObject.
 */
public class MoreAppsAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray apps;

    public MoreAppsAdapter(Context context, JSONArray apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.length();
    }

    @Override
    public Object getItem(int position) {
        return apps.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        JSONObject app = (JSONObject) getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(app.optString("name"));
        Glide.with(context).load(app.optString("icon")).into((ImageView) view.findViewById(R.id.icon));
        return view;
    }
}
