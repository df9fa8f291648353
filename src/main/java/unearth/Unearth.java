/*
 * Launches a 1280 by 720 desktop window driven by an UnearthListener.
 */
package unearth;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

public class Unearth {
    public static final String VERSION = "v0.22";
    
    public static void main(String[] argv) {
        new LwjglApplication(new UnearthListener(), "Nub", 1280, 720, false);
    }
}
