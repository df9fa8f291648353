/*
 * Carries a sprite id and a global variable name. toString formats both and prints a null name as
 * the word null.
 */
package unearth.events.args;

import unearth.events.EventArgs;

public class AnimateNextArgs extends EventArgs {

  public int spriteId;
  
  public String globalVariable;
  
  public AnimateNextArgs(int spriteId, String globalVariable) {
    this.spriteId = spriteId;
    this.globalVariable = globalVariable;
  }
  
  @Override
  public String toString() {
    return String.format("sprite id=%d, global variable=%s", spriteId, globalVariable);
  }
}
