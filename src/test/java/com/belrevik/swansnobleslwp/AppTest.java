/*
 * Drives the app under Robolectric: the launcher list, the preview's image, header, ad slots,
 * share, settings and sound, and the floating menu that chooses the live wallpaper. Each test
 * starts a fresh MainActivity with showAd false. Previews open through preview(), which encrypts a
 * plain asset name the way the launcher passes it. The expected names, sizes and sound counts
 * depend on the assets the build ships.
 */
package com.belrevik.swansnobleslwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private MainActivity main;

    @Before
    public void startLauncher() {
        // Reset first because the flag is static: earlier previews leave it flipped, and it
        // decides which ad the next preview loads.
        MainActivity.showAd = false;
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * setup() carries the activity through create, start and resume, with "fileName" holding the
     * encrypted name, just as MainActivity sends it.
     */
    private ActivityController<PreviewActivity> preview(String wallpaper) {
        Intent intent = new Intent(main, PreviewActivity.class);
        intent.putExtra("fileName", Ncdr.encryptName(wallpaper));
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, Resources.isInternetConnection returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherListsWallpapersAndTapOpensThatPreview() {
        // The ListView is the content frame's only child, since it was passed straight to
        // setContentView.
        ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ArrayList<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i));
        }
        // Sorted by plain name, as wallpapers() returns them, with sound assets absent; string
        // order puts river_set10 before swans_set1.
        assertEquals("[lake_set1.png, nobles_set2.png, river_set10.png, swans_set1.png]", names.toString());

        // Position 3 is swans_set1.png; the intent must carry its encrypted name, which is checked
        // by decrypting it.
        list.performItemClick(null, 3, 3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("swans_set1.png", Ncdr.decryptName(started.getStringExtra("fileName")));
    }

    @Test
    public void previewShowsWallpaperAndHeaderAndBackFinishes() {
        PreviewActivity activity = preview("swans_set1.png").get();
        ImageView image = (ImageView) activity.findViewById(R.id.previewImageView);
        // The image view must hold the decrypted bitmap of this asset, which is 90 px wide.
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(activity.getString(R.string.appName),
                ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.close_button).getVisibility());

        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineInterstitialAndBannerAlternateAndShareOffersStoreLink() {
        // The AdView stub greys its background on loadAd, so a background means the banner was
        // loaded. The first preview, with showAd false, loads the banner and sets showAd true; the
        // second does neither and sets it false, so previews alternate.
        PreviewActivity first = preview("swans_set1.png").get();
        assertNotNull(first.findViewById(R.id.adViewBanner).getBackground());
        assertTrue(MainActivity.showAd);
        PreviewActivity second = preview("swans_set1.png").get();
        assertNull(second.findViewById(R.id.adViewBanner).getBackground());
        assertFalse(MainActivity.showAd);

        // Share wraps a send intent in a chooser whose text ends with "id=" and the package name.
        second.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.belrevik.swansnobleslwp"));
    }

    @Test
    public void offlineBannerIsHiddenAndShareSaysNoConnection() {
        // Called before the preview is built, so that its setup sees no connection.
        goOffline();
        PreviewActivity activity = preview("swans_set1.png").get();
        assertEquals(View.GONE, activity.findViewById(R.id.adViewBanner).getVisibility());
        activity.findViewById(R.id.share_button).performClick();
        assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsVolumeIsWhatTheNextSoundPlaysAtAndPauseStopsIt() throws Exception {
        // Every data source reports a 300 ms length and no preparation delay, so a player can
        // start as soon as it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        ActivityController<PreviewActivity> controller = preview("swans_set1.png");
        PreviewActivity activity = controller.get();
        activity.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities, so the captured intent is used to build
        // SettingsActivity by hand.
        assertEquals("PreviewActivity", intent.getStringExtra("parent"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(settings.getString(R.string.volumeLevel, 50),
                ((TextView) settings.findViewById(R.id.volumeText)).getText().toString());
        ((SeekBar) settings.findViewById(R.id.volumeSeekBar)).setProgress(80);
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(settings).getInt("volumeLevel", 0));

        activity.findViewById(R.id.soundButton).performClick();
        MediaPlayer player = null;
        // The sound starts asynchronously, so the loop idles the main looper every 20 ms, up to
        // 250 times (about 5 s), until the mediaPlayer field holds a playing player.
        for (int i = 0; i < 250 && (player == null || !player.isPlaying()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            player = ReflectionHelpers.getField(activity, "mediaPlayer");
        }
        assertTrue(player.isPlaying());
        // A bar value of 80 must become a player volume of 0.8, that is, the level divided by 100.
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);

        // Pausing the activity must release the player, which leaves it in the END state.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void soundsAreThoseOfExactlyTheWallpapersSet() {
        // swans_set1 has exactly two sound tracks of its set; nobles_set2 has none, so its sound
        // button is hidden.
        ArrayList<?> set1 = ReflectionHelpers.getField(preview("swans_set1.png").get(), "audioTracks");
        assertEquals(2, set1.size());
        PreviewActivity set2 = preview("nobles_set2.png").get();
        assertEquals(View.GONE, set2.findViewById(R.id.soundButton).getVisibility());
    }

    @Test
    public void floatingMenuOpensClosesAndItsItemsChooseTheLiveWallpaper() {
        PreviewActivity activity = preview("swans_set1.png").get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View actionButton = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingActionButton) {
                actionButton = content.getChildAt(i);
            }
        }
        actionButton.performClick();
        LinearLayout[] items = new LinearLayout[3];
        String[] texts = new String[3];
        for (int i = 0; i < 3; i++) {
            // The menu layout is the content frame's last child, added after the button it needs;
            // its children are the items in the order they were added.
            items[i] = (LinearLayout) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(i);
            // isShown is true only when the view and all its ancestors are visible, so this proves
            // the first tap opened the menu.
            assertTrue(items[i].isShown());
            texts[i] = ((TextView) items[i].getChildAt(1)).getText().toString();
        }
        assertEquals("Settings Slideshow Set wallpaper", String.join(" ", texts));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // In order: Settings opens SettingsActivity, Slideshow stores "gallery", and Set wallpaper
        // stores this wallpaper's encrypted name and opens the live wallpaper chooser for
        // LiveWallpaperService.
        items[0].performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        items[1].performClick();
        assertEquals("gallery", prefs.getString("listBackground", null));
        items[2].performClick();
        assertEquals(Ncdr.encryptName("swans_set1.png"), prefs.getString("listBackground", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // A second tap hides the menu layout, so its items are no longer shown.
        actionButton.performClick();
        assertFalse(items[0].isShown());
    }
}
