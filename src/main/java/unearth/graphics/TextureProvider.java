/*
 * Caches textures by name, loading data/graphics/<name>.png from internal files the first time a
 * name is requested.
 */
package unearth.graphics;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import java.util.Hashtable;

import unearth.Log;

public class TextureProvider {
    private Hashtable<String, Texture> textures = new Hashtable<String, Texture>();

    private void loadTexture(String name) {
        Log.d("loading texture: " + name);
        Texture t = new Texture(Gdx.files.getFileHandle("data/graphics/" + name + ".png",
                Files.FileType.Internal));
        textures.put(name, t);
    }

    public Texture get(String name) {
        if (!textures.containsKey(name)) {
            loadTexture(name);
        }
        return textures.get(name);
    }

    public void dispose() {
        for (Texture t : textures.values()) {
            t.dispose();
        }
    }

    /**
     * Creates a new Texture for every cached name and replaces its entry, so references handed out
     * earlier still point to the old objects.
     */
    public void reload() {
        for (String key : textures.keySet()) {
            loadTexture(key);
        }
    }
}
