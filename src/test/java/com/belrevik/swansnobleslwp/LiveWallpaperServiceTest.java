/*
 * Checks what the wallpaper engine paints by having it draw into a 60×60 bitmap and reading the
 * centre pixel, with native graphics so the pixels are real. One test fixes the wallpaper and
 * compares against the decoded asset. The other runs the slideshow clock forward by one interval
 * and expects a different picture.
 */
package com.belrevik.swansnobleslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
    private LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
    private LiveWallpaperService.WallpaperEngine engine =
            (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();

    private int drawnCentre() {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // This calls draw directly rather than drawFrame, so reading a pixel never schedules a
        // slide.
        engine.draw(new Canvas(bitmap));
        return bitmap.getPixel(30, 30);
    }

    @Test
    public void drawsTheChosenWallpaper() throws Exception {
        String name = Ncdr.encryptName("nobles_set2.png");
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("listBackground", name).commit();
        byte[] data = Ncdr.decodeFile(service.getAssets().open(name));
        Bitmap wallpaper = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Centre-crop maps the canvas centre to the bitmap's centre, so (45, 80) is the middle of
        // a 90×160 asset.
        assertEquals(wallpaper.getPixel(45, 80), drawnCentre());
    }

    @Test
    public void galleryMovesToAnotherWallpaperAfterTheInterval() {
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("listBackground", "gallery").commit();
        // Becoming visible makes drawFrame post nextSlide; idling the main looper for one interval
        // runs it and moves slide from 0 to 1.
        engine.onVisibilityChanged(true);
        int first = drawnCentre();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LiveWallpaperService.SLIDESHOW_INTERVAL));
        assertNotEquals(first, drawnCentre());
    }
}
