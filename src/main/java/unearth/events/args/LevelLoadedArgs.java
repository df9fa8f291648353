/*
 * Announces that a level finished loading. The level is identified by a string, so its value is
 * not limited to digits.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for LevelLoaded events.
 */
public class LevelLoadedArgs extends EventArgs {
  
  public String levelNumber;
  
  public LevelLoadedArgs(String levelNumber) {
    this.levelNumber = levelNumber;
  }
  
  @Override
  public String toString() {
    return "level=" + levelNumber;
  }
}
