/*
 * Shows one decrypted asset image full screen, with controls to share the app, open settings, play
 * a sound, or set the image or a slideshow as the live wallpaper. onCreate decrypts every asset
 * name and sorts the encrypted and plain name arrays together. It then finds the sound assets of
 * the image's set, decodes them into audioTracks, and wires the buttons and the floating menu.
 * Playback state is held in mediaPlayer and the playSound flag, which are shared by playSound,
 * playByteArray, stopSound and the lifecycle callbacks. These fields are changed on the main
 * thread, while a track is prepared on a background thread.
 */
package com.belrevik.swansnobleslwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PreviewActivity extends Activity {
    private MediaPlayer mediaPlayer;
    private ImageView imageView = null;
    private LinearLayout backButton = null;
    private LinearLayout settingsButton = null;
    private TextView headerTitle = null;
    private LinearLayout closeButton = null;
    private LinearLayout shareButton = null;
    private ImageButton soundButton = null;
    /**
     * Decrypted bytes of the previewed image.
     */
    private byte[] data = null;
    private SharedPreferences prefs;
    private BitmapFactory.Options options = null;
    /**
     * True from the moment a track is handed off until it completes, fails to prepare, or
     * stopSound runs.
     */
    private boolean playSound;
    /**
     * Encrypted asset names, kept index-parallel with names.
     */
    public String[] list = null;
    /**
     * Plain names from Ncdr.decryptName; "" for assets whose names do not decrypt.
     */
    public String[] names = null;
    private Random randomGen = new Random();
    /**
     * Decrypted sound files of the current image's set, filled once in onCreate.
     */
    private ArrayList<byte[]> audioTracks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity_layout);

        AdView adView = (AdView) findViewById(R.id.adViewBanner);

        // Ads are tried only when Resources.isInternetConnection reports true; otherwise the
        // banner view is hidden.
        if (Resources.isInternetConnection(this)) {
            // A value of "0" for interstitialAd skips all ad work, including the banner.
            if (!getResources().getString(R.string.interstitialAd).equals("0")) {
                // MainActivity.showAd alternates across entries. When it is true and the
                // interstitial is loaded, the interstitial is shown and the flag is cleared. When
                // it is false, the flag is set and a banner is requested instead. If the
                // interstitial is not loaded yet, the flag stays true for the next entry.
                if (MainActivity.showAd) {
                    if (MainActivity.interstitialAd.isLoaded()) {
                        MainActivity.interstitialAd.show();
                        MainActivity.showAd = false;
                    }
                } else {
                    MainActivity.showAd = true;
                    if (!getResources().getString(R.string.bannerAd).equals("0")) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                }
            }
        } else {
            adView.setVisibility(View.GONE);
        }

        // An encrypted asset name; it is both opened directly from assets and passed to
        // decryptName.
        final String fileName = getIntent().getStringExtra("fileName");

        try {
            // Lists the root of the assets folder, where Ncdr wrote the encrypted files.
            list = getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = Ncdr.decryptName(list[i]);
        }

        //Sort for order on app
        for (int i = 0; i < names.length; i++) {
            for (int j = i + 1; j < names.length; j++) {
                // Compares trimmed plain names and swaps the entries of both arrays, so list[i]
                // stays the encrypted name of names[i]. For example, with names "b_set1.jpg" then
                // "a_set1.jpg", j=1 compares lower and both pairs swap. Undecryptable "" names
                // sort first.
                if ((names[j].trim().compareTo(names[i].trim())) < 0) {
                    String tmpName = names[i];
                    names[i] = names[j];
                    names[j] = tmpName;

                    String tmpListName = list[i];
                    list[i] = list[j];
                    list[j] = tmpListName;
                }
            }
        }

        mediaPlayer = new MediaPlayer();
        audioTracks = new ArrayList<>();
        // Used when the decrypted image name has no part starting with "set".
        String setName = "set1";
        // Splits the plain image name on "_". The last part starting with "set" wins, cut at its
        // first ".". For example, "swan_set2.jpg" gives "set2".
        for (String part : Ncdr.decryptName(fileName).split("_")) {
            if (part.startsWith("set")) {
                setName = part.contains(".") ? part.substring(0, part.indexOf(".")) : part;
            }
        }
        for (int i = 0; i < list.length; i++) {
            String decryptedName = names[i];
            // A sound file has "sound" next to an underscore. Its set part must be exactly
            // setName, ended by "_", "." or the name's end, so "_set1" does not match "_set10".
            if (decryptedName.contains("_sound_") || decryptedName.contains("sound_") || decryptedName.contains("_sound")) {
                // matches() must cover the whole name, so the set part has to follow an
                // underscore. For example, "set1_sound.mp3" has no "_set1" and is skipped.
                if (decryptedName.matches(".*_" + setName + "([_.].*)?")) {
                    byte[] soundByteArray = null;
                    try {
                        soundByteArray = Ncdr.decodeFile(getAssets().open(list[i]));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    audioTracks.add(soundByteArray);
                }
            }
        }

        backButton = (LinearLayout) findViewById(R.id.back_button);
        closeButton = (LinearLayout) findViewById(R.id.close_button);
        settingsButton = (LinearLayout) findViewById(R.id.settings_button);
        headerTitle = (TextView) findViewById(R.id.header_title);
        shareButton = (LinearLayout) findViewById(R.id.share_button);
        soundButton = (ImageButton) findViewById(R.id.soundButton);

        // With no tracks for this set, the sound control is hidden and never wired.
        if (audioTracks.size() == 0) {
            soundButton.setVisibility(View.GONE);
        } else {
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(PreviewActivity.this);
                }
            });
        }

        headerTitle.setText(getResources().getString(R.string.appName));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviewActivity.this, SettingsActivity.class);
                intent.putExtra("parent", "PreviewActivity");
                // The "parent" extra names this screen as the caller.
                PreviewActivity.this.startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a connection as reported by Resources.isInternetConnection;
                // otherwise a toast is shown.
                if (Resources.isInternetConnection(PreviewActivity.this)) {
                    final Intent shareInt = new Intent(Intent.ACTION_SEND);
                    shareInt.setType("text/plain");
                    shareInt.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.appName));
                    // The shared text is the store page built from this app's package name.
                    shareInt.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    PreviewActivity.this.startActivity(Intent.createChooser(shareInt, getResources().getString(R.string.share)));
                } else {
                    Toast.makeText(PreviewActivity.this, getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        closeButton.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.previewImageView);
        options = new BitmapFactory.Options();
        try {
            data = Ncdr.decodeFile(getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The preview bitmap is decoded with default options from the decrypted bytes.
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(data, 0, data.length, options));
        imageView.setImageDrawable(bitmapDrawable);

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.baseline_menu_white_48));
        FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .build();

        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        // Custom Icon from drawable
        ImageView itemIcon = new ImageView(this);
        itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings));
        SubActionButton itemSettings = itemBuilder.setContentView(itemIcon)
                .setText(getResources().getText(R.string.settings).toString())
                .build();

        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviewActivity.this, SettingsActivity.class);
                intent.putExtra("parent", "PreviewActivity");
                PreviewActivity.this.startActivity(intent);
            }
        });

        // Custom Icon from drawable
        ImageView itemWallpaperIcon = new ImageView(this);
        itemWallpaperIcon.setImageDrawable(getResources().getDrawable(R.drawable.preview));
        SubActionButton itemSetWallpaper = itemBuilder.setContentView(itemWallpaperIcon)
                .setText(getResources().getText(R.string.setWallpaper).toString())
                .build();

        itemSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is removed and committed before the new value is written and committed.
                // listBackground then holds the encrypted asset name of this image.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("listBackground");
                editor.commit();
                editor.putString("listBackground", fileName);
                editor.commit();

                Intent intent = new Intent();
                // From JELLY_BEAN on, the system is sent straight to LiveWallpaperService's
                // preview; older versions get the generic live wallpaper chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(getPackageName(),
                                    LiveWallpaperService.class.getCanonicalName()));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }
                startActivity(intent);
            }
        });

        // Custom Icon from drawable
        ImageView itemSlideShowIcon = new ImageView(this);
        itemSlideShowIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_grounds));
        SubActionButton itemSlideShow = itemBuilder.setContentView(itemSlideShowIcon)
                .setText(getResources().getText(R.string.slideshowText).toString())
                .build();

        itemSlideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("listBackground");
                editor.commit();
                // The literal "gallery" replaces a single file name in listBackground. The
                // wallpaper launch below is the same as for a single image.
                editor.putString("listBackground", "gallery");
                editor.commit();

                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(getPackageName(),
                                    LiveWallpaperService.class.getCanonicalName()));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }
                startActivity(intent);
            }
        });

        // Sub-items are added in the order settings, slideshow, then set wallpaper.
        FloatingActionMenu actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(itemSettings)
                .addSubActionView(itemSlideShow)
                .addSubActionView(itemSetWallpaper)
                .attachTo(actionButton)
                .build();
    }

    /**
     * The playSound flag blocks overlapping playback. It is cleared on completion, when the track
     * can't be prepared, or by stopSound.
     * Returns true only when a track was handed off for playing.
     */
    private boolean playSound(Context context) {
        // Ignores taps while a track is pending or playing.
        if (playSound) {
            return false;
        }
        if (audioTracks != null && audioTracks.size() != 0) {
            // Releases the current player before the next track is prepared.
            stopSound();
            // Picks uniformly; with 3 tracks, nextInt(3) gives 0, 1 or 2.
            int index = randomGen.nextInt(audioTracks.size());
            playByteArray(context, audioTracks.get(index));
            // Set on the main thread before the background task can post back. The posted check in
            // playByteArray therefore sees true unless stopSound runs in between.
            playSound = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the MP3 bytes to a cache temp file and prepares a new MediaPlayer on it off the main
     * thread. It then starts the player on the main thread only if playback is still wanted.
     * Volume comes from the volumeLevel preference.
     */
    private void playByteArray(Context context, byte[] mp3SoundByteArray) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored level runs 0 to 100 and is scaled to MediaPlayer's 0 to 1 range; the default
        // 50 gives 0.5f. Dividing by 100f avoids integer division, which would give 0.
        final float volume = prefs.getInt("volumeLevel", 50)/100f;
        // The player current at hand-off. The main-thread check compares against it to spot a
        // later hand-off.
        final MediaPlayer previous = mediaPlayer;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh player is needed because stopSound releases the old one. It is prepared
                // here, on a background thread, because prepare() blocks, and handed to the main
                // thread, where stopSound runs.
                final MediaPlayer player = new MediaPlayer();
                File tempMp3 = null;
                try {
                    // create temp file that will hold byte array
                    tempMp3 = File.createTempFile("TCL", "mp3", context.getCacheDir());
                    FileOutputStream fos = new FileOutputStream(tempMp3);
                    fos.write(mp3SoundByteArray);
                    fos.close();

                    player.setDataSource(tempMp3.getPath());

                    player.setVolume(volume, volume);
                    player.prepare();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // stopSound ran, or another track took over, while this one was
                            // prepared: it is not played.
                            if (!playSound || mediaPlayer != previous) {
                                player.release();
                                return;
                            }
                            mediaPlayer = player;
                            mediaPlayer.start();
                            // The listener clears the flag when the track ends, so the next tap
                            // can play again.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playSound = false;
                                }
                            });
                        }
                    });
                } catch (IOException ex) {
                    ex.printStackTrace();
                    player.release();
                    // The flag is cleared on the main thread, where the other writers of playSound
                    // run.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSound = false;
                        }
                    });
                } finally {
                    // The player holds the file open once its data source is set.
                    if (tempMp3 != null) {
                        tempMp3.delete();
                    }
                }
            }
        });
    }

    /**
     * Releases the current player and clears the playSound flag. mediaPlayer keeps pointing at the
     * released player until a new one is swapped in, so the next call reaches release again.
     * isPlaying throws IllegalStateException on a released player; that exception is printed and
     * the flag is still cleared. Returns false only when no player exists.
     */
    private boolean stopSound() {
        if (mediaPlayer == null)
            return false;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
        }
        playSound = false;
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio when the screen leaves the foreground. Clearing the flag also makes a track
        // still being prepared get released instead of started.
        stopSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same cleanup runs on destroy, which covers paths that skip onPause.
        stopSound();
    }
}
