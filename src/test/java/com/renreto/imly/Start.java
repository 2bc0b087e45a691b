package com.renreto.imly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreto.imly.view.CustomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app on a phone-sized screen, the stand-in server answering its requests; writes the
 * screen to target/screen.png and prints the texts it shows. Run as the README says.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        // Draws only after the navigation view has its adapter, so the picture and texts show it
        // set.
        waitFor(() -> ((CustomNavigationView) activity.findViewById(R.id.navigation)).adapter != null);
        View screen = settle(activity).getRootView();
        // At w411dp-h891dp-xxhdpi, three pixels per dp, a full-screen root is 1233 by 2673 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must exist, or this throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen);
    }

    private static void print(View view) {
        // Texts that are hidden, or inside a hidden parent, are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
