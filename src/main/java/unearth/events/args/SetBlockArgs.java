/*
 * Requests that a block type be placed at integer grid coordinates. It uses the same fields and
 * print format as BlockWasSetArgs.
 */
package unearth.events.args;

import com.badlogic.gdx.math.Vector3;

import unearth.events.EventArgs;

/**
 * Event arguments for SetBlock events.
 */
public class SetBlockArgs extends EventArgs {
  
  public int type;

  public int gx;

  public int gy;

  public int gz;

  public SetBlockArgs(int type, int gx, int gy, int gz) {
    this.type = type;
    this.gx = gx;
    this.gy = gy;
    this.gz = gz;
  }

  public SetBlockArgs(int type, Vector3 gridPos) {
    // The casts truncate toward zero, so a grid vector (1.7, -0.2, 3) yields 1, 0, 3.
    this(type, (int) gridPos.x, (int) gridPos.y, (int) gridPos.z);
  }

  @Override
  public String toString() {
    return String.format("t=%d p=%d,%d,%d", type, gx, gy, gz);
  }
}
