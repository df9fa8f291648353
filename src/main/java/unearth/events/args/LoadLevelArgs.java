/*
 * Requests that a level be loaded, optionally with a spawn position.
 */
package unearth.events.args;

import com.badlogic.gdx.math.Vector3;

import unearth.events.EventArgs;

public class LoadLevelArgs extends EventArgs {

  public String level;

  /**
   * Stays null when the one-argument constructor is used, so readers must check it before use.
   */
  public Vector3 spawnPos;
  
  public LoadLevelArgs(String level) {
    this.level = level;
  }
  
  public LoadLevelArgs(String level, int x, int y, int z) {
    this.level = level;
    this.spawnPos = new Vector3(x, y, z);
  }

  @Override
  public String toString() {
    return null;
  }
}
