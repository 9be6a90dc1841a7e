/*
 * Holds app-wide state: the running instance, the aspect mode that sets the output frame size, and
 * a shared list of cover bitmaps that screens fill and read. The native library loads when the
 * class is first initialised. MultiDex is installed in attachBaseContext, which runs before
 * onCreate.
 */
package com.belrerex.anniversaryvideomaker;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;

import androidx.multidex.MultiDex;

import java.util.ArrayList;

public class Application extends EffectMyApplication {
    public static Application instance = null;

    static {
        System.loadLibrary("native-lib");

    }

    //Cover dimension
    //Mode 1: 1:1 square
    //Other modes: 9:16 portrait
    public static int aspectMode = 1;
    public static ArrayList<Bitmap> coverBitmaps = new ArrayList<>();
    public static boolean isAdReady = false;

    /**
     * instance stays null until onCreate runs, so getAppContext must not be called before then.
     */
    public static synchronized Application getInstance() {
        return instance;
    }

    public static synchronized Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }

    /**
     * Together with getVideoHeight, mode 1 gives an 800x800 frame and any other value gives
     * 720x1280, which is 9:16.
     */
    public static int getVideoWidth() {
        if (aspectMode == 1) {
            return 800;
        } else {
            return 720;
        }
    }

    public static int getVideoHeight() {
        if (aspectMode == 1) {
            return 800;
        } else {
            return 1280;
        }
    }
}
