/*
 * Makes a sprite give way after a chosen sprite enters the grid cell directly above it. The
 * constructor registers a CellAction handler that triggers once, on the first matching Enter,
 * until reset. In animator mode, the handler disables the renderers and starts the named animator;
 * update then drops collision when the animator reaches fallFrame. In timer mode, the handler
 * records the start time; update then hides the sprite and drops collision after delay seconds.
 * reset rewinds the animator, or shows the sprite again, restores collision and allows another
 * trigger.
 */
package unearth.sprites.modifiers;

import com.badlogic.gdx.math.Vector3;

import unearth.CellAction;
import unearth.Game;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.CellActionArgs;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class HideDelay extends SpriteModifier {
	private float delay;
	/**
	 * Zero until activated in timer mode; the started flag, not this value, keeps update inert
	 * before then.
	 */
	private long start = 0;
	private boolean checkAbove = true;
	/**
	 * Set on the first activation and cleared only by reset, so further entries do nothing.
	 */
	private boolean started;
	/**
	 * Matched against the entering sprite's name, player by default.
	 */
	private String activateTarget = "player";
	private String animatorName;
	private int fallFrame;

	public HideDelay() {
		initEvents();
	}
	
	public void initEvents(){
		// Registering in the constructor means each instance listens for cell actions from
		// creation onward.
		Game.events().register(this, EventType.CellAction, new EventHandler<CellActionArgs>() {
			@Override
			public void handle(CellActionArgs e) throws Exception {
				// Sprites that cannot raise cell events, such as LocalSprite subclasses, never
				// trigger it.
				if (!e.sprite.canRaiseCellEvent()) { 
					return; 
				}
				if (e.sprite.getName().compareTo(activateTarget) == 0) {
					if (e.action == CellAction.Enter) {
						// Copies the grid position because checkActivated subtracts from its
						// argument in place, which would otherwise change the event's cell.
						if (checkActivated(e.cell.getGridPos().cpy())) {
							if (!started) {
								// Use animator to make sprite fall.
								if (animatorName != null) {
									getSprite().disableAllRenderers();
									getSprite().startAnimator(animatorName);
								}
								// Otherwise start timer and hide the sprite after delay.
								else {
									start = System.currentTimeMillis();
								}
								started = true;
							}
						}
					}
				}
			}
		});
	}
	
	public boolean checkActivated(Vector3 targetGridPos) {
		Vector3 spriteGridPos = getSprite().getGridPos().cpy();
		boolean result = false;		
		if (checkAbove) {
			// For example, an entered cell of (4,3,2) becomes (4,2,2), which matches only when
			// this sprite is at (4,2,2).
			if (spriteGridPos.equals(targetGridPos.sub(0, 1, 0))) {
				result = true;
			}
		}
		// With checkAbove off, nothing ever activates.
		return result;
	}
	
	@Override
	public void update(float deltaTime) throws SpriteException {
		Sprite sprite = this.getSprite();
		if (animatorName != null) {
			TileAnimator animator = sprite.getAnimator(this.animatorName);
			// Only the exact frame counts; collision is turned off on every update while the
			// animator shows that frame.
			if (animator.getFrame() == this.fallFrame) {
				// Stop collisions once the fall frame is reached.
				sprite.setCollidable(false);
				sprite.setCollidableAtTop(false);
			}
		}
		else {
			// For example, with a delay of 1.5, the sprite hides on the first update more than
			// 1500 ms after the entry.
			if ((System.currentTimeMillis() - start) / 1000.0f > delay) {
				if (started) {
					start = 0;
					if (sprite.isVisible()) {
						// Hides only if visible, but collision is dropped either way.
						sprite.hide();
					}
					sprite.setCollidable(false);
					sprite.setCollidableAtTop(false);
				}
			}
		}
	}
	
	public float getDelay() { 
		return this.delay; 
	}

	public void setDelay(float value) { 
		this.delay = value; 
	}

	public boolean getCheckAbove() { 
		return checkAbove; 
	}

	public void setCheckAbove(boolean value) { 
		this.checkAbove = value; 
	}
	
	public String getActivateTarget() {
		return activateTarget;
	}

	public void setActivateTarget(String activateTarget) {
		this.activateTarget = activateTarget;
	}

	public String getAnimatorName() {
		return animatorName;
	}

	public void setAnimatorName(String value) {
		this.animatorName = value;
	}

	public int getFallFrame() {
		return fallFrame;
	}

	public void setFallFrame(int value) {
		this.fallFrame = value;
	}
	
	public void reset() throws SpriteException {
		Sprite sprite = this.getSprite();
		// The hasAnimator check lets reset run even if the named animator is absent.
		if (this.animatorName != null && sprite.hasAnimator(this.animatorName)) {
			sprite.getAnimator(this.animatorName).reset();
			sprite.getAnimator(this.animatorName).show();
			// The animator is rewound, shown and stopped, so the next activation plays it from the
			// start.
			sprite.getAnimator(this.animatorName).setRunning(false);
		}
		sprite.setCollidable(true);
		sprite.setCollidableAtTop(true);
		// In timer mode the sprite was hidden, so it shows again.
		if (this.animatorName == null) {
			// Only timer mode hides the sprite, so only then is it shown again.
			sprite.show();
		}
		// Lets the next matching entry trigger again.
		this.started = false;
	}
}
