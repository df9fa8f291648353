/*
 * A non-collidable sprite at a fixed world position that shows a room's scenery image through a
 * TileRenderer and takes its colour without lighting.
 */
package unearth.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.rooms.RoomNameResolver;
import unearth.sprites.Sprite;
import unearth.sprites.modifiers.TileRenderer;

public class ScenerySprite extends Sprite {

    private TileRenderer renderer;
    private static final int TILE_SIZE = 1024;

    public ScenerySprite() {
        renderer = new TileRenderer();
        renderer.setTileSize(new Vector2(TILE_SIZE, TILE_SIZE));
        // The y offset is 1024/32 = 32 units. setRoomName drops it to 0 for 512-pixel textures and
        // otherwise keeps this value.
        renderer.setSpriteRenderPosOffset(new Vector3(0, TILE_SIZE/32, 4096));
        setRenderer("default", renderer);
        setWorldSize(new Vector3());
        setWorldPos(new Vector3(3328, 3200, 2944));
        setCollidable(false);
        setCenterOnCreate(false);
    }

    @Override
    protected Color getColourWithLighting() {
        return getColour();
    }

    public void setRoomName(String roomName) {
        renderer.setTexture("scenery/" + new RoomNameResolver(roomName).getFullName());
        // Tile size follows the loaded texture's height and is used for both sides, so square
        // images are expected.
        int textureSize = renderer.getTexture().getHeight();
        renderer.setTileSize(new Vector2(textureSize, textureSize));

        if (textureSize == 512) {
            renderer.setSpriteRenderPosOffset(new Vector3(0, 0, 4096));
        }

        renderer.setVisible(true);
    }
}
