package com.renreto.imly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.renreto.imly.popups.RelativePopupWindow;
import com.renreto.imly.view.EditorView;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.FontProvider;
import unnamed.GalleryPickerFragment;
import unnamed.ImageEntity;
import unnamed.Layer;
import unnamed.MotionEntity;
import unnamed.StickerSelectFragment;
import unnamed.TextEntity;

public class EditorTest extends AppTest {

    private MainActivity activity;
    private EditorView editor;

    private void start() {
        activity = launch();
        // Tests reach the editor's views through this field rather than by id.
        editor = activity.editorView;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the first picture of the open page of the given class. */
    private void pickFirst(Class<? extends Fragment> page) {
        // Matches the exact class only, not subclasses.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page) {
                GridView grid = (GridView) fragment.getView();
                // Fails on an empty grid instead of silently tapping nothing.
                assertTrue(grid.getAdapter().getCount() > 0);
                grid.performItemClick(null, 0, 0);
            }
        }
        idle();
    }

    private ImageEntity addSticker() {
        click(R.id.addSticker);
        pickFirst(StickerSelectFragment.class);
        // A newly added sticker is the selected entity.
        return (ImageEntity) editor.motionView.getSelectedEntity();
    }

    private int centrePixel(MotionEntity entity) {
        // The centre is truncated to whole pixels before reading.
        return editor.getBitmap(true).getPixel((int) entity.getCenter().x, (int) entity.getCenter().y);
    }

    @Test
    public void startShowsTheCanvasWithTheOptionBarAndTheHelpText() {
        start();
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
        assertEquals(View.VISIBLE, editor.helpText.getVisibility());
        assertEquals(View.GONE, editor.viewPager.getVisibility());
        // An empty canvas has no content, which save and clear rely on.
        assertFalse(editor.hasContent());
    }

    @Test
    public void aStickerGoesOnTheCanvasSelectedAndThePanelsSwitch() {
        start();
        ImageEntity sticker = addSticker();
        assertEquals(1, editor.motionView.getEntities().size());
        // This centre colour is the first sticker's; the filter and save tests compare against the
        // same value.
        assertEquals(Color.rgb(229, 57, 53), centrePixel(sticker));
        assertEquals(View.GONE, editor.helpText.getVisibility());
        assertEquals(View.GONE, editor.viewPager.getVisibility());
    }

    @Test
    public void aBackgroundTilesThePhotoFrame() {
        start();
        click(R.id.addBackgrounds);
        pickFirst(unnamed.BackgroundPickerFragment.class);
        Bitmap picture = editor.getBitmap(true);
        // The bottom-right pixel shows the tiling reaches the frame's far corner.
        assertEquals(Color.rgb(187, 222, 251), picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
        assertTrue(editor.hasContent());
    }

    /** A MediaStore with one picture, as the device's gallery. */
    public static class Media extends ContentProvider {
        /**
         * Static because the provider instance is created by the framework; the test sets the file
         * before registering it.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with id 7; openFile serves the same file whatever URI is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{7});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addPhotoAsksToReadImagesThenOpensTheGalleryAndPutsThePictureOnTheCanvas() throws Exception {
        Media.picture = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(Media.picture)) {
            Bitmap.createBitmap(new int[]{Color.GREEN}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered under the "media" authority, so MediaStore content URIs land here.
        Robolectric.setupContentProvider(Media.class, "media");
        start();
        click(R.id.addPhoto);
        // The pager stays hidden until the read permission is granted.
        assertEquals(View.GONE, editor.viewPager.getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.helptext);
        // Page 2 is the gallery page.
        assertEquals(2, editor.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, editor.viewPager.getVisibility());
        pickFirst(GalleryPickerFragment.class);
        ImageEntity photo = (ImageEntity) editor.motionView.getSelectedEntity();
        // The file is a 1×1 PNG, so pixel (0, 0) proves the picture came through decoding.
        assertEquals(Color.GREEN, photo.getBitmap().getPixel(0, 0));
    }

    @Test
    public void theCameraPhotoGoesOnTheCanvas() {
        start();
        click(R.id.addFromCamera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result carries its bitmap in the "data" extra; assertSame below shows the
        // same object is placed, not a copy.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        assertSame(photo, ((ImageEntity) editor.motionView.getSelectedEntity()).getBitmap());
    }

    private TextEntity addText(String text) {
        click(R.id.addText);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return (TextEntity) editor.motionView.getSelectedEntity();
    }

    @Test
    public void addTextPlacesItAtAQuarterOfTheHeightAndTheDialogSetsItsText() {
        start();
        TextEntity text = addText("Hello");
        // Allows one pixel of rounding.
        assertEquals(editor.motionView.getHeight() / 4.0F, text.getCenter().y, 1);
        assertEquals("Hello", text.getLayer().getText());
        assertTrue(text.getWidth() > 0);
        assertEquals(View.VISIBLE, editor.textEditPanel.getVisibility());
        assertEquals(View.GONE, editor.optionBar.getVisibility());
        Bitmap picture = editor.getBitmap(true);
        // Compared with a blank bitmap of the same size and config, so any drawn text makes them
        // differ.
        assertFalse(picture.sameAs(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), picture.getConfig())));
    }

    @Test
    public void fontSizeColourAndFontChangeTheSelectedText() throws Exception {
        start();
        TextEntity text = addText("Hello");
        int width = text.getWidth();
        click(R.id.text_entity_font_size_increase);
        // One step up and two down ends one step below the starting size.
        assertTrue(text.getWidth() > width);
        click(R.id.text_entity_font_size_decrease);
        click(R.id.text_entity_font_size_decrease);
        assertTrue(text.getWidth() < width);

        click(R.id.text_entity_color_change);
        androidx.appcompat.app.AlertDialog colours = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = colours.findViewById(com.skydoves.colorpickerview.R.id.colorPickerView);
        // Lets the picker lay out before a colour is selected.
        idle();
        picker.selectByHsvColor(Color.RED);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, text.getLayer().getFont().getColor());

        click(R.id.text_entity_font_change);
        androidx.appcompat.app.AlertDialog fonts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // List position 2 must match index 2 of getFontNames, so both keep the same order.
        fonts.getListView().performItemClick(null, 2, 2);
        assertEquals(new FontProvider(activity.getResources()).getFontNames().get(2), text.getLayer().getFont().getTypeface());
    }

    @Test
    public void bothDeleteButtonsRemoveTheSelectedEntityAndTheHelpTextComesBack() {
        start();
        addSticker();
        // Images use delete and texts delete_entity; both must remove the selection.
        click(R.id.delete);
        addText("Hi");
        click(R.id.delete_entity);
        assertTrue(editor.motionView.getEntities().isEmpty());
        assertEquals(View.VISIBLE, editor.helpText.getVisibility());
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
    }

    @Test
    public void theOpacityPopupSetsTheSelectedImagesOpacity() {
        start();
        ImageEntity sticker = addSticker();
        click(R.id.opacity);
        SeekBar seekBar = (SeekBar) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Opacity runs 0 to 255 and starts fully opaque.
        assertEquals(255, seekBar.getProgress());
        seekBar.setProgress(0);
        assertEquals(0, sticker.getOpacity());
        // At opacity 0 the centre pixel is fully transparent.
        assertEquals(Color.TRANSPARENT, centrePixel(sticker));
    }

    /** Selects the sticker, taps a filter and reads the drawn colour at its centre. */
    private int filtered(ImageEntity sticker, int filter) {
        // Each call reselects the sticker first, since the popup acts on the selection.
        touch(editor.motionView, MotionEvent.ACTION_DOWN, 0, sticker.getCenter().x, sticker.getCenter().y);
        click(R.id.filter);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(filter).performClick();
        return centrePixel(sticker);
    }

    @Test
    public void theFilterPopupChangesTheDrawnPixels() {
        start();
        ImageEntity sticker = addSticker();
        int gray = filtered(sticker, R.id.gray);
        // Gray has equal channels; sepia keeps red above green above blue.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        int sepia = filtered(sticker, R.id.sepia);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        int inverted = filtered(sticker, R.id.invert);
        // Inverted channels are 255 minus the original, within 2.
        assertEquals(255 - 229, Color.red(inverted), 2);
        assertEquals(255 - 57, Color.green(inverted), 2);
        // None restores the exact original colour, so filters replace each other instead of
        // stacking.
        assertEquals(Color.rgb(229, 57, 53), filtered(sticker, R.id.none));
    }

    @Test
    public void cropOpensTheCropperOnTheImageAndItsResultReplacesIt() throws Exception {
        start();
        ImageEntity sticker = addSticker();
        click(R.id.crop);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri source = crop.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        // The cropper gets a non-empty file written from the image.
        assertTrue(new File(source.getPath()).length() > 0);

        File cropped = File.createTempFile("cropped", ".png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // Cut from the sticker, so its bitmap must be at least 20×10.
            Bitmap.createBitmap(sticker.getBitmap(), 0, 0, 20, 10).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(source, Uri.fromFile(cropped), null, new float[8], new Rect(), 0, new Rect(), 1)));
        assertEquals(20, sticker.getBitmap().getWidth());
        assertEquals(10, sticker.getBitmap().getHeight());
    }

    private static void touch(View view, int action, long time, float... xy) {
        // Coordinates come in x, y pairs; an odd last value is ignored. Pointer ids run 0 to count
        // - 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchSelectsMovesScalesRotatesAndDoubleTapEditsText() {
        start();
        TextEntity text = addText("Hello");
        ImageEntity sticker = addSticker();
        View canvas = editor.motionView;
        float x = text.getCenter().x;
        float y = text.getCenter().y;
        touch(canvas, MotionEvent.ACTION_DOWN, 0, x, y);
        assertSame(text, editor.motionView.getSelectedEntity());
        assertEquals(View.VISIBLE, editor.textEditPanel.getVisibility());
        assertEquals(View.GONE, editor.imageOptionPanel.getVisibility());
        // A move of (+10, -20) must move the centre by the same.
        touch(canvas, MotionEvent.ACTION_MOVE, 50, x + 10, y - 20);
        touch(canvas, MotionEvent.ACTION_UP, 60, x + 10, y - 20);
        assertEquals(x + 10, text.getCenter().x, 0.01);
        assertEquals(y - 20, text.getCenter().y, 0.01);
        // Two taps 100 ms apart, within the double-tap timeout, open the text editor.
        touch(canvas, MotionEvent.ACTION_DOWN, 100, x + 10, y - 20);
        touch(canvas, MotionEvent.ACTION_UP, 150, x + 10, y - 20);
        touch(canvas, MotionEvent.ACTION_DOWN, 250, x + 10, y - 20);
        touch(canvas, MotionEvent.ACTION_UP, 300, x + 10, y - 20);
        // The dialog fragment is added asynchronously; this makes it findable by its class-name
        // tag.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag(unnamed.TextEditorDialogFragment.class.getName()) != null);

        x = sticker.getCenter().x;
        y = sticker.getCenter().y;
        // The time jumps to 1000 so this tap is not joined to the double tap; 30 px left of centre
        // is still inside the sticker.
        touch(canvas, MotionEvent.ACTION_DOWN, 1000, x - 30, y);
        assertSame(sticker, editor.motionView.getSelectedEntity());
        assertEquals(View.VISIBLE, editor.imageOptionPanel.getVisibility());
        // Second finger down, its index in the pointer-index bits; the fingers start 200 px apart.
        touch(canvas, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1010, x - 100, y, x + 100, y);
        float scale = sticker.getLayer().scale;
        for (int i = 1; i <= 5; i++) {
            // Five steps spread the fingers from 200 to 300 px apart, 1.5×, above the 1.2×
            // checked.
            touch(canvas, MotionEvent.ACTION_MOVE, 1010 + 20 * i, x - 100 - 10 * i, y, x + 100 + 10 * i, y);
        }
        assertTrue(sticker.getLayer().scale > scale * 1.2);
        // Turning the finger pair from horizontal to vertical rotates by 90°.
        touch(canvas, MotionEvent.ACTION_MOVE, 1200, x, y - 150, x, y + 150);
        assertEquals(90, sticker.getLayer().rotationInDegrees, 0.01);
        touch(canvas, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1300, x, y - 150, x, y + 150);
        touch(canvas, MotionEvent.ACTION_UP, 1310, x, y - 150);

        // A tap at (1, 1) hits no entity and clears the selection.
        touch(canvas, MotionEvent.ACTION_DOWN, 5000, 1, 1);
        assertNull(editor.motionView.getSelectedEntity());
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
    }

    @Test
    public void backClosesTheOpenPanelFirstThenLeaves() {
        start();
        click(R.id.addSticker);
        // The first back only closes the pager; the second finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, editor.viewPager.getVisibility());
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveRefusesAnEmptyCanvasAndStoresThePictureWithTheWatermark() {
        start();
        shadowOf(activity).clickMenuItem(ImlyActivity.MENU_SAVE);
        assertEquals(activity.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Imly");
        // Nothing is created when the canvas is empty.
        assertFalse(folder.exists());

        addSticker();
        shadowOf(activity).clickMenuItem(ImlyActivity.MENU_SAVE);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(editor.photoFrame.getWidth(), picture.getWidth());
        // A pixel near the bottom-left corner checks the watermark.
        assertEquals(Color.rgb(96, 125, 139), picture.getPixel(1, picture.getHeight() - 2));
        assertEquals(Color.rgb(229, 57, 53), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    @Test
    public void clearResetsTheCanvas() {
        start();
        addSticker();
        click(R.id.addBackgrounds);
        pickFirst(unnamed.BackgroundPickerFragment.class);
        shadowOf(activity).clickMenuItem(ImlyActivity.MENU_CLEAR);
        assertTrue(editor.motionView.getEntities().isEmpty());
        assertFalse(editor.hasContent());
        assertEquals(View.VISIBLE, editor.helpText.getVisibility());
    }

    @Test
    public void anEntityIsHitInsideItsRotatedAndScaledRectangleOnly() {
        // Bitmap 100×20 scaled by 2 is 200×40; turned 90° around (50, 50) it covers x 30..70 and y
        // -50..150, hence the four points below.
        ImageEntity entity = new ImageEntity(new Layer(), Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888), 100, 100);
        entity.moveCenterTo(new PointF(50, 50));
        entity.getLayer().scale = 2;
        entity.getLayer().rotationInDegrees = 90;
        assertTrue(entity.pointInLayerRect(new PointF(50, 145)));
        assertTrue(entity.pointInLayerRect(new PointF(65, 50)));
        assertFalse(entity.pointInLayerRect(new PointF(145, 50)));
        assertFalse(entity.pointInLayerRect(new PointF(75, 50)));
    }

    /** Keeps where the popup would go, without showing it. */
    private static class Placed extends RelativePopupWindow {
        int x;
        int y;

        @Override
        public void showAsDropDown(View anchor, int x, int y, int gravity) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // Routed to the same record, so either show path is captured.
            showAsDropDown(parent, x, y, gravity);
        }

        String at(View anchor, int vertPos, int horizPos) {
            showAtAnchor(anchor, vertPos, horizPos);
            return x + "," + y;
        }
    }

    @Test
    public void popupsArePlacedAroundTheAnchorByTheirPositionsAndOffsetsWithOrWithoutClipping() {
        View anchor = new View(RuntimeEnvironment.getApplication());
        // Anchor is 40×20 at (10, 30); popup is 100×50. Centred horizontally gives (40 - 100) / 2
        // = -30; above gives -(20 + 50) = -70 from the anchor's bottom.
        anchor.layout(10, 30, 50, 50);
        Placed popup = new Placed();
        popup.setContentView(new View(anchor.getContext()));
        popup.setWidth(100);
        popup.setHeight(50);
        assertEquals("-30,-70", popup.at(anchor, 1, 0));
        assertEquals("40,-35", popup.at(anchor, 0, 2));
        assertEquals("-100,-20", popup.at(anchor, 3, 1));
        assertEquals("-60,-50", popup.at(anchor, 4, 4));
        assertEquals("0,0", popup.at(anchor, 2, 3));
        assertTrue(popup.isClippingEnabled());
        popup.showAtAnchorWithClipping(anchor, 2, 3, 5, 6, false);
        assertEquals("5,26", popup.x + "," + popup.y);
        // Clipping follows the last argument.
        assertFalse(popup.isClippingEnabled());
    }

    @Test
    public void thePagesCannotBeSwipedOnlyPicked() {
        start();
        click(R.id.addSticker);
        for (int i = 0; i <= 10; i++) {
            // Eleven events swipe from x 300 to 50 at y 100; the page must not change.
            touch(editor.viewPager, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 * i, 300 - 25 * i, 100);
        }
        assertEquals(0, editor.viewPager.getCurrentItem());
        click(R.id.addBackgrounds);
        assertEquals(1, editor.viewPager.getCurrentItem());
    }
}
