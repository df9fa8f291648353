/*
 * Moves the sprite with the given id to a world position. center is a flag passed through to the
 * handlers.
 */
package unearth.events.args;

import com.badlogic.gdx.math.Vector3;

import unearth.UnearthMath;
import unearth.events.EventArgs;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

/**
 * Event arguments for MoveSprite events.
 */
public class MoveSpriteArgs extends EventArgs {
  
  public int id;
  
  public Vector3 pos;
  
  public boolean center;
  
  public MoveSpriteArgs(int id, Vector3 pos, boolean center) {
    this.id = id;
    this.pos = pos;
    this.center = center;
  }
  
  public MoveSpriteArgs(Sprite sprite) throws SpriteException {
    // Takes the sprite's own id and world position and sets center to true. A SpriteException from
    // getWorldPos propagates out of this constructor.
    this(sprite.getId(), sprite.getWorldPos(), true);
  }

  @Override
  public String toString() {
    return String.format("id=%d, p=%s", id, UnearthMath.toStringFloat(pos));
  }
}
