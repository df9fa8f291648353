/*
 * Wraps a libGDX particle effect loaded from an internal effect file, with its images looked up
 * under data/graphics. The effect is drawn through a caller-supplied SpriteBatch only while
 * visible, and create must run before draw or setPosition.
 */
package unearth.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import unearth.Camera;
import unearth.Game;
import unearth.sprites.utility.SpriteException;

public class Explosion {

    private ParticleEffect particleEffect;
    private boolean visible = false;

    public void create() throws SpriteException {
        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("data/effects/particleEffect.p"), Gdx.files.internal("data/graphics"));
    }

    public void draw(float delta, SpriteBatch sb) throws SpriteException {
        if (visible) {
            particleEffect.draw(sb, delta);
        }

    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(Vector3 pos) {
        Camera camera = Game.getInst().getCamera();
        // Places the effect relative to the camera's render position using x and y only; cpy
        // leaves the caller's vector unchanged.
        Vector3 p = pos.cpy().sub(camera.getRenderPos());
        particleEffect.setPosition(p.x, p.y);
    }
}
