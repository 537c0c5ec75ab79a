/*
 * Turns three alarm signals on and off: a looping sound from a raw resource, vibration and the
 * flashlight. One process-wide instance does this, bound to the application context. init must run
 * before getInstance, which otherwise returns null, and stopRemide switches all three off. The
 * setters return the instance so calls chain, for example setRing(true, id).setVibrator(true).
 */
package com.selletor.library.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;

/**
 * Ring (looping raw sound), vibration and flashlight reminders; each setter returns this.
 */
public class RemiderUtils {

    @SuppressLint("StaticFieldLeak")
    private static RemiderUtils instance;

    private Context context;
    private MediaPlayer player;
    private FlashLightUtil flashLight;

    private RemiderUtils(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application context is kept so the static instance does not hold an activity.
        instance = new RemiderUtils(context.getApplicationContext());
    }

    public static RemiderUtils getInstance() {
        return instance;
    }

    public synchronized RemiderUtils setRing(boolean on, int rawId) {
        // Any current player is stopped and released first, so two calls with on set to true never
        // leave two sounds playing.
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                DebugLog.e("ring stop: " + e);
            }
            player = null;
        }
        if (on) {
            try {
                // MediaPlayer.create prepares the player. Any failure to create or start it is
                // only logged, so no sound plays and the setter still returns the instance.
                player = MediaPlayer.create(context, rawId);
                player.setLooping(true);
                player.start();
            } catch (Exception e) {
                DebugLog.e("ring start: " + e);
            }
        }
        return this;
    }

    public RemiderUtils setVibrator(boolean on) {
        if (on) {
            VibratorUtils.get(context).longVibrate();
        } else {
            VibratorUtils.get(context).cancel();
        }
        return this;
    }

    public synchronized RemiderUtils setFlashLight(boolean on) {
        if (on) {
            // The flashlight helper is created on first use and reused afterwards; switching it
            // off before it exists does nothing.
            if (flashLight == null) {
                flashLight = new FlashLightUtil(context);
            }
            flashLight.startFlashLight();
        } else if (flashLight != null) {
            flashLight.cancelFlashLight();
        }
        return this;
    }

    public void stopRemide() {
        // The raw id 0 is never used here, because on is false.
        setRing(false, 0);
        setVibrator(false);
        setFlashLight(false);
    }
}
