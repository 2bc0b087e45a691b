package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.renreto.imly.view.EditorView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Stickers page: a grid of the stickers that ship with the app (assets/stickers). A tap puts
 * the sticker on the canvas and closes the panel. The other pages change where the pictures come
 * from and what a tap does.
 */
public class StickerSelectFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ASSETS = "/android_asset/";

    protected EditorView editorView;
    private final List<Uri> images = new ArrayList<>();

    public void setEditorView(EditorView editorView) {
        this.editorView = editorView;
    }

    protected List<Uri> loadImages() throws IOException {
        return assetImages("stickers");
    }

    protected void onImagePicked(Bitmap bitmap) {
        editorView.addBitmapSticker(bitmap);
        editorView.hideOpenPanel();
    }

    protected final List<Uri> assetImages(String folder) throws IOException {
        List<Uri> uris = new ArrayList<>();
        for (String name : requireContext().getAssets().list(folder)) {
            uris.add(Uri.parse("file://" + ASSETS + folder + "/" + name));
        }
        return uris;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        images.clear();
        try {
            images.addAll(loadImages());
        } catch (Exception e) {
            e.printStackTrace();
        }
        GridView grid = new GridView(getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<Uri>(requireContext(), 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                Glide.with(StickerSelectFragment.this).load(getItem(position)).fitCenter().into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uri uri = images.get(position);
        try {
            // A camera photo is far larger than the screen: it is decoded at most 1024 pixels wide.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
            options.inJustDecodeBounds = false;
            try (InputStream in = open(uri)) {
                onImagePicked(BitmapFactory.decodeStream(in, null, options));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getPath().startsWith(ASSETS)) {
            return requireContext().getAssets().open(uri.getPath().substring(ASSETS.length()));
        }
        return requireContext().getContentResolver().openInputStream(uri);
    }
}
