/*
 * Runs a live wallpaper engine that reads the "listBackground" preference on every draw, decrypts
 * the matching asset with Ncdr and paints it centre-cropped on the wallpaper surface. Drawing is
 * triggered by visibility, surface changes and changes to that preference. Each drawFrame cancels
 * the pending slide and then schedules the next one after SLIDESHOW_INTERVAL, but only while
 * visible and in gallery mode, the default. The engine caches one decoded bitmap by asset name, so
 * redrawing the same wallpaper skips decoding.
 */
package com.belrevik.swansnobleslwp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Draws the wallpaper whose encrypted asset name PreviewActivity stores under "listBackground".
 * For "gallery", and while nothing is chosen, it shows the wallpapers in turn.
 */
public class LiveWallpaperService extends WallpaperService {
    /** How long each wallpaper of the slideshow stays, in milliseconds. */
    public static final long SLIDESHOW_INTERVAL = 10000;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public class WallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The handler is tied to the main looper, so nextSlide runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
        /**
         * Advances the slideshow and redraws; drawFrame then re-posts this runnable, which makes
         * it a repeating timer. slide is never wrapped here, because draw takes it modulo the
         * wallpaper count.
         */
        private final Runnable nextSlide = new Runnable() {
            @Override
            public void run() {
                slide++;
                drawFrame();
            }
        };
        private int slide;
        private boolean visible;
        private String bitmapName;
        private Bitmap bitmap;

        public WallpaperEngine() {
            // The listener stays registered for the engine's whole life; onDestroy removes it.
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Stored before drawing because drawFrame reads it to decide whether to schedule the
            // next slide.
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                // While hidden the slideshow timer stops, and nothing is redrawn until the engine
                // is visible again.
                handler.removeCallbacks(nextSlide);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Redraws at the new size, since draw scales the image to the canvas dimensions.
            drawFrame();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(nextSlide);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys, such as volumeLevel, cause no redraw.
            if ("listBackground".equals(key)) {
                drawFrame();
            }
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            // There is no canvas while the surface is not ready.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first keeps at most one slide pending, even when several events call
            // drawFrame within one interval.
            handler.removeCallbacks(nextSlide);
            // This uses the same default as draw, so the slideshow runs while nothing has been
            // chosen.
            if (visible && "gallery".equals(prefs.getString("listBackground", "gallery"))) {
                handler.postDelayed(nextSlide, SLIDESHOW_INTERVAL);
            }
        }

        /**
         * Draws the chosen wallpaper, or the current one of the slideshow, scaled to fill the
         * canvas and centred.
         */
        public void draw(Canvas canvas) {
            String name = prefs.getString("listBackground", "gallery");
            if (name.equals("gallery")) {
                // The list is rebuilt from the assets on every gallery draw. slide % size keeps
                // the index valid even if the count changes: slide 5 with 4 wallpapers shows index
                // 1.
                ArrayList<String> wallpapers = MainActivity.wallpapers(LiveWallpaperService.this);
                if (wallpapers.isEmpty()) {
                    return;
                }
                name = wallpapers.get(slide % wallpapers.size());
            }
            // The name is recorded and the old bitmap cleared before decoding, so a failed decode
            // leaves null rather than the previous image. That failing asset is then not retried
            // until the name changes. A null from Ncdr.decodeFile (NcdrTest shows one for
            // unreadable input) fails at data.length and ends in the catch below.
            if (!name.equals(bitmapName)) {
                bitmapName = name;
                bitmap = null;
                try {
                    byte[] data = Ncdr.decodeFile(getAssets().open(name));
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bitmap == null) {
                return;
            }
            // Centre-crop: the larger ratio makes the image cover both axes, and the overflow is
            // split evenly between the two sides. For a 60×60 canvas and a 90×120 bitmap, scale is
            // max(0.667, 0.5) = 0.667, giving 60×80, left 0 and top -10.
            float scale = Math.max((float) canvas.getWidth() / bitmap.getWidth(),
                    (float) canvas.getHeight() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            float left = (canvas.getWidth() - width) / 2;
            float top = (canvas.getHeight() - height) / 2;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), null);
        }
    }
}
