/*
 * Actor is the base for sprites that move through a block world by one of four mutually exclusive
 * modes per frame: a jump in flight, following a locked pushed sprite, free directional walking,
 * or a queue of ActorActions. update checks them in that priority order and runs only the first
 * that applies. Direction changes are held back while frozen, locked or jumping and applied later,
 * and each applied change moves every directional animator to the matching sprite-sheet column.
 * ButtonX input starts a push by locking onto the sprite in front and raising a MoveToCell event,
 * and onPushFinished either chains the next push or releases the lock.
 */
package unearth.sprites;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.List;

import unearth.Direction;
import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.audio.SoundLoop;
import unearth.blocks.BlockFinder;
import unearth.events.EventType;
import unearth.events.args.MoveToCellArgs;
import unearth.events.args.PlaySoundArgs;
import unearth.events.args.SpriteActionArgs;
import unearth.events.args.SpriteMovedArgs;
import unearth.input.InputAction;
import unearth.input.InputActionState;
import unearth.rooms.Room;
import unearth.sprites.actions.ActorAction;
import unearth.sprites.actions.IdleAction;
import unearth.sprites.actions.WalkAction;
import unearth.sprites.utility.JumpType;
import unearth.sprites.utility.SpriteException;
import unearth.state.EntityCell;

public abstract class Actor extends Sprite {
	/**
	 * Multiplied by the direction ordinal and then halved with integer division in
	 * updateTeleportDirection, so with 1 ordinals 0 and 1 map to column 0, 2 and 3 to column 1,
	 * and so on.
	 */
	private static final int TELEPORT_COLUMN_OFFSET = 1;

	private static final float DEFAULT_WEIGHT = 1f;

	public static final String SLEEP_ANIMATOR = "sleep";

	public static final String PRESS_BUTTON_ANIMATOR = "pressButton";

	public static final String JUMP_ANIMATOR = "jump";

	public static final String PUSH_ANIMATOR = "push";

	public static final String WALK_ANIMATOR = "walk";

	public static final String TELEPORT_START_ANIMATOR = "teleportStart";

	public static final String TELEPORT_FINISH_ANIMATOR = "teleportFinish";

	/**
	 * Grid height above which walking is bounded by the room and jumps and landings get the extra
	 * lower-level checks; at or below it withinRoom accepts any position.
	 */
	public static final int DEFAULT_Y_GRID_POS = 50;

	public static final String STAND_ANIMATOR = "stand";

	private static final float DEFAULT_JUMP_SPEED = 1.0f;

	/**
	 * An Onto jump moves the actor this many 64-unit cells forward and the same number up.
	 */
	private static final int JUMP_ONTO_BLOCK = 1;

	/**
	 * Allows 10% slack on the squared push distance compared in withinPushDist.
	 */
	private static final double PUSH_DIST_ADJUST = 1.1;

	private static final String GAME_SCREEN = "GameScreen";

	private static boolean SHOW_HEALTH = false;

	/**
	 * An Over jump probes and lands this many 64-unit cells ahead, so 128 units.
	 */
	private static final int JUMP_BLOCKS = 2;

	/**
	 * Peak arc height for Over jumps; every other jump type arcs 64 units.
	 */
	private static final float JUMP_HEIGHT = 32f;

	private static final float WALK_SPEED_RATIO = 13f;

	/**
	 * World position plus half the world size, kept current by setWorldPos and used as the origin
	 * of the debug direction line.
	 */
	private Vector3 center = new Vector3();

	private Mesh healthMesh;

	/**
	 * While set, update pins this actor to the target's position plus relativeDistanceToTarget, so
	 * it travels with a sprite it is pushing.
	 */
	private Sprite lockTarget;
	private Vector3 relativeDistanceToTarget;

	private Vector3 jumpStart;
	private Vector3 jumpTarget;
	/**
	 * Runs from 0 to 1 over a jump; a non-zero value is what makes jump() refuse to start another.
	 */
	private float jumpProgress;

	private boolean startWalking;
	/**
	 * Direction requested while turning was not allowed; the last request wins and is applied by
	 * useNextDirection.
	 */
	private Direction nextDirection;

	private SoundLoop walkSoundLoop;

	private ActorAction action;

	/**
	 * Waiting action; updateAction swaps it in only after the current action reports stopped.
	 */
	private ActorAction nextAction;

	private Sprite attackTarget;

	private boolean walking;

	private boolean frozen;

	/**
	 * Latest action refused while frozen, dying or dead; freeze(false) retries it.
	 */
	private ActorAction ignoredAction;

	/**
	 * Set on every frame of free walking with positive speed, so updateWalk calls
	 * onFinishedWalking just once when the speed drops to zero or below.
	 */
	private boolean wasWalking;

	public float walkSpeed = 1.0f;

	/**
	 * True routes movement through the action queue; false makes update use updateWalk instead,
	 * unless the position is locked.
	 */
	private boolean actionWalk = true;

	/**
	 * When false, setIdle leaves the current action untouched.
	 */
	public boolean useActions = true;

	private boolean canJump = true;

	private JumpType jumpType = JumpType.Invalid;

	/**
	 * Set by checkJump when a 128-tall sprite is beside the actor; canLandOn folds it into its
	 * shift and zeroes it on every call.
	 */
	private Vector3 jumpOffsetAdjust = new Vector3();

	private int damageModifier = 1;

	private float walkSpeedRatio = WALK_SPEED_RATIO;

	/**
	 * Timestamp of the previous landing sound, used only for the elapsed-time debug log.
	 */
	private long landSoundLast;

	public Actor() {
		// Footprint is 32 by 32 in x and z, and 64 tall.
		setWorldSize(new Vector3(32, 64, 32));
		addSmokeAnimators();
		setWeight(DEFAULT_WEIGHT);
	}

	@Override
	public void create() throws SpriteException {
		// vertex attributes: position, then one packed colour float
		healthMesh = new Mesh(true, 4, 4, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));

		super.create();

		if (hasAnimator(STAND_ANIMATOR)) {
			startAnimator(STAND_ANIMATOR);
		}

		// Installs an IdleAction as the first current action so updateAction always has something
		// to run after creation.
		setIdle();
	}

	@Override
	public void update(float delta) throws SpriteException {
		super.update(delta);

		// super.update still runs for a frozen or dead actor; only the movement modes and debug
		// line are skipped.
		if (!isFrozen() && !isDead() && !isDieing()) {
			if (jumpTarget != null) {
				updateJump(delta);
			} else if (lockTarget != null) {
				// Uses a copy of the target position so adding the offset never moves the target
				// itself.
				setWorldPos(lockTarget.getWorldPos().cpy().add(relativeDistanceToTarget));
			} else if (!actionWalk & !isPositionLocked()) {
				updateWalk(delta);
			} else {
				updateAction(delta);
			}

			if (Settings.inst().debugSprites) {
				// Debug line runs 100 units from the centre in the facing direction.
				Vector3 dirVector = center.cpy().add(UnearthMath.directionToVector3(getDirection()).mul(100));
				Game.getInst().spriteDebug().showLine(center, dirVector, Color.GREEN.toFloatBits());
			}
		}
	}

	public void updateAction(float delta) throws SpriteException {
		// Handover is two-phase: the running action is first asked to stop, and only in the frame
		// where it reports stopped is the queued action made current and started, so a switch can
		// span several frames.
		if (nextAction != null) {
			if (action != null && !action.isStopped() && !action.isStopping()) {
				action.queueStop();
			}

			if (action == null || action.isStopped()) {
				action = nextAction;
				nextAction = null;
				action.queueStart();
			}
		}

		if (action != null) {

			// A stopped action with nothing queued falls back to idle; a stopped WalkAction also
			// clears the walking flag.
			if (action.isStopped()) {
				if (action instanceof WalkAction) {
					walking = false;
				}

				if (nextAction == null) {
					setIdle();
				}
			}

			// Reads the field again, so if setIdle just replaced the action this updates the new
			// IdleAction.
			action.update(delta);
		}
	}

	public void updateJump(float delta) throws SpriteException {
		// Falling is disabled every frame of the arc and re-enabled only on landing, so gravity
		// cannot pull the actor off its path.
		setCanFall(false);

		// With jump speed 1 and a delta of 0.016, a jump takes about 63 updates.
		jumpProgress += getJumpSpeed() * delta;

		// landed:
		if (jumpProgress >= 1f) {
			// Resetting progress to 0 is what allows the next jump; the position snaps exactly
			// onto the target to remove any overshoot from the last step.
			jumpProgress = 0f;
			setCanFall(true);
			setWorldPos(jumpTarget);
			jumpTarget = null;

			Log.d("elapsed: " + (System.currentTimeMillis() - landSoundLast));

			Game.events().raise(EventType.PlaySound, new PlaySoundArgs(getLandSound()));
			landSoundLast = System.currentTimeMillis();

			// Applies any direction requested during the flight.
			useNextDirection();

			if (hasAnimator(JUMP_ANIMATOR)) {
				if (hasAnimator(STAND_ANIMATOR)) {
					startAnimator(STAND_ANIMATOR);
				}
				// While the game's teleporting flag is true, the stand pose is hidden again right
				// after being started.
				Object teleporting = Game.getInst().getVar("teleporting");
				if (teleporting != null && (Boolean) teleporting) {
					if (hasAnimator(STAND_ANIMATOR)) {
						hideAnimator(STAND_ANIMATOR);
					}
				}
				hideAnimator(JUMP_ANIMATOR);
			}

			// in air:
		} else {
			// The horizontal path is a straight interpolation from start to target; an Onto target
			// is already 64 units higher, so the rise comes from this too.
			Vector3 newPos = jumpStart.cpy().lerp(jumpTarget, jumpProgress);
			float jumpHeight = JUMP_HEIGHT;
			if (jumpType == JumpType.Over) {
				jumpHeight = JUMP_HEIGHT;
			} else {
				jumpHeight = 64f;
			}
			// Sine arc is 0 at both ends and peaks at progress 0.5; for an Over jump at progress
			// 0.25 it adds about 0.707 × 32 ≈ 22.6 units.
			newPos.y += (float) Math.sin(jumpProgress * Math.PI) * jumpHeight;

			setWorldPos(newPos);
			Game.getInst().focusOnPlayer(true);
		}
	}

	private void updateWalk(float delta) throws SpriteException {
		// Falling, pushing or being frozen ends a walk once without moving the actor.
		if (frozen || isFalling() || isPushActive()) {
			if (walking) {
				onFinishedWalking();
			}
		} else {
			BlockFinder bf = Game.getInst().getBlockFinder();

			if (walkSpeed > 0) {
				getAnimator(WALK_ANIMATOR).resume();

				if (hasAnimator(STAND_ANIMATOR)) {
					hideAnimator(STAND_ANIMATOR);
				}

				wasWalking = true;
				// For example a delta of 0.02 with walkSpeed 1 gives a 2-unit step facing north,
				// or 1.5 facing north-east.
				float speed = 100 * delta * getWalkSpeed();
				BlockFinder.WalkInfo wi = bf.getWalkVector(this, getDirection(), getWorldPos(), getWorldSize(), speed);
				Vector3 vector = wi.vector;
				Vector3 newPos = wi.newPos;
				boolean useNewPos = false;

				// A step across open surface is cancelled outright if it would overlap a sprite;
				// otherwise the walk sound loop advances.
				if (wi.directional == BlockFinder.Directional.HasSurface && vector.len() != 0) {
					if (collideWithSpritesAt(newPos)) {
						return;
					}

					try {
						if (walkSoundLoop != null) {
							getWalkSoundLoop().update();
						}
					} catch (UnearthException e) {
						throw new SpriteException("could not update sound loop", e);
					}
					useNewPos = true;
				} else if (wi.directional == BlockFinder.Directional.SpriteInPath) {
					if (!collideWithSpritesAt(newPos)) {
						useNewPos = true;
					}
				} else if (wi.directional == BlockFinder.Directional.SpriteUnderPath) {
					if (bf.collidesWithSpriteBelow(newPos, getWorldSize(), this)) {
						useNewPos = true;
					}
				}

				// The move is committed only inside the room, then announced through a SpriteMoved
				// event and made the camera target.
				if (useNewPos && withinRoom(newPos)) {
					Log.v("walking p=%s", UnearthMath.toStringFloat(newPos));
					setWorldPos(newPos);
					Game.events().raise(EventType.SpriteMoved, new SpriteMovedArgs(this));
					Game.getInst().getCamera().setTarget(true, newPos);
				}
			} else {
				if (wasWalking) {
					wasWalking = false;
					onFinishedWalking();
				}
			}
		}
	}

	private boolean withinRoom(Vector3 newPos) {
		boolean result = false;
		// Only the x and z footprint is tested against the room; for a room starting at x 0 that
		// is 640 wide, a 32-wide actor may stand at x 0 to 608.
		if (UnearthMath.toGridPos(newPos).y > DEFAULT_Y_GRID_POS) {
			Room room = Game.getInst().getRoom();
			Vector3 ws = getWorldSize();
			Vector3 roomBL = room.getBottomLeftCorner();
			Vector3 size = room.getSize();

			if (newPos.x >= roomBL.x && newPos.z >= roomBL.z && newPos.x + ws.x <= roomBL.x + size.x
					&& newPos.z + ws.z <= roomBL.z + size.z) {
				result = true;
			}

		} else {
			result = true;
		}
		return result;
	}

	public boolean collideWithSpritesAt(Vector3 newPos) {
		BlockFinder bf = Game.getInst().getBlockFinder();
		return bf.collidesWithSprite(newPos, getWorldSize(), this);
	}

	private void onFinishedWalking() throws SpriteException {
		walking = false;
		useNextDirection();

		// Unless startWalking is set, the walk pose is swapped for the stand pose, when one
		// exists, and the walk animation rewinds.
		if (!startWalking) {
			if (hasAnimator(STAND_ANIMATOR)) {
				hideAnimator(WALK_ANIMATOR);
				startAnimator(STAND_ANIMATOR);
			}
			getAnimator(WALK_ANIMATOR).reset();
		}
	}

	private void useNextDirection() throws SpriteException {
		if (nextDirection != null) {
			setDirection(nextDirection);
			nextDirection = null;
		}
	}

	@Override
	public void setWorldPos(Vector3 p) {
		super.setWorldPos(p);
		// Keeps center in step with every position set through this override.
		center.set(getWorldPos().cpy().add(getWorldSize().cpy().mul(0.5f)));
	}

	@Override
	public void render() throws SpriteException {
		super.render();
		if (isVisible()) {
			if (SHOW_HEALTH) {
				renderHealth();
			}
		}
	}

	private void renderHealth() {
		float green = Color.toFloatBits(0, 1, 0, 0.5f);
		float red = Color.toFloatBits(1, 0, 0, 0.5f);
		// Float division gives a fraction; for 30 of 40 hit points the 45-unit bar is 33 green and
		// 12 red after truncation.
		float health = (float) getHitPoints() / getMaxHitPoints();
		int healthWidth = (int) (45f * health);
		int damageWidth = 45 - healthWidth;

		drawRect(new Vector3(0, -8, -100), new Vector2(healthWidth, 8), green);
		// The red part starts where green ends and sits at a slightly different depth so the two
		// quads do not share a plane.
		drawRect(new Vector3(healthWidth, -8, -101), new Vector2(damageWidth, 8), red);
	}

	private void drawRect(Vector3 pos, Vector2 size, float color) {
		// @formatter:off
		healthMesh.setVertices(new float[] { pos.x, pos.y, pos.z, color, pos.x + size.x, pos.y, pos.z, color,
				pos.x + size.x, pos.y - size.y, pos.z, color, pos.x, pos.y - size.y, pos.z, color });
		healthMesh.setIndices(new short[] { 0, 1, 2, 3 });
		// @formatter:on

		Vector3 p = UnearthMath.round(getRenderPos());
		// Push and pop keep the translation to the rounded render position from leaking into later
		// drawing.
		Gdx.gl10.glPushMatrix();
		Gdx.gl10.glTranslatef(p.x, p.y, p.z);
		healthMesh.render(GL10.GL_TRIANGLE_FAN, 0, 4);
		Gdx.gl10.glPopMatrix();
	}

	@Override
	public void setDirection(Direction direction) throws SpriteException {
		// Position-locked actors ignore direction changes entirely, while frozen, locked or
		// jumping actors only store the request.
		if (!isPositionLocked()) {
			if (frozen || lockTarget != null || jumpTarget != null) {
				nextDirection = direction;
			} else {
				super.setDirection(direction);

				if (hasAnimator(WALK_ANIMATOR)) {
					updateWalkDirection();
				} else if (hasRenderer(DEFAULT_RENDERER)) {
					// Without a walk animator, the default renderer's source x selects a 128-pixel
					// column per direction, for example ordinal 3 gives 384.
					getRenderer(DEFAULT_RENDERER).getRenderPoint().x = getDirection().ordinal() * 128;
				}

				if (hasAnimator(JUMP_ANIMATOR)) {
					updateJumpDirection();
				}

				if (hasAnimator(PRESS_BUTTON_ANIMATOR)) {
					updatePressButtonDirection();
				}

				if (hasAnimator(TELEPORT_START_ANIMATOR) && hasAnimator(TELEPORT_FINISH_ANIMATOR)) {
					updateTeleportDirection();
				}

				if (hasAnimator(STAND_ANIMATOR)) {
					updateStandDirection();
				}

				if (hasAnimator(PUSH_ANIMATOR)) {
					updatePushDirection();
				}

				if (hasAnimator(DEATH_ANIMATOR)) {
					updateDeathDirection();
				}

				if (hasAnimator(SLEEP_ANIMATOR)) {
					updateSleepDirection();
				}
			}
		}
	}

	private void updateSleepDirection() throws SpriteException {
		getAnimator(SLEEP_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	private void updateDeathDirection() throws SpriteException {
		getAnimator(DEATH_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	private void updatePushDirection() throws SpriteException {
		getAnimator(PUSH_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	private void updateStandDirection() throws SpriteException {
		getAnimator(STAND_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	public void updateWalkDirection() throws SpriteException {
		getAnimator(WALK_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	public void updateJumpDirection() throws SpriteException {
		getAnimator(JUMP_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	public void updatePressButtonDirection() throws SpriteException {
		getAnimator(PRESS_BUTTON_ANIMATOR).setStartColumn(getDirection().ordinal());
	}

	public void updateTeleportDirection() throws SpriteException {
		getAnimator(TELEPORT_START_ANIMATOR).setStartColumn(getDirection().ordinal() * getTeleportColumnOffset() / 2);
		getAnimator(TELEPORT_FINISH_ANIMATOR).setStartColumn(
				getDirection().ordinal() * getTeleportColumnOffset() / 2);
	}

	public int getTeleportColumnOffset() {
		return TELEPORT_COLUMN_OFFSET;
	}

	public void setTargetDestroyed(Sprite s) {
		// Compared by reference, so only the exact sprite being attacked is cleared.
		if (attackTarget == s) {
			attackTarget = null;
		}
	}

	public Vector3 getPositionBelow() {
		// One 64-unit cell below; getPositionAbove subtracts -64, which adds a cell.
		return getWorldPos().cpy().sub(0, 64, 0);
	}

	public Vector3 getPositionAbove() {
		return getWorldPos().cpy().sub(0, -64, 0);
	}

	public int getTileX() {
		return getDirection().ordinal();
	}

	/**
	 * Base versions of these three do nothing and report 0 or false.
	 */
	public int takeAllBlocks(int type) throws UnearthException {
		return 0;
	}

	public int digBlock(Vector3 target) throws SpriteException {
		return 0;
	}

	public boolean canDig(int type) throws SpriteException {
		return false;
	}

	/**
	 * A speed of zero or below makes updateWalk end free walking.
	 */
	public void setWalkSpeed(float walkSpeed) throws SpriteException {
		this.walkSpeed = walkSpeed;
	}

	protected void tryAction(ActorAction action) throws SpriteException {
		// While frozen, dying or dead, only the most recent action is kept for replay; otherwise
		// the new action replaces any queued one, and one that cannot start queues an idle
		// instead.
		if (frozen || isDieing() || isDead()) {
			Log.d("ignoring action");
			this.ignoredAction = action;
		} else if (action.canStart()) {
			this.nextAction = action;

			if (action instanceof WalkAction) {
				// The walking flag goes up as soon as the walk is queued, before the walk has
				// started.
				walking = true;
			}
		} else {
			this.nextAction = new IdleAction(this);
		}
	}

	public void setIdle() throws SpriteException {
		if (useActions) {
			Log.d("actor name:%s setting idle", getName());
			// Unlike tryAction this skips the two-phase handover: the current action is
			// force-stopped and the new IdleAction starts at once.
			nextAction = null;
			if (action != null) {
				action.forceStop();
			}
			action = new IdleAction(this);
			action.queueStart();
		}
	}

	public void tryWalk(Vector3 target) throws SpriteException {
		Log.d("player: try walk: " + UnearthMath.toStringInt(target));
		tryAction(new WalkAction(this, target, 0, false));
	}

	public void freeze(boolean frozen) throws SpriteException {
		this.frozen = frozen;

		useNextDirection();

		// On unfreezing, the held direction is applied first, then the refused action is offered
		// again through tryAction.
		if (!frozen && ignoredAction != null) {
			tryAction(ignoredAction);
			ignoredAction = null;
		}
	}

	public float getWalkSpeed() {
		Direction d = getDirection();
		// North-east and south-west run at 75% speed, so walkSpeed 2 gives 1.5.
		return d == Direction.NorthEast || d == Direction.SouthWest ? walkSpeed * 0.75f : walkSpeed;
	}

	@Override
	protected void die() throws SpriteException {
		// Replaces the inherited death handling with the death animation.
		animateDeath();
	}

	public boolean isBusy() {
		return action != null && !(action instanceof IdleAction);
	}

	public SoundLoop getWalkSoundLoop() {
		return walkSoundLoop;
	}

	public void setWalkSoundLoop(SoundLoop walkSoundLoop) {
		this.walkSoundLoop = walkSoundLoop;
	}

	@Override
	public boolean isCollidable() {
		return !isDead() && !isDieing() && super.isCollidable();
	}

	public void setLockTarget(Sprite lockTarget) {
		this.lockTarget = lockTarget;
	}

	public Sprite getLockTarget() {
		return lockTarget;
	}

	public void setRelativeDistanceToTarget(Vector3 dst) {
		this.relativeDistanceToTarget = dst;
	}

	public void handleInputAction(InputAction inputAction) throws SpriteException {

		// Input is acted on only while the GameScreen is active.
		if (Game.getInst().getScreenController().screenActive(GAME_SCREEN)) {
			if (inputAction == InputAction.ButtonX) {

				EntityCell cell = Game.getRoomState().getGrid().getGridCell(getGridPos());
				if (cell != null) {
					// Every other sprite sharing the actor's cell is sent a SpriteAction event
					// with the facing direction.
					for (Sprite sprite : cell.getSprites()) {
						if (sprite != this) {
							Game.events().raise(EventType.SpriteAction,
									new SpriteActionArgs(sprite, inputAction, getDirection()));
						}
					}
				}

				Vector3 dir = UnearthMath.directionToVector3(getDirection());
				Vector3 frontGP = getGridPos().cpy().add(dir);
				cell = Game.getRoomState().getGrid().getGridCell(frontGP);

				if (cell != null) {
					for (Sprite sprite : cell.getSprites()) {
						// A sprite in the front cell is pushed only if it is moveable, not already
						// moving and not locked, the cell beyond it can hold it, and it is close
						// enough; every qualifying sprite is processed, so the last one ends up as
						// the lock target.
						if (sprite.isMoveable() && sprite.getMoveTarget() == null && !sprite.isPositionLocked()) {
							Vector3 pushTargetGP = frontGP.cpy().add(dir);

							if (canLandOn(UnearthMath.toWorldPos(pushTargetGP), sprite, true)
									&& withinPushDist(sprite)) {
								setLockTarget(sprite);
								Vector3 relativeDistance = getWorldPos().cpy().sub(sprite.getWorldPos());
								setRelativeDistanceToTarget(relativeDistance);
								startPushAnimation();
								Game.events().raise(EventType.MoveToCell,
										new MoveToCellArgs(sprite.getId(), UnearthMath.toWorldPos(pushTargetGP)));
							}
						}
					}
				}
			} else if (inputAction == InputAction.ButtonA) {
				jump();
			}
		}
	}

	private boolean withinPushDist(Sprite pushTarget) {
		double dist = pushTarget.getWorldPosCentered().cpy().dst(getWorldPosCentered());
		dist = Math.pow(dist, 2);

		Vector3 halfSize = getWorldSize().cpy().mul(0.5f);
		Vector3 pushTargetHalfSize = pushTarget.getWorldSize().cpy().mul(0.5f);

		// Limit is the squared x difference of half sizes plus the squared z sum of half sizes; a
		// 32-wide actor and a 64-wide target give 16² + 48² = 2560, which the 1.1 slack makes
		// 2816, a centre distance of about 53 units.
		double pushDist = Math.pow(pushTargetHalfSize.x - halfSize.x, 2) + Math.pow(pushTargetHalfSize.z + halfSize.z, 2);

		return dist <= PUSH_DIST_ADJUST * pushDist;
	}

	private void jump() throws SpriteException {

		// No jump while one is in flight, while pushing, while disabled, dying, dead or falling.
		if (jumpProgress != 0 || lockTarget != null || !canJump || isDieing() || isDead() || isFalling())
			return;

		Vector3 checkTargetWP = getWorldPos().cpy().add(
				UnearthMath.directionToVector3(getDirection()).mul(64f * JUMP_BLOCKS));

		jumpType = checkJump(checkTargetWP);

		if (jumpType != JumpType.Invalid) {
			jumpStart = getWorldPos().cpy();

			if (jumpType == JumpType.Over) {
				// The probe point may already have been shifted back by canLandOn, since it moves
				// its argument in place.
				jumpTarget = checkTargetWP;
			} else if (jumpType == JumpType.Onto) {
				Vector3 offset = UnearthMath.directionToVector3(getDirection()).mul(
						64f * JUMP_ONTO_BLOCK);
				offset.add(0, 64f * JUMP_ONTO_BLOCK, 0);
				jumpTarget = getWorldPos().cpy().add(offset);
			}

			Log.d("jump, start=%s, target=%s", UnearthMath.toStringFloat(jumpStart),
					UnearthMath.toStringFloat(jumpTarget));

			if (hasAnimator(JUMP_ANIMATOR)) {
				if (hasAnimator(STAND_ANIMATOR)) {
					hideAnimator(STAND_ANIMATOR);
				}

				if (hasAnimator(WALK_ANIMATOR)) {
					hideAnimator(WALK_ANIMATOR);
				}

				startAnimator(JUMP_ANIMATOR);
			}
		}
	}

	private JumpType checkJump(Vector3 checkTargetWP) {
		// The search starts from the cell in front; every probe steps wp another 64 units,
		// matching checkGP's one-cell step.
		JumpType result = JumpType.Over;
		Vector3 checkTargetGP = UnearthMath.toGridPos(checkTargetWP);
		Vector3 gp = getGridPos();
		Vector3 wp = getWorldPos().cpy();
		Vector3 dir = UnearthMath.directionToVector3(getDirection());
		BlockFinder bf = Game.getInst().getBlockFinder();

		Vector3 checkGP = gp.cpy().add(dir);
		while (!checkGP.equals(checkTargetGP)) {
			if (!bf.collidesWithSprite(wp.add(dir.cpy().mul(64f)), getWorldSize(), this)) {
				checkGP.add(dir);
			} else {

				// An obstacle in the adjacent cell means an Onto jump: there must be something to
				// stand on one cell up and the actor must fit there, otherwise the jump is
				// refused.
				if (checkGP.dst(gp) == 1) {
					Vector3 checkCenterTarget = getWorldPosCentered().cpy().add(dir.cpy().mul(64f));
					checkCenterTarget.y += 64f;
					if (bf.collidesWithSpriteBelow(checkCenterTarget, new Vector3(), this)) {
						Vector3 checkTarget = getWorldPos().cpy().add(dir.cpy().mul(64f));
						checkTarget.y += 64f;
						if (!bf.collidesWithSprite(checkTarget, getWorldSize(), this)) {
							result = JumpType.Onto;
						} else {
							Log.d("jump onto failed: collide with " + bf.getCollidedSprites());
							result = JumpType.Invalid;
						}
					} else {
						Log.d("jump onto failed: can not land on");
						result = JumpType.Invalid;
					}

					// Above the base height, a 128-tall sprite beside the actor turns the jump
					// back into Over and records a half-footprint adjustment for canLandOn.
					if (getGridPos().y > DEFAULT_Y_GRID_POS) {

						List<EntityCell> cells = Game.getInst().getRoom().getState().getGrid()
								.getWorldCells(wp, getWorldSize());

						for (EntityCell cell : cells) {
							if (cell != null) {
								for (Sprite s : cell.getSprites()) {
									if (s.getWorldSize().y == 128f) {
										result = JumpType.Over;
										jumpOffsetAdjust = dir.cpy().mul(getHalfWorldSize().x, 0, getHalfWorldSize().z);
									}
								}
							}
						}
					}
				} else {
					// An obstacle farther than the adjacent cell blocks an Over jump.
					Log.d("jump over failed: collidable sprite in path");
					result = JumpType.Invalid;
				}
				break;
			}
		}

		// Over jumps still need a landing spot two cells ahead.
		if (result == JumpType.Over && !canLandOn(checkTargetWP, this, false)) {
			result = JumpType.Invalid;
		}

		return result;
	}

	private boolean canLandOn(Vector3 checkTargetWP, Sprite ignoreSprite, boolean ignoreFallThroughBlocks) {
		boolean result = false;

		BlockFinder bf = Game.getInst().getBlockFinder();
		// Alias, not a copy: every shift below moves the caller's vector, and the corners are
		// taken before any shift.
		Vector3 bottomLeft = checkTargetWP;
		Vector3 bottomRight = bottomLeft.cpy().add(getWorldSize().x, 0, 0);
		Vector3 topLeft = bottomLeft.cpy().add(0, 0, getWorldSize().z);
		Vector3 topRight = bottomLeft.cpy().add(getWorldSize().x, 0, getWorldSize().z);

		// All four footprint corners supported means a clean landing, while partial support shifts
		// the landing back one full footprint against the facing, for example (-32, 0, 0) when
		// facing +x with a 32-wide actor.
		if (bf.hasBlockUnder(bottomLeft, ignoreFallThroughBlocks) && bf.hasBlockUnder(bottomRight, ignoreFallThroughBlocks)
				&& bf.hasBlockUnder(topRight, ignoreFallThroughBlocks) && bf.hasBlockUnder(topLeft, ignoreFallThroughBlocks)) {
			result = true;

		} else if (bf.hasBlockUnder(bottomLeft, ignoreFallThroughBlocks) || bf.hasBlockUnder(bottomRight, ignoreFallThroughBlocks)
				|| bf.hasBlockUnder(topRight, ignoreFallThroughBlocks) || bf.hasBlockUnder(topLeft, ignoreFallThroughBlocks)) {

			Vector3 dir = UnearthMath.directionToVector3(getDirection());
			Vector3 offset = dir.mul(-1f);
			offset.mul(getWorldSize().x, 0, getWorldSize().z);
			checkTargetWP.add(offset);

			result = true;

		} else {
			Log.d("land on failed: no block at land position ");
		}

		// Above the base height the corners are also checked one cell lower, pushed half a
		// footprint forward, and partial support there shifts back again including
		// jumpOffsetAdjust.
		if (getGridPos().y > DEFAULT_Y_GRID_POS) {
			Vector3 halfSize = getHalfWorldSize();
			Vector3 dir = UnearthMath.directionToVector3(getDirection());
			Vector3 fallingOffset = dir.cpy().mul(halfSize.x, 0, halfSize.z);
			Vector3 bl = bottomLeft.cpy().add(0, -64f, 0).add(fallingOffset);
			Vector3 br = bottomRight.cpy().add(0, -64f, 0).add(fallingOffset);
			Vector3 tl = topLeft.cpy().add(0, -64f, 0).add(fallingOffset);
			Vector3 tr = topRight.cpy().add(0, -64f, 0).add(fallingOffset);

			if (bf.hasBlockUnder(bl, ignoreFallThroughBlocks) && bf.hasBlockUnder(br, ignoreFallThroughBlocks)
					&& bf.hasBlockUnder(tl, ignoreFallThroughBlocks) && bf.hasBlockUnder(tr, ignoreFallThroughBlocks)) {
				result = true;
			} else if (bf.hasBlockUnder(bl, ignoreFallThroughBlocks) || bf.hasBlockUnder(br, ignoreFallThroughBlocks)
					|| bf.hasBlockUnder(tl, ignoreFallThroughBlocks) || bf.hasBlockUnder(tr, ignoreFallThroughBlocks)) {
				Vector3 offset = dir.mul(-1f);
				offset.mul(getWorldSize().x, 0, getWorldSize().z).add(jumpOffsetAdjust);
				checkTargetWP.add(offset);

				result = true;
			}
		}
		jumpOffsetAdjust.set(0, 0, 0);

		// Landing on top of a sprite also counts as supported.
		if (bf.collidesWithSpriteBelow(checkTargetWP, getWorldSize(), ignoreSprite)) {
			result = true;
		}

		// A collision at the target is retried half a footprint back, and that shift stays in the
		// vector; the landing fails only if it still collides.
		if (bf.collidesWithSprite(checkTargetWP.cpy(), getWorldSize(), ignoreSprite)) {
			Vector3 dir = UnearthMath.directionToVector3(getDirection());
			Vector3 offset = dir.mul(-1f);
			offset.mul(getHalfWorldSize().x, 0, getHalfWorldSize().z);

			if (bf.collidesWithSprite(checkTargetWP.add(offset), getWorldSize(), ignoreSprite)) {
				Log.d("land on failed: collide with " + bf.getCollidedSprites());
				result = false;
			}
		}

		return result;
	}

	public boolean isWalking() {
		return walking;
	}

	public void setWalking(boolean walking) {
		this.walking = walking;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public int getDamageModifier() {
		return damageModifier;
	}

	public void setDamageModifier(int damageModifier) {
		this.damageModifier = damageModifier;
	}

	public float getJumpSpeed() {
		return DEFAULT_JUMP_SPEED;
	}

	public Vector3 getCenter() {
		return center;
	}

	public void setCenter(Vector3 center) {
		this.center = center;
	}

	@Override
	public void reset() throws UnearthException {
		super.reset();

		// Clears all action, push and jump state, leaving no current action until one is queued;
		// speed, jump permission, walk mode and damage modifier keep their values.
		attackTarget = null;
		action = null;
		nextAction = null;
		startWalking = false;
		frozen = false;
		ignoredAction = null;
		walking = false;
		wasWalking = false;
		lockTarget = null;
		relativeDistanceToTarget = null;
		jumpTarget = null;
		jumpProgress = 0;
		jumpStart = null;
	}

	public void addExternalMove(Vector3 externalMove) {
		// External displacement is ignored during a jump so it cannot disturb the arc.
		if (jumpTarget == null && externalMove != null) {
			setWorldPos(getWorldPos().cpy().add(externalMove));
			Game.getInst().focusOnPlayer(true);
		}
	}

	public void startPushAnimation() throws SpriteException {
		if (hasAnimator(PUSH_ANIMATOR)) {
			startAnimator(PUSH_ANIMATOR);
			hideAnimator(WALK_ANIMATOR);
		}

		if (hasAnimator(STAND_ANIMATOR)) {
			hideAnimator(STAND_ANIMATOR);
		}
	}

	public void finishPushAnimation() throws SpriteException {
		if (hasAnimator(PUSH_ANIMATOR)) {
			// The stand pose is preferred over the walk pose when a push ends.
			if (hasAnimator(STAND_ANIMATOR)) {
				startAnimator(STAND_ANIMATOR);
			} else if (hasAnimator(WALK_ANIMATOR)) {
				startAnimator(WALK_ANIMATOR);
			}
			hideAnimator(PUSH_ANIMATOR);
		}
	}

	public boolean isActionWalk() {
		return actionWalk;
	}

	public void setActionWalk(boolean actionWalk) {
		this.actionWalk = actionWalk;
	}

	public float getWalkSpeedRatio() {
		return walkSpeedRatio;
	}

	public void setWalkSpeedRatio(float walkSpeedRatio) {
		this.walkSpeedRatio = walkSpeedRatio;
	}

	public Vector3 getJumpTarget() {
		return jumpTarget;
	}

	public void setJumpTarget(Vector3 jumpTarget) {
		this.jumpTarget = jumpTarget;
	}

	public boolean isCanJump() {
		return canJump;
	}

	public void setCanJump(boolean canJump) {
		this.canJump = canJump;
	}

	public void onPushFinished() throws SpriteException {
		// While ButtonX is still pressed and the next cell can hold the locked sprite, the lock is
		// kept with a fresh offset and another move is raised; this path does not repeat the
		// push-distance check.
		if (Game.getInst().getInputActionStates().get(InputAction.ButtonX) == InputActionState.Pressed) {
			Vector3 dir = UnearthMath.directionToVector3(getDirection());
			Vector3 frontGP = getGridPos().cpy().add(dir);
			Vector3 pushTargetGP = frontGP.cpy().add(dir);

			if (canLandOn(UnearthMath.toWorldPos(pushTargetGP), getLockTarget(), true)) {
				Vector3 relativeDistance = getWorldPos().cpy().sub(getLockTarget().getWorldPos());
				setRelativeDistanceToTarget(relativeDistance);
				startPushAnimation();
				Game.events().raise(EventType.MoveToCell,
						new MoveToCellArgs(getLockTarget().getId(), UnearthMath.toWorldPos(pushTargetGP)));
				return;
			}
		}

		// Otherwise the lock is dropped and the pre-push pose restored.
		setLockTarget(null);
		finishPushAnimation();
	}

	public float enteredPercentage(Vector3 otherWP, Vector3 otherWS) {
		Vector3 actorWP = getWorldPos();
		Vector3 actorWS = getWorldSize();
		Vector2 actorBL = new Vector2(actorWP.x, actorWP.z);
		Vector2 actorTL = new Vector2(actorWP.x, actorWP.z + actorWS.z);
		Vector2 actorBR = new Vector2(actorWP.x + actorWS.x, actorWP.z);

		Vector2 spriteBL = new Vector2(otherWP.x, otherWP.z);
		Vector2 spriteTL = new Vector2(otherWP.x, otherWP.z + otherWS.z);
		Vector2 spriteBR = new Vector2(otherWP.x + otherWS.x, otherWP.z);

		// For overlapping boxes the overlap spans from the larger left and bottom edges to the
		// smaller right and top edges; a 32 by 32 actor at x 0 and an equal box at x 16 give 16 ×
		// 32 / 1024 = 0.5.
		float intersectionBLX = actorBL.x >= spriteBL.x ? actorBL.x : spriteBL.x;
		float intersectionBLY = actorBL.y >= spriteBL.y ? actorBL.y : spriteBL.y;
		float intersectionTLY = actorTL.y <= spriteTL.y ? actorTL.y : spriteTL.y;
		float intersectionBRX = actorBR.x <= spriteBR.x ? actorBR.x : spriteBR.x;

		float actorArea = actorWS.x * actorWS.z;
		float intersectionArea = (intersectionBRX - intersectionBLX) * (intersectionTLY - intersectionBLY);
		return intersectionArea / actorArea;
	}
}
