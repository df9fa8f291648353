/*
 * Turns a named modifier on or off for the sprite with the given id. toString prints the flag
 * through Boolean.toString, for example enabled=false.
 */
package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for SetModifierEnabled events.
 */
public class SetModifierEnabledArgs extends EventArgs {
  
  public int spriteId;
  
  public String modifier;
  
  public boolean enabled;
  
  public SetModifierEnabledArgs(int spriteId, String modifier, boolean enabled) {
    this.spriteId = spriteId;
    this.modifier = modifier;
    this.enabled = enabled;
  }

  @Override
  public String toString() {
    return String.format("spriteId=%d, modifier=%s, enabled=%s", 
        spriteId, modifier, Boolean.toString(enabled));
  }
}
