package unearth.sprites;

import com.badlogic.gdx.math.Vector3;

import unearth.Game;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.MoveToCellArgs;
import unearth.sprites.actions.WalkAction;
import unearth.sprites.utility.MobType;
import unearth.sprites.utility.SpriteException;
import unearth.state.StateException;

/**
 * Mobs can damage stuff besides the player and are autonomous.
 */
public class Mob extends Npc {
	
	private long lastAttack;
	private float fireRange = 64;	// maximum distance for launching projectile
	private MobType mobType = MobType.Attacker;
	
	public Mob() {
		// Default mob speed; subclasses such as Marvinator override it.
		walkSpeed = 1.5f;
		setWorldSize(new Vector3(38.4f, 64, 38.4f));
	}

	@Override
	public void update(float delta) throws SpriteException {
		super.update(delta);
		
		// show the mob once the player comes near
		Player player = Game.getInst().getPlayer();
		float distance = player.getWorldPos().dst(this.getWorldPos());
		// Shown once the player is within 512 world units; it is never hidden again here.
		if (!isVisible() && distance <= 512) {
			show();
		}
	}

	@Override
	public void initEvents() {
		super.initEvents();
		
		Game.events().register(this, EventType.MoveToCell, new EventHandler<MoveToCellArgs>(){
			@Override
			public void handle(MoveToCellArgs e) throws Exception {
				// MoveToCell events for other sprites are ignored.
				if (e.spriteId == getId())
					setWalkTarget(e.pos, 0);
			}
		}
		);
	}
	
	/**
	 * Mobs can damage any actor.
	 */
	@Override
	public boolean canDamageSprite(Sprite sprite) {
		
		// NOTE: don't call super here - all we check now is Actor
		return sprite instanceof Actor;
	}

	@Override
	protected void die() throws SpriteException {
		getAnimator(WALK_ANIMATOR).hide();
		
		// if the active actor is this one, do the respawn
		if (Game.getInst().getRoom().getActiveActor().getName().equals(getName())) {
			try {
				Game.getInst().deathRespawn();
			} catch (StateException e) {
				throw new SpriteException("could not respawn", e);
			}
		}
		
		// Called after the respawn check, so the walk animation is already hidden.
		super.die();
	}
	
	public void setWalkTarget(Vector3 worldTarget, int removeSteps) throws SpriteException {
		boolean noSmartAi = !isSmartAi();
		tryAction(new WalkAction(this, worldTarget, removeSteps, noSmartAi));
	}

	/**
	 * Walks towards the attack target.
	 */
	public void setAttackTarget(Sprite attackTarget) throws SpriteException {
		// Passes false where setWalkTarget passes the negated smartAi flag, whatever isSmartAi()
		// returns.
		tryAction(new WalkAction(this, attackTarget.getWorldPos(), 0, false));
	}

	@Override
	public int digBlock(Vector3 target) throws SpriteException {
		// Mobs never dig; 0 is always returned.
		return 0;
	}

	@Override
	public boolean canDig(int type) {
		return false;
	}

	public long getLastAttack() {
		return lastAttack;
	}

	public void setLastAttack(long lastAttack) {
		this.lastAttack = lastAttack;
	}

	public float getFireRange() {
		return fireRange;
	}

	public void setFireRange(float fireRange) {
		this.fireRange = fireRange;
	}

	public MobType getMobType() {
		return mobType;
	}

	public void setMobType(MobType mobType) {
		this.mobType = mobType;
	}
	
	
	
	public Actor getMirrorTarget() {
		// Always the player.
		return Game.getInst().getPlayer();
	}

}
