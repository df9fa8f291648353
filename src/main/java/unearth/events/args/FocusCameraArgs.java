/*
 * Holds a world position for the camera to focus on. The field keeps the reference passed in, so
 * later changes to that vector show through.
 */
package unearth.events.args;

import com.badlogic.gdx.math.Vector3;

import unearth.UnearthMath;
import unearth.events.EventArgs;

/**
 * Event arguments for FocusCamera events.
 */
public class FocusCameraArgs extends EventArgs {
  
  public Vector3 pos;
  
  public FocusCameraArgs(Vector3 pos) {
    this.pos = pos;
  }

  @Override
  public String toString() {
    return String.format("p=%s", UnearthMath.toStringFloat(pos));
  }
}
