/*
 * Describes a cell action between an owner sprite and an intruder sprite.
 */
package unearth.events.args;

import unearth.CellAction;
import unearth.events.EventArgs;
import unearth.sprites.Sprite;

/**
 * Event (cell) arguments for CellSpriteAction events.
 */
public class CellSpriteActionArgs extends EventArgs {
  
  public CellAction action;
  
  public Sprite owner;
  
  public Sprite intruder;
  
  public CellSpriteActionArgs(CellAction action, Sprite owner, Sprite intruder) {
    this.action = action;
    this.owner = owner;
    this.intruder = intruder;
  }
  
  @Override
  public String toString() {
    // Prints only the simple class names of the two sprites, so two sprites of the same class log
    // alike. All three fields must be non-null.
    return String.format("action=%s, owner=%s, intruder=%s", 
        action.toString(), owner.getClass().getSimpleName(), intruder.getClass().getSimpleName());
  }
}
