/*
 * Starts the game on Android: it points the game's Log calls at the Android logger before anything
 * is logged, then hands control to libgdx with an UnearthListener.
 */
package nub.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

import unearth.Log;
import unearth.UnearthListener;

public class UnearthActivity extends AndroidApplication {
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.setLogger(new UnearthAndroidLogger());
        Log.v("create activity");
        initialize(new UnearthListener(), false);
    }
}
