/*
 * Asks that the sprite with the given id move to a position. toString formats the vector with
 * UnearthMath.toStringFloat.
 */
package unearth.events.args;

import com.badlogic.gdx.math.Vector3;

import unearth.UnearthMath;
import unearth.events.EventArgs;

public class MoveToCellArgs extends EventArgs {
  
  public int spriteId;

  public Vector3 pos;

  public MoveToCellArgs(int spriteId, Vector3 pos) {
    this.spriteId = spriteId;
    this.pos = pos;
  }

  @Override
  public String toString() {
    return String.format("id=%d, pos=%s", spriteId, UnearthMath.toStringFloat(pos));
  }
}
