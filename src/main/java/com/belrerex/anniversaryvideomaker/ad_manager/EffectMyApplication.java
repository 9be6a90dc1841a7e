/*
 * Keeps process-wide state in static fields, so any class can reach the application object and the
 * current ad model without a Context.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

import android.app.Activity;
import android.content.Context;

/**
 * Base application: holds the ad model and the ad log buffer. The app's own Application class
 * extends it.
 */
public class EffectMyApplication extends android.app.Application {
    /**
     * Public, mutable and shared through a plain static; it starts empty and nothing in this class
     * writes to it.
     */
    public static String VIEW_LOG_DATA = "";

    private static EffectMyApplication instance;
    private static EffectAdModel adModel = new EffectAdModel();

    /**
     * Set as soon as the base context is attached, before any onCreate runs.
     */
    public static EffectMyApplication getInstance() {
        return instance;
    }

    /**
     * Never null: a default model (ads off) until the server's model is set.
     */
    public static EffectAdModel getAdModel() {
        return adModel;
    }

    public static void setAdModel(EffectAdModel model) {
        // Replaces the model for every later getAdModel caller. Callers must pass a non-null model
        // to keep getAdModel's never-null rule, since no check is made here.
        adModel = model;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigns the same object that attachBaseContext already stored, so the value does not
        // change at this point.
        instance = this;
    }

    /**
     * There is no app-open ad, so the listener is called at once (exactly once).
     */
    public void showAdIfAvailable(Activity activity, EffectAdLoader.FullScreenDismissListener listener) {
        listener.onDismiss();
    }
}
