/*
 * The launcher creates the shared static interstitial and starts loading it, then shows a ListView
 * of the wallpapers' decrypted names. The names and the encrypted list both come from
 * wallpapers(), so position i names the same asset in each, and a tap passes that encrypted name
 * to PreviewActivity as "fileName". LiveWallpaperService also uses wallpapers() for its slideshow,
 * so both show the same set in the same order.
 */
package com.belrevik.swansnobleslwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The launcher. It loads the interstitial ad that PreviewActivity shows and lists the wallpapers
 * by name; a tap opens PreviewActivity with that wallpaper's encrypted asset name.
 */
public class MainActivity extends Activity {
    /**
     * PreviewActivity reads and flips this flag; AppTest shows it true after the first preview and
     * false after the second.
     */
    public static boolean showAd;
    /**
     * Static so that PreviewActivity can show the ad loaded here; a new one replaces it each time
     * the launcher is created.
     */
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Final so the click listener can index the same list that the names were built from.
        final ArrayList<String> wallpapers = wallpapers(this);
        ArrayList<String> names = new ArrayList<>();
        for (String wallpaper : wallpapers) {
            names.add(Ncdr.decryptName(wallpaper));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                intent.putExtra("fileName", wallpapers.get(position));
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    /**
     * The encrypted asset names of the wallpapers, in the order of their plain names. Sound files
     * (told apart as PreviewActivity does) and names that Ncdr did not make are left out.
     */
    public static ArrayList<String> wallpapers(Context context) {
        // Keying by decrypted name sorts the result by plain name and keeps one asset per name; if
        // two assets decrypt to the same name, the one listed later wins.
        TreeMap<String, String> byName = new TreeMap<>();
        try {
            for (String asset : context.getAssets().list("")) {
                String name = Ncdr.decryptName(asset);
                // An empty decrypted name marks an asset Ncdr did not make, as NcdrTest shows for
                // "images". The substring tests drop names such as swan_sound_set1.wav.
                if (!name.isEmpty() && !name.contains("sound_") && !name.contains("_sound")) {
                    byName.put(name, asset);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>(byName.values());
    }
}
