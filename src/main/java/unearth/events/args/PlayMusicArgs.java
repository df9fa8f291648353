/*
 * Names the music to play. toString concatenates, so a null name prints as name=null.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for PlayMusic events.
 */
public class PlayMusicArgs extends EventArgs {
  
  public String name;
  
  public PlayMusicArgs(String name) {
    this.name = name;
  }
  
  @Override
  public String toString() {
    return "name=" + name;
  }
}
