package unearth.events.args;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

import unearth.events.EventArgs;

/**
 * Event arguments for SetVar events, raised by scripts.
 */
public class SetVarArgs extends EventArgs {
  
  public String name;
  
  public Object value;
  
  /**
   * Scripts hand the value in as a LuaValue; it is kept as the plain Java value (Boolean, Integer,
   * Double or String) that the game's vars hold.
   */
  public SetVarArgs(String name, LuaValue value) {
    this.name = name;
    this.value = CoerceLuaToJava.coerce(value, Object.class);
  }
  
  @Override
  public String toString() {
    return "name=" + name + ", value=" + value;
  }
}
