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
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.renreto.imly.view.EditorView;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.BitmapFilter;
import unnamed.FontProvider;
import unnamed.GalleryPickerFragment;
import unnamed.ImageEntity;
import unnamed.MotionEntity;
import unnamed.StickerSelectFragment;
import unnamed.TextEntity;

public class EditorTest extends AppTest {

    private MainActivity activity;
    private EditorView editor;

    private void start() {
        activity = launch();
        editor = activity.editorView;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the first picture of the open page of the given class. */
    private void pickFirst(Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page) {
                GridView grid = (GridView) fragment.getView();
                assertTrue(grid.getAdapter().getCount() > 0);
                grid.performItemClick(null, 0, 0);
            }
        }
        idle();
    }

    private ImageEntity addSticker() {
        click(R.id.addSticker);
        pickFirst(StickerSelectFragment.class);
        return (ImageEntity) editor.motionView.getSelectedEntity();
    }

    private int centrePixel(MotionEntity entity) {
        return editor.getBitmap(true).getPixel((int) entity.getCenter().x, (int) entity.getCenter().y);
    }

    @Test
    public void startShowsTheCanvasWithTheOptionBarAndTheHelpText() {
        start();
        assertEquals(View.VISIBLE, editor.motionView.getVisibility());
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
        assertEquals(View.VISIBLE, editor.helpText.getVisibility());
        assertEquals(View.GONE, editor.viewPager.getVisibility());
        assertFalse(editor.hasContent());
    }

    @Test
    public void aStickerGoesOnTheCanvasSelectedAndThePanelsSwitch() {
        start();
        ImageEntity sticker = addSticker();
        assertEquals(1, editor.motionView.getEntities().size());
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
        assertEquals(Color.rgb(187, 222, 251), picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));
        assertEquals(View.VISIBLE, editor.optionBar.getVisibility());
        assertTrue(editor.hasContent());
    }

    /** A MediaStore with one picture, as the device's gallery. */
    public static class Media extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
        Robolectric.setupContentProvider(Media.class, "media");
        start();
        click(R.id.addPhoto);
        assertEquals(View.GONE, editor.viewPager.getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.helptext);
        assertEquals(2, editor.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, editor.viewPager.getVisibility());
        pickFirst(GalleryPickerFragment.class);
        ImageEntity photo = (ImageEntity) editor.motionView.getSelectedEntity();
        assertEquals(Color.GREEN, photo.getBitmap().getPixel(0, 0));
    }

    @Test
    public void theCameraPhotoGoesOnTheCanvas() {
        start();
        click(R.id.addFromCamera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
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
        assertEquals(editor.motionView.getHeight() / 4.0F, text.getCenter().y, 1);
        assertEquals("Hello", text.getLayer().getText());
        assertTrue(text.getWidth() > 0);
        assertEquals(View.VISIBLE, editor.textEditPanel.getVisibility());
        assertEquals(View.GONE, editor.optionBar.getVisibility());
        assertEquals(Color.WHITE, centrePixel(text) | 0xFF000000 & Color.WHITE);
    }

    @Test
    public void fontSizeColourAndFontChangeTheSelectedText() throws Exception {
        start();
        TextEntity text = addText("Hello");
        int width = text.getWidth();
        click(R.id.text_entity_font_size_increase);
        assertTrue(text.getWidth() > width);
        click(R.id.text_entity_font_size_decrease);
        click(R.id.text_entity_font_size_decrease);
        assertTrue(text.getWidth() < width);

        click(R.id.text_entity_color_change);
        androidx.appcompat.app.AlertDialog colours = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = colours.findViewById(com.skydoves.colorpickerview.R.id.colorPickerView);
        idle();
        picker.selectByHsvColor(Color.RED);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, text.getLayer().getFont().getColor());

        click(R.id.text_entity_font_change);
        androidx.appcompat.app.AlertDialog fonts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        fonts.getListView().performItemClick(null, 2, 2);
        assertEquals(new FontProvider(activity.getResources()).getFontNames().get(2), text.getLayer().getFont().getTypeface());
    }
}
