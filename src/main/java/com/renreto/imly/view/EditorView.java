/*
 * Hosts an image editor whose canvas is a MotionView of movable text and image entities layered
 * over a photo-frame background. Toolbar buttons, a three-page picker pager and selection
 * callbacks from the MotionView switch which panel is shown (option bar, text panel, image panel
 * or pager). Edits always act on the MotionView's currently selected entity, re-read at the moment
 * each action runs, and end with invalidate() so the change is redrawn. getBitmap renders the
 * frame to a bitmap, and saveBitmapToCache writes a bitmap to a cache JPEG so it can be handed on
 * by Uri.
 */
package com.renreto.imly.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.canhub.cropper.CropImageView;
import com.flask.colorpicker.ColorPickerView;
import com.renreto.imly.ImlyActivity;
import com.renreto.imly.R;
import com.renreto.stickerlibrary.widget.MotionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BackgroundPickerFragment;
import unnamed.BitmapFilter;
import unnamed.BitmapUtil;
import unnamed.EditorPagerAdapter;
import unnamed.FilterPopup;
import unnamed.Font;
import unnamed.FontProvider;
import unnamed.FontsAdapter;
import unnamed.GalleryPickerFragment;
import unnamed.ImageEntity;
import unnamed.Layer;
import unnamed.MotionEntity;
import unnamed.OpacityPopup;
import unnamed.StickerSelectFragment;
import unnamed.TextEditorDialogFragment;
import unnamed.TextEntity;
import unnamed.TextLayer;
import unnamed.jw;
import unnamed.kw;
import unnamed.na0;

public class EditorView extends FrameLayout implements TextEditorDialogFragment.OnTextLayerCallback, SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by text entities, the default text model and the font picker, so all three use the
     * same font names.
     */
    public FontProvider fontManager;

    /**
     * Holds every sticker, photo and text entity; its selected entity is the target of all edit
     * actions here.
     */
    public MotionView motionView;
    public View textEditPanel;
    public ImageView backgroundImageView;
    public View watermark;
    public View imageOptionPanel;

    /**
     * Stays null if initViewPager fails, because its exception is caught and printed.
     */
    public EditorPagerAdapter pagerAdapter;


    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters: views are looked up only after inflation, and motionView and the panels must
     * be assigned before the callback or button listeners can touch them.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.editor_layout, this);
        fontManager = new FontProvider(getContext().getResources());

        motionView = findViewById(R.id.main_motion_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        // Both edit panels start hidden; onEntitySelected reveals the one matching the selected
        // entity type.
        textEditPanel.setVisibility(GONE);
        imageOptionPanel = findViewById(R.id.imageOption);
        imageOptionPanel.setVisibility(GONE);

        motionView.setMotionViewCallback(motionViewCallback);
        backgroundImageView = findViewById(R.id.image);
        initButtonListeners();

        photoFrame = findViewById(R.id.photoFrame);
        helpText = findViewById(R.id.helptext);
        optionBar = findViewById(R.id.optionbar);
        viewPager = findViewById(R.id.viewpager);
        // The picker pager starts hidden and is opened only by the sticker and background buttons.
        viewPager.setVisibility(GONE);
        initViewPager();
        // Tapping the help text starts the same gallery pick as the add-photo button, so the
        // context must be an ImlyActivity.
        helpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImlyActivity) getContext()).pickImageFromGallery();
            }
        });
        watermark = findViewById(R.id.watermark);

    }

    /**
     * Most handlers call helpers that return quietly when no text entity is selected; delete works
     * for any selected entity type.
     */
    public final void initButtonListeners() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseFontSize();
            }
        });
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseFontSize();
            }
        });
        findViewById(R.id.text_entity_color_change).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });
        findViewById(R.id.text_entity_font_change).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPicker();
            }
        });
        findViewById(R.id.text_entity_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEditDialog();
            }
        });

        findViewById(R.id.delete_entity).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                motionView.deleteSelectedEntity();
            }
        });


        // Page 0 is the sticker picker, as added in initViewPager; the option bar is hidden while
        // the pager covers it.
        findViewById(R.id.addSticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setVisibility(VISIBLE);
                viewPager.setCurrentItem(0);
                pagerAdapter.refresh();
                optionBar.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.addPhoto).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImlyActivity) getContext()).pickImageFromGallery();

            }
        });
        findViewById(R.id.addBackgrounds).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setVisibility(VISIBLE);
                // Page 1 is the background picker; refresh() is called each time the pager opens.
                viewPager.setCurrentItem(1);
                pagerAdapter.refresh();
                optionBar.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.addText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addTextEntity();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                motionView.deleteSelectedEntity();
            }
        });
        findViewById(R.id.opacity).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the popup at the selected image's current opacity; EditorView is passed
                // in, and as a SeekBar listener its onProgressChanged applies new values to the
                // selected image.
                new OpacityPopup(getContext(), EditorView.this, ((ImageEntity) motionView.getSelectedEntity()).getOpacity()).showAtAnchor(view, 1, 0);
            }
        });
        findViewById(R.id.filter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each filter button id maps to one BitmapFilter type; an unlisted id leaves the
                // filter unchanged but still triggers a redraw.
                new FilterPopup(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is checked again when a filter is clicked, because it may
                        // have changed while the popup was open.
                        if (motionView.getSelectedEntity() instanceof ImageEntity) {
                            ImageEntity imageEntity = (ImageEntity) motionView.getSelectedEntity();
                            switch (v.getId()) {
                                case R.id.none:
                                    imageEntity.setFilter(BitmapFilter.Type.NONE);
                                    break;
                                case R.id.gray:
                                    imageEntity.setFilter(BitmapFilter.Type.GRAYSCALE);
                                    break;
                                case R.id.sepia:
                                    imageEntity.setFilter(BitmapFilter.Type.SEPIA);
                                    break;
                                case R.id.invert:
                                    imageEntity.setFilter(BitmapFilter.Type.INVERT);
                                    break;
                            }
                            motionView.invalidate();
                        }

                    }
                }).showAtAnchor(view, 1, 0);
            }
        });
        findViewById(R.id.crop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MotionEntity entity = motionView.getSelectedEntity();
                if (entity instanceof ImageEntity) {
                    // The image is first written as a JPEG to the cache so it can be passed on as
                    // a Uri; if that save fails, null is what gets passed.
                    na0.b cropBuilder = na0.a(saveBitmapToCache(getContext(), ((ImageEntity) entity).getBitmap()));
                    cropBuilder.d(CropImageView.Guidelines.OFF);
                    cropBuilder.c(Color.WHITE);
                    cropBuilder.e((ImlyActivity) getContext());
                }
            }
        });
        findViewById(R.id.addFromCamera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImlyActivity) getContext()).launchCamera();
            }
        });

    }

    public CustomViewPager viewPager;
    public View photoFrame;
    public View helpText;
    public View optionBar;

    public final void initViewPager() {
        // Paging is switched off, so pages change only through the setCurrentItem calls in the
        // button handlers.
        viewPager.setPagingEnabled(false);
        // For pages within one width of center, the translation of -width*position cancels the
        // pager's own slide, so the page stays put and fades out instead; for example position
        // 0.25 gives alpha 0.75. Pages at or beyond one width away are pushed further out and
        // fully transparent.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                if (position <= -1.0F || position >= 1.0F) {
                    view.setTranslationX(view.getWidth() * position);
                    view.setAlpha(0.0F);
                } else if (position == 0.0F) {
                    view.setTranslationX(view.getWidth() * position);
                    view.setAlpha(1.0F);
                } else {
                    view.setTranslationX(view.getWidth() * -position);
                    view.setAlpha(1.0F - Math.abs(position));
                }
            }
        });
        try {
            // Throws ClassCastException unless the context is a FragmentActivity; the catch below
            // then leaves the pager without an adapter.
            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            pagerAdapter = new EditorPagerAdapter(fragmentManager);
            StickerSelectFragment stickerSelectFragment = new StickerSelectFragment();
            stickerSelectFragment.setEditorView(this);
            // Page order sets the indices used elsewhere: Stickers 0, Backgrounds 1, Gallery 2.
            pagerAdapter.addFragment("Stickers", stickerSelectFragment);
            BackgroundPickerFragment backgroundPickerFragment = new BackgroundPickerFragment();
            backgroundPickerFragment.setEditorView(this);
            pagerAdapter.addFragment("Backgrounds", backgroundPickerFragment);

            GalleryPickerFragment galleryPickerFragment = new GalleryPickerFragment();
            galleryPickerFragment.setEditorView(this);
            pagerAdapter.addFragment("Gallery", galleryPickerFragment);
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes at most one panel per call, checked in the order pager, text panel, image panel. Each
     * branch also clears the selection and shows the option bar again. Returns false when nothing
     * was open, so the caller knows no panel was dismissed.
     */
    public boolean hideOpenPanel() {
        if (viewPager.getVisibility() == VISIBLE) {
            viewPager.setVisibility(View.GONE);
            motionView.unselectEntity();
            optionBar.setVisibility(View.VISIBLE);
            return true;
        } else if (textEditPanel.getVisibility() == VISIBLE) {
            textEditPanel.setVisibility(View.GONE);
            motionView.unselectEntity();
            optionBar.setVisibility(View.VISIBLE);
            return true;
        } else if (imageOptionPanel.getVisibility() == VISIBLE) {
            imageOptionPanel.setVisibility(View.GONE);
            motionView.unselectEntity();
            optionBar.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless a text entity is selected; the dialog is seeded with that entity's
     * current text and reports back through onTextEdited.
     */
    public final void showTextEditDialog() {
        TextEntity textEntity = getSelectedTextEntityOrNull();
        if (textEntity != null) {
            TextEditorDialogFragment fragment = TextEditorDialogFragment.getInstance(textEntity.getLayer().getText());
            fragment.setCallback(this);
            // Uses the framework FragmentManager from getFragmentManager(), not the support
            // manager the pager uses.
            fragment.show(((AppCompatActivity) getContext()).getFragmentManager(), TextEditorDialogFragment.class.getName());
        }
    }

    /**
     * Reads the selection again when the result arrives, and applies the text only when it
     * differs, so an unchanged edit skips the entity update and redraw.
     */
    @Override
    public void onTextEdited(String text) {
        TextEntity textEntity = getSelectedTextEntityOrNull();
        if (textEntity != null) {
            TextLayer model = textEntity.getLayer();
            if (!text.equals(model.getText())) {
                model.setText(text);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }

    }

    public void addBitmapSticker(final Bitmap sticker) {
        if (sticker != null) {
            // Posted so the entity is built after pending layout runs; before layout, motionView's
            // width and height can still be zero.
            motionView.post(() -> {
                Layer model = new Layer();
                ImageEntity entity = new ImageEntity(model, sticker, motionView.getWidth(), motionView.getHeight());
                motionView.addEntityAndPosition(entity);
            });
        }
    }

    public final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {
        @Override
        public void onEntityDoubleTap(MotionEntity entity) {
            if (!(entity instanceof ImageEntity)) {
                showTextEditDialog();
            }
        }

        // Called with null when the selection is cleared. A text entity shows only the text panel,
        // another entity shows only the image panel, and null brings back the option bar.
        @Override
        public void onEntitySelected(MotionEntity entity) {
            if (entity instanceof TextEntity) {
                textEditPanel.setVisibility(VISIBLE);
                imageOptionPanel.setVisibility(GONE);
                optionBar.setVisibility(GONE);
                viewPager.setVisibility(GONE);
            } else {
                textEditPanel.setVisibility(GONE);
                viewPager.setVisibility(GONE);
                optionBar.setVisibility(GONE);
                imageOptionPanel.setVisibility(GONE);
                if (entity != null) {
                    imageOptionPanel.setVisibility(VISIBLE);
                } else {
                    optionBar.setVisibility(VISIBLE);
                }
            }
            // The help text shows only while there are no entities and the frame has no
            // background.
            if (motionView.getEntities().size() == 0 && photoFrame.getBackground() == null) {
                helpText.setVisibility(VISIBLE);
            } else {
                helpText.setVisibility(GONE);
            }
        }
    };

    /**
     * Any background drawable counts, including the empty BitmapDrawable that setBackground(null)
     * installs.
     */
    public boolean hasContent() {
        return photoFrame.getBackground() != null || motionView.getEntities().size() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MotionEntity entity = motionView.getSelectedEntity();
        if (entity instanceof ImageEntity) {
            ((ImageEntity) entity).setOpacity(progress);
            motionView.invalidate();
        }
    }

    public void addTextEntity() {
        TextLayer model = createDefaultTextModel();
        // The entity is sized against motionView's current dimensions, so the view should already
        // be laid out.
        MotionEntity entity = new TextEntity(model, motionView.getWidth(), motionView.getHeight(), fontManager);
        motionView.addEntityAndPosition(entity);

        // shift the new text entity upwards
        PointF center = entity.getCenter();
        // Halves the y coordinate of where addEntityAndPosition placed it; for example a center at
        // y=600 moves to y=300.
        center.y = center.y * 0.5f;
        entity.moveCenterTo(center);

        motionView.invalidate();

        // Opens the text dialog right away; this works because the new entity is now the selected
        // TextEntity.
        showTextEditDialog();
    }

    /**
     * Returns early without a text selection. The picker starts from the font's current color.
     */
    public final void showColorPicker() {
        TextEntity textEntity = getSelectedTextEntityOrNull();
        if (textEntity == null) {
            return;
        }
        int initColor = textEntity.getLayer().getFont().getColor();
        final kw colorPickerDialog = kw.u(getContext()); // initiate the builder
        colorPickerDialog.p(R.string.select_color); // set title
        colorPickerDialog.h(initColor);
        colorPickerDialog.t(ColorPickerView.WHEEL_TYPE.CIRCLE); // set the shape.
        colorPickerDialog.d(8);
        colorPickerDialog.n(R.string.ok, new jw() {
            @Override
            public void a(
                    DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // The selection is looked up again on OK rather than captured, so the color goes
                // to whatever text entity is selected when the dialog is confirmed.
                TextEntity textEntity = getSelectedTextEntityOrNull();
                if (textEntity != null) {
                    textEntity.getLayer().getFont().setColor(selectedColor);
                    textEntity.updateEntity();
                    motionView.invalidate();
                }
            }
        });
        colorPickerDialog.l(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no color
            }
        });

        colorPickerDialog.c().show();
    }

    public final void showFontPicker() {
        final List<String> fontNames = fontManager.getFontNames();
        FontsAdapter fontAdapter = new FontsAdapter(getContext(), fontNames, fontManager);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        dialogBuilder.setTitle(R.string.select_font);
        // The clicked position indexes the same fontNames list that fed the adapter, so row and
        // name always match.
        dialogBuilder.setAdapter(fontAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextEntity textEntity = getSelectedTextEntityOrNull();
                if (textEntity != null) {
                    textEntity.getLayer().getFont().setTypeface(fontNames.get(which));
                    textEntity.updateEntity();
                    motionView.invalidate();
                }
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A null bitmap installs an empty BitmapDrawable rather than clearing the background.
     * Otherwise the bitmap is tiled in both directions to fill the frame. Either way the help text
     * is hidden.
     */
    public void setBackground(Bitmap bitmap) {
        if (bitmap == null) {
            BitmapDrawable drawable = new BitmapDrawable();
            photoFrame.setBackgroundDrawable(drawable);
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            photoFrame.setBackgroundDrawable(bitmapDrawable);
        }
        helpText.setVisibility(GONE);
    }

    /**
     * Unlike setBackground, the bitmap is not tiled, and the help text is left as it is.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        if (photoFrame != null) {
            photoFrame.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Clears the frame background, the image view and all entities, then shows the help text
     * again.
     */
    public void clearBackground() {
        photoFrame.setBackgroundDrawable(null);
        backgroundImageView.setImageBitmap(null);
        motionView.clearEntities();
        helpText.setVisibility(VISIBLE);
    }

    /**
     * New text starts white at size 0.075 in the provider's default typeface.
     */
    public final TextLayer createDefaultTextModel() {
        TextLayer model = new TextLayer();

        Font style = new Font();
        style.setColor(Color.WHITE);
        style.setSize(0.075F);
        style.setTypeface(fontManager.getDefaultFontName());

        model.setFont(style);

        return model;
    }

    /**
     * Null covers both an unset motionView and a selection that is not text, so callers need only
     * one null check.
     */
    public final TextEntity getSelectedTextEntityOrNull() {
        return motionView != null && motionView.getSelectedEntity() instanceof TextEntity ?
                (TextEntity) motionView.getSelectedEntity() : null;
    }

    /**
     * Each press lowers the font size by 0.008; no bound is checked here.
     */
    public final void decreaseFontSize() {
        TextEntity textEntity = getSelectedTextEntityOrNull();
        if (textEntity != null) {
            textEntity.getLayer().getFont().decreaseSize(0.008F);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    /**
     * Closes any panel and clears the selection before capturing photoFrame. Unless
     * withoutWatermark is set, the watermark is drawn at the bottom-left; for example a
     * 1080-pixel-high render with a 100-pixel watermark draws it at y=980.
     */
    public Bitmap getBitmap(boolean withoutWatermark) {
        hideOpenPanel();
        motionView.unselectEntity();
        Bitmap bitmap = BitmapUtil.createBitmapFromView(photoFrame, Bitmap.Config.ARGB_8888);
        if (!withoutWatermark) {
            Canvas canvas = new Canvas(bitmap);
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            canvas.drawBitmap(watermark, 0, bitmap.getHeight() - watermark.getHeight(), null);
        }
        return bitmap;
    }

    /**
     * The timestamp prefix plus createTempFile's random suffix gives unique names, even for
     * several saves within the same second. On IOException it returns null.
     */
    public Uri saveBitmapToCache(Context inContext, Bitmap bitmap) {
        // Locale.US keeps the digits ASCII regardless of the device locale; the prefix reads JPEG_
        // followed by day, month and year, an underscore, then hour, minute and second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
        String photoName = "JPEG_" + dateFormat.format(new Date()) + "_";
        // Files go into a tmp subfolder of the app cache directory, which is created when it does
        // not exist yet.
        File cacheDirectory = new File(inContext.getCacheDir() + "/tmp");
        if (!cacheDirectory.exists())
            cacheDirectory.mkdirs();

        try {
            File tmpFile = File.createTempFile(photoName, ".jpg",
                    cacheDirectory.getAbsoluteFile());
            FileOutputStream fos = new FileOutputStream(tmpFile);
            // Compressed at JPEG quality 100, the highest setting, to keep crop input close to the
            // original.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return Uri.fromFile(tmpFile);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Each press raises the font size by 0.008, so one step from the default 0.075 gives 0.083.
     */
    public final void increaseFontSize() {
        TextEntity textEntity = getSelectedTextEntityOrNull();
        if (textEntity != null) {
            textEntity.getLayer().getFont().increaseSize(0.008F);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }
}
