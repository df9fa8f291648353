/*
 * Holds per-NPC firing and AI settings as plain fields with getters and setters. useAi and smartAi
 * start true, and Mob's setWalkTarget passes the inverse of smartAi to WalkAction.
 */
package unearth.sprites;

import com.badlogic.gdx.math.Vector3;

/**
 * An actor who is not the player.
 */
public class Npc extends Actor {
	
	private int rateOfFire;
	private int fireDirection;
	private Vector3 originalPos;
	
	private boolean useAi = true;
	private boolean smartAi = true;
	
	public int getRateOfFire() {
		return rateOfFire;
	}
	public void setRateOfFire(int rateOfFire) {
		this.rateOfFire = rateOfFire;
	}
	public int getFireDirection() {
		return fireDirection;
	}
	public void setFireDirection(int fireDirection) {
		this.fireDirection = fireDirection;
	}
	public Vector3 getOriginalPos() {
		return originalPos;
	}
	public void setOriginalPos(Vector3 originalPos) {
		// A copy is stored, so later changes to the caller's vector leave the stored position
		// unchanged; a null argument throws NullPointerException.
		this.originalPos = originalPos.cpy();
	}
	public boolean isUseAi() {
		return useAi;
	}
	public void setUseAi(boolean useAi) {
		this.useAi = useAi;
	}
	public boolean isSmartAi() {
		return smartAi;
	}
	public void setSmartAi(boolean smartAi) {
		this.smartAi = smartAi;
	}

}
