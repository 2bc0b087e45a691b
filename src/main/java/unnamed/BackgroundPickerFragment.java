package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

/**
 * The Backgrounds page: the tiles that ship with the app (assets/backgrounds). A tap lays the
 * tile over the photo frame and closes the panel.
 */
public class BackgroundPickerFragment extends StickerSelectFragment {

    @Override
    protected List<Uri> loadImages() throws IOException {
        return assetImages("backgrounds");
    }

    @Override
    protected void onImagePicked(Bitmap bitmap) {
        editorView.setBackground(bitmap);
        editorView.hideOpenPanel();
    }
}
