package unearth.events.args;

import unearth.events.EventArgs;

/**
 * Event arguments for pointer devices.
 */
public class PointerArgs extends EventArgs {
  
  /**
   * We use this to indicate the state of the pointer.
   */
  public enum PointerMode {
    Press,
    Drag,
    Release
  }
  
  /**
   * Which phase of a press, drag or release this report belongs to.
   */
  public PointerMode mode;
  
  public int x;
  
  public int y;

  public int index;
  
  public int button;
  
  public PointerArgs(PointerMode mode, int x, int y, int index, int button) {
    this.mode = mode;
    this.x = x;
    this.y = y;
    this.index = index;
    this.button = button;
  }
  
  @Override
  public String toString() {
    // Logs as e.g. p=10,20, mode=Drag, index=0, button=0.
    return String.format("p=%d,%d, mode=%s, index=%d, button=%d", x, y, mode, index, button);
  }
}
