/*
 * Plays the player's button-press animation and switches a button sprite from its off to its on
 * animation partway through. animate must come first: it looks up the button, hides the stand and
 * walk animations, freezes the player and starts the press animation. update, called each frame,
 * switches the button at delayFrames and unfreezes the player once the press animation ends.
 */
package unearth.sprites;

import unearth.Game;
import unearth.sprites.modifiers.TileAnimator;
import unearth.sprites.utility.SpriteException;

public class ButtonPresser {
	
	private Player player;
	private TileAnimator pressAnimator;
	public int delayFrames;
	public boolean running;
	public Sprite button;

	public ButtonPresser(Player player, TileAnimator pressAnimator) {
		this.player = player;
		this.pressAnimator = pressAnimator;
	}

	public void update() throws SpriteException {
		if (running) {
			// An exact frame match is required, so the switch happens only if update runs on that
			// frame. The visibility and running checks keep repeated calls on the same frame from
			// restarting the animation.
			if (delayFrames == pressAnimator.getFrame()) {
				TileAnimator off = button.getAnimator("off");
				TileAnimator on = button.getAnimator("on");
				if (off.isVisible())
					off.hide();
				if (!on.isRunning())
					on.start(true);
			}
			
			if (pressAnimator.hasEnded()) {
				player.freeze(false);
				running = false;
			}
		}
	}
	
	public void animate(int buttonId, int delayFrames) throws SpriteException {
		button = Game.getRoomState().getSprite(buttonId);
		this.delayFrames = delayFrames;
		running = true;
		TileAnimator stand = player.getAnimator(Actor.STAND_ANIMATOR);
		stand.hide();
		TileAnimator walk = player.getAnimator(Actor.WALK_ANIMATOR);
		walk.hide();
		player.freeze(true);
		pressAnimator.start(true);
	}
}
