/*
 * Reports a block type placed at integer grid coordinates. It can be built from three ints or from
 * a grid vector.
 */
package unearth.events.args;

import com.badlogic.gdx.math.Vector3;

import unearth.events.EventArgs;

public class BlockWasSetArgs extends EventArgs {
  
  public int type;

  public int gx;

  public int gy;

  public int gz;

  public BlockWasSetArgs(int type, int gx, int gy, int gz) {
    this.type = type;
    this.gx = gx;
    this.gy = gy;
    this.gz = gz;
  }

  public BlockWasSetArgs(int type, Vector3 gridPos) {
    // The (int) casts truncate toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
    this(type, (int) gridPos.x, (int) gridPos.y, (int) gridPos.z);
  }

  @Override
  public String toString() {
    return String.format("t=%d p=%d,%d,%d", type, gx, gy, gz);
  }
}
