/*
 * Launches the app on a 360x640dp xhdpi screen with one extra package of 5 MB installed and reads
 * every text in the home window. Because the class uses native graphics mode, drawing the decor
 * view into a bitmap gives real pixels that can be saved as a PNG. The assertions check for the
 * RAM and CPU labels, exactly two percentage figures, and a cache size equal to the installed
 * package's 5 MB.
 */
package com.lorreto.memorycleaner;

import static com.lorreto.memorycleaner.AppTestSupport.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as a phone's launcher does, prints what the home
 * screen shows and saves a picture of it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        // The 5 * MB size given here is the figure the cacheSize assertion expects, formatted the
        // way the platform formats short file sizes.
        AppTestSupport.installPackage("com.example.game", "Game", 5 * MB, false);
    }

    @Test
    public void homeShowsUsageAndStorage() throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        View window = home.getWindow().getDecorView();
        List<String> texts = AppTestSupport.texts(window);
        System.out.println("Home screen shows: " + texts);

        // The decor view is already laid out by the launch, so its width and height set the bitmap
        // size. ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must exist, or
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + png.getAbsolutePath());

        assertTrue(texts.toString(), texts.contains("RAM") && texts.contains("CPU"));
        // Exactly two texts must consist only of digits and a percent sign. For example, "98%"
        // counts, while "98.5%", "%" or "RAM 98%" do not.
        assertTrue(texts.toString(), texts.stream().filter(t -> t.matches("\\d+%")).count() == 2);
        // Before the comparison, directional marks and isolates (U+200E, U+200F, U+202A to U+202E,
        // U+2066 to U+2069) are removed from the shown text only, so invisible bidi characters
        // around the size do not fail the match.
        assertEquals(Formatter.formatShortFileSize(home, 5 * MB),
                ((TextView) home.findViewById(R.id.cacheSize)).getText().toString().replaceAll("[\\u2066-\\u2069\\u200e\\u200f\\u202a-\\u202e]", ""));
        assertTrue(VCleanerApplication.isKitkatAndAboveVersion());
    }
}
