/*
 * Models one object placed in the world as an axis-aligned box with a world position and size.
 * Each frame it can slide toward a move target, drop under gravity, or be pushed one cell, and it
 * takes damage until it dies. Drawing is left to a table of named modifiers (animators, renderers,
 * timers, controllers), which are kept in step with the sprite's render position. Set-up must come
 * before create(): moveable and the animator chain decide which event handlers create() registers.
 * After that the game calls update(delta) and then render() each frame. State can be written to
 * and read back from XML elements.
 */
package unearth.sprites;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unearth.Direction;
import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.blocks.Block;
import unearth.blocks.BlockFinder;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.AnimateNextArgs;
import unearth.events.args.CellActionArgs;
import unearth.events.args.CellSpriteActionArgs;
import unearth.events.args.MoveToCellArgs;
import unearth.events.args.PlaySoundArgs;
import unearth.events.args.PositionLockedArgs;
import unearth.events.args.SpriteHitPointsArgs;
import unearth.sprites.dynamic.DynamicSpriteDataGroup;
import unearth.sprites.local.Line;
import unearth.sprites.modifiers.AnimatorChain;
import unearth.sprites.modifiers.ChainedAnimator;
import unearth.sprites.modifiers.Conveyor;
import unearth.sprites.modifiers.DamageFrame;
import unearth.sprites.modifiers.FlashTimer;
import unearth.sprites.modifiers.HideDelay;
import unearth.sprites.modifiers.MovementController;
import unearth.sprites.modifiers.SpriteModifier;
import unearth.sprites.modifiers.TileAnimator;
import unearth.sprites.modifiers.TileRenderer;
import unearth.sprites.utility.BlockAlign;
import unearth.sprites.utility.SpriteException;
import unearth.state.EntityCell;

/** Basic sprite class for use in the map. */
public class Sprite {

    public static final int ANIMATE_FRAMES = 8;
    /**
     * Side length of the square footprint, centred under the sprite, that checkFalling probes for
     * support; HALF_CHECK_FALL_SIZE is 1.5, so the probe spans centre ±1.5 on x and z.
     */
    public static final float CHECK_FALL_SIZE = 3f;
    private static final boolean COLLIDABLE_AT_TOP_DEFAULT = false;
    private static final boolean COLLIDABLE_DEFAULT = true;
    public static final String DEATH_ANIMATOR = "death";
    public static final int DEFAULT_HIT_POINTS = 10;
    public static final Direction DEFAULT_DIRECTION = Direction.South;
    public static final String DEFAULT_RENDERER = "default";
    /**
     * Multiplies the per-frame fall distance from the gravity formula so the drop is visible on
     * the world scale.
     */
    public static final float FALL_SPEED_ADJUST = 50f;
    /**
     * Default for fallThreshold; a falling sprite whose next y would drop below it dies.
     */
    public static final float FALL_THRESHOLD = 3136f;
    public static final float GRAVITY = 9.8f;
    public static final float HALF_CHECK_FALL_SIZE = CHECK_FALL_SIZE / 2f;
    private static final String MOVEMENT_CONTROLLER = "movementController";
    public static final String SMOKE_EAST_ANIMATOR = "smokeEast";
    public static final String SMOKE_SOUTH_ANIMATOR = "smokeSouth";
    
    private static final boolean VISIBLE_DEFAULT = true;
    /**
     * Shared counter behind the ids given out by the constructor.
     */
    private static int nextId = 1;

    /**
     * Default size is a 64-unit cube; alignToCenter does nothing while the size still equals this
     * value.
     */
    private Vector3 worldSize = UnearthMath.newVector3(64f);
    /**
     * Owned by the sprite and changed in place by setWorldPos through set(), so any reference from
     * getWorldPos sees later moves.
     */
    private Vector3 worldPos = new Vector3();

    private boolean visible = VISIBLE_DEFAULT;
    private boolean created;
    private boolean deletePending;

    private int hitPoints = DEFAULT_HIT_POINTS;
    private int maxHitPoints = DEFAULT_HIT_POINTS;

    private Color colour = Color.WHITE;
    private boolean invincible;
    /**
     * Only while true does setWorldPos push position changes into the room's grid cells.
     */
    private boolean inState = false;
    private float projectileDistance = 32f;
    private boolean canFall = false;
    private boolean falling;
    /**
     * Fall state: start and target of the current drop and the downward speed, which grows by
     * GRAVITY each second.
     */
    private Vector3 fallStart;
    private Vector3 fallTarget;
    private float fallVelocity;
    /**
     * Ids of projectiles that already hit this sprite, so one projectile is counted once.
     */
    private ArrayList<Integer> hits = new ArrayList<Integer>();
    private boolean dead;
    private boolean dieing;
    private String name;
    private Direction direction = DEFAULT_DIRECTION;
    private EntityCell singleParent;
    private boolean centerOnCreate = false;
    /**
     * Animators, renderers and other modifiers share this one name-keyed table, so a new entry
     * replaces any entry with the same name. Hashtable iteration order is unspecified, so update
     * and render order across modifiers is not the insertion order.
     */
    private Hashtable<String, SpriteModifier> modifiers = new Hashtable<String, SpriteModifier>();
    private AnimatorChain animatorChain;
    private Vector3 renderPos = new Vector3();
    private Vector3 renderPosOffset = new Vector3();
    private boolean collidableAtTop = COLLIDABLE_AT_TOP_DEFAULT;
    private boolean collidable = COLLIDABLE_DEFAULT;
    private float moveSpeed = 0.5f;
    /**
     * Non-null moveTarget means a move is running; moveProgress goes from 0 to 1 along moveStart
     * to moveTarget.
     */
    private Vector3 moveTarget;
    private Vector3 moveStart;
    private boolean moveable;
    private float moveProgress;
    private float fallThreshold = FALL_THRESHOLD;
    /**
     * Push state: pushAlpha goes from 0 to 1 between pushStart and pushTarget while pushActive
     * holds.
     */
    private boolean pushActive;
    private Vector3 pushTarget;
    private float pushSpeed;
    private Vector3 pushStart;
    private float pushAlpha;
    /**
     * When false, initEvents skips the CellAction handler, and actions raised by this sprite are
     * ignored by other sprites' handlers.
     */
    private boolean canRaiseCellEvent = true;
    private float totalMoveDistance;
    private String scrapeSound;
    private String landSound;
    private float weight;
    private boolean createDebugFrame;
    private boolean positionLocked;
    private int id;
    /**
     * Cells this sprite occupies; the CellAction handler relays actions only for cells listed
     * here.
     */
    private ArrayList<EntityCell> parentCells;
    /**
     * Offset applied by the last step of updateMove, so callers can see how far the sprite moved
     * that frame.
     */
    private Vector3 moveDist;
    /**
     * Stays null unless the constructor asked for debug lines; showDebugFrame checks the same
     * flag, so render never walks a null list.
     */
    private ArrayList<Line> debugLines;

    /**
     * Default construction asks for debug lines; they are only drawn when the debug setting is on.
     */
    public Sprite() {
        this(true);
    }
    
    /**
     * Ids come from a static counter starting at 1, so each sprite in a run gets a distinct id
     * unless setId gives it another.
     * Event handlers use it to pick out events meant for this sprite.
     */
    public Sprite(boolean createDebugLines) {
        createDebugFrame = createDebugLines;
        id = nextId++;
        parentCells = new ArrayList<EntityCell>();
        if (createDebugLines) {
            debugLines = new ArrayList<Line>();
        }
    }

    /**
     * Called from create(); moveable and animatorChain must already be set, or the matching
     * handlers are never registered. Handlers filter by getId(), so changing the id after this
     * point changes which events they accept.
     */
    public void initEvents() {
        if (canRaiseCellEvent()) {
            Game.events().register(this, EventType.CellAction,
                new EventHandler<CellActionArgs>() {
                    @Override
                    public void handle(CellActionArgs e) throws Exception {
                        // The action's source must allow cell events; otherwise the action is
                        // dropped before any relay.
                        if (!e.sprite.canRaiseCellEvent()) {
                            return;
                        }
                        // Relays an action only when it happens in a cell this sprite occupies and
                        // comes from another sprite, so a sprite never receives its own action.
                        if (getParentCells().contains(e.cell) && e.sprite != Sprite.this) {
                            Game.events().raise(EventType.CellSpriteAction, new CellSpriteActionArgs(e.action, Sprite.this, e.sprite));
                        }
                    }
                });
        }
        if (moveable) {
            Game.events().register(this, EventType.MoveToCell,
                new EventHandler<MoveToCellArgs>() {
                    @Override
                    public void handle(MoveToCellArgs e) throws Exception {
                    	if (e.spriteId == getId()) {
	                        setMoveTarget(e.pos);
	                        // Start and target are copies, so later changes to worldPos or to the
	                        // event's vector do not move the path. totalMoveDistance fixes the
	                        // scale that updateMove uses for its progress step.
	                        moveStart = worldPos.cpy();
	                        totalMoveDistance = moveStart.dst(moveTarget);
                    	}
                    }
                });
        }
        // Only a sprite whose data groups included an animatorChain gets AnimateNext handling.
        if (animatorChain != null) {
            Game.events().register(this, EventType.AnimateNext,
                new EventHandler<AnimateNextArgs>() {
                    @Override
                    public void handle(AnimateNextArgs e) throws Exception {
                    	if (e.spriteId == getId()) {
	                        animatorChain.setGlobalVariableName(e.globalVariable);
	                        animatorChain.startNextAnimator();
                    	}
                    }
                });
        }
        // A second handler on the same moveable flag lets move events lock or unlock this sprite's
        // position.
        if (moveable) {
            Game.events().register(this, EventType.PositionLocked,
                new EventHandler<PositionLockedArgs>() {
                    @Override
                    public void handle(PositionLockedArgs e) throws Exception {
                    	if (e.spriteId == getId()) {
                    		setPositionLocked(e.locked);
                    	}
                    }
                });
        }
    }

    /**
     * Base sprites accept damage from any sprite.
     */
    public boolean canDamageSprite(Sprite sprite) {
        return true;
    }

    public boolean canRaiseCellEvent() {
        return canRaiseCellEvent;
    }

    /**
     * Also needs created, so no debug geometry is built or drawn before create() runs.
     */
    public boolean showDebugFrame() {
        return createDebugFrame && created && Settings.inst().debugSprites;
    }

    /** Called when the sprite should create its resources. */
    public void create() throws SpriteException {
        if (centerOnCreate) {
            // Centring comes before handler registration and before created is set, so the debug
            // frame built below matches the centred position.
            alignToCenter();
        }
        initEvents();
        created = true;
        
        if (showDebugFrame()) {
            // Twelve lines, one for each edge of the sprite's box, filled in by updateDebugFrame.
            for (int i = 0; i < 12; i++) {
                Line line = new Line();
                line.create();
                debugLines.add(line);
            }
        } else {
            return;
        }
        
        updateDebugFrame();
    }

    /**
     * Centres on x and z only, with no extra offset.
     */
    private void alignToCenter() {
        alignToCenter(new Vector3());
    }

    /**
     * Snaps the position with roundToBlock, adds the x/z centring offset plus any extra offset,
     * and shifts rendering back by the same amount so the image stays put while the box moves into
     * the cell's middle. Example: size 32 gives a centre offset of 16 on x and z.
     */
    private void alignToCenter(Vector3 offset) {
        if (!getWorldSize().equals(UnearthMath.newVector3(64f))) {
            Vector3 centerPos = getBlockCenterPos();
            // Zeroing y keeps the sprite on the cell floor rather than raising it to mid-height.
            centerPos.y = 0f;
            Vector3 newWorldPos = getWorldPos().cpy();
            UnearthMath.roundToBlock(newWorldPos);
            newWorldPos.add(centerPos);
            newWorldPos.add(offset);
            setWorldPos(newWorldPos);
            Vector3 xzNegOffset = centerPos.cpy();
            xzNegOffset.mul(-1f);
            Vector3 renderOffset = UnearthMath.toRenderPos(xzNegOffset);
            setRenderPosOffset(renderOffset);
        }
    }

    /**
     * Offset that puts a box of this size in the middle of a 64-unit cube: (64 − size) / 2 on each
     * axis. Example: size (32, 48, 16) gives (16, 8, 24).
     */
    public final Vector3 getBlockCenterPos() {
        Vector3 offset = new Vector3();
        offset.add(64f);
        offset.sub(getWorldSize());
        offset.mul(0.5f);
        return offset;
    }

    /** Called when the sprite should update its data. */
    public void update(float delta) throws SpriteException {
        // A finished death animation turns dieing into dead. The animator is reset so this check
        // does not fire again on later frames.
        if (hasAnimator(DEATH_ANIMATOR) && getAnimator(DEATH_ANIMATOR).hasEnded()) {
            setDieing(false);
            setDead(true);
            getAnimator(DEATH_ANIMATOR).reset();
        }
        // Move, fall and push run in that order before the modifiers, so modifiers see this
        // frame's final position.
        updateMove(delta);
        updateFall(delta);
        updatePush(delta);
        for (Map.Entry<String, SpriteModifier> e : modifiers.entrySet()) {
            SpriteModifier m = e.getValue();
            m.update(delta);
        }
    }

    /**
     * Steps along the straight path to moveTarget. When progress reaches 1, it snaps exactly onto
     * the target and ends the move.
     */
    private void updateMove(float delta) throws SpriteException {
        if (moveTarget != null) {
            // A moving sprite cannot fall. This class sets canFall back to true only in reset, so
            // it stays off after the move unless setCanFall is called.
            setCanFall(false);
            // Progress rises by 64·speed·delta per unit of path length. Example: speed 0.5, delta
            // 0.016, distance 64 gives 0.008 per frame, so the move takes 125 such frames.
            moveProgress += moveSpeed * delta * 64f / totalMoveDistance;
            if (moveProgress >= 1f) {
                moveProgress = 0f;
                moveDist = moveTarget.cpy().sub(getWorldPos());
                // Snapping to the target removes the overshoot the last progress step could add.
                setWorldPos(moveTarget);
                moveTarget = null;
                // The room's active actor is told when a move it had locked onto this sprite has
                // finished.
                Actor actor = Game.getInst().getRoom().getActiveActor();
                if (actor.getLockTarget() == this) {
                    actor.onPushFinished();
                }
            } else {
                Vector3 move = moveTarget.cpy().sub(moveStart).mul(moveProgress);
                Vector3 newPos = moveStart.cpy().add(move);
                moveDist = newPos.cpy().sub(getWorldPos());
                setWorldPos(newPos);
            }
        }
    }

    /**
     * Interpolates linearly from pushStart to pushTarget. Example: pushSpeed 64 and delta 0.25 add
     * 0.25 per update, so the push ends on the fourth update. Alpha is clamped at 1 so the last
     * step lands exactly on the target.
     */
    private void updatePush(float delta) {
        if (pushActive) {
            pushAlpha += pushSpeed / 64f * delta;
            if (pushAlpha >= 1f) {
                pushAlpha = 1f;
                pushActive = false;
            }
            Vector3 lerp = pushStart.cpy().lerp(pushTarget, pushAlpha);
            Log.d("a=%f l=%s", pushAlpha, lerp);
            setWorldPos(lerp);
        }
    }

    /**
     * Starts a one-cell push along vector, which is scaled by 64 per component. It is ignored
     * while a push is running, when the direction is diagonal, or when the target cell is not
     * empty. It is also ignored when the target and the two cells below it are all empty, so a
     * push never starts over a drop deeper than two cells.
     */
    public void setPushVector(Vector3 vector, float speed) throws SpriteException {
        if (pushActive) {
            return;
        }
        Direction direction;
        try {
            // An 8-way lookup, so diagonal inputs can be told apart and rejected below.
            direction = UnearthMath.vectorToDirection(vector, 8);
        } catch (UnearthException ex) {
            throw new SpriteException("could not get direction", ex);
        }
        if (UnearthMath.isDiagonal(direction)) {
            Log.d("ignoring diagonal push");
            return;
        }
        BlockFinder finder = Game.getInst().getBlockFinder();
        Vector3 blockVector = vector.cpy().mul(64f);
        Vector3 roundPos = getWorldPos().cpy();
        UnearthMath.roundToBlock(roundPos);
        // The target comes from the snapped position, so a sprite that sits partly off the grid
        // still moves by whole cells.
        Vector3 p = roundPos.cpy().add(blockVector);
        int type = finder.getGridBlock(UnearthMath.toGridPos(p));
        // Only an empty target cell allows a push; any other block type leaves the sprite where it
        // is.
        if (type == Block.NONE) {
            int typeBelow1 = finder.getGridBlock(UnearthMath.toGridPos(p).sub(0f, 1f, 0f));
            if (typeBelow1 == Block.NONE) {
                int typeBelow2 = finder.getGridBlock(UnearthMath.toGridPos(p).sub(0f, 2f, 0f));
                if (typeBelow2 == Block.NONE) {
                    return;
                }
            }
            // pushStart is the snapped position, so a sprite that was off-grid jumps onto the grid
            // on the first push frame.
            pushStart = roundPos;
            pushSpeed = speed;
            pushTarget = p;
            pushAlpha = 0f;
            pushActive = true;
            if (scrapeSound != null) {
                Game.events().raise(EventType.PlaySound, new PlaySoundArgs(scrapeSound, this));
            }
        }
    }

    /**
     * Does nothing unless canFall is set. When a drop begins it fixes start, target and an initial
     * speed of 5. Each frame after that it moves along the start–target line in proportion to the
     * vertical distance covered, until it lands or crosses the fall threshold.
     */
    public void updateFall(float delta) throws SpriteException {
        if (!canFall) {
            return;
        }
        if (!falling) {
            // A null result means the sprite is supported; otherwise it is the grid cell the
            // sprite lands on.
            Vector3 fallingTarget = checkFalling();
            if (fallingTarget != null) {
                falling = true;
                fallStart = getWorldPos();
                // Landing is one cell above the supporting cell that checkFalling found.
                fallTarget = UnearthMath.toWorldPos(fallingTarget.add(0f, 1f, 0f));
                Vector3 dir = UnearthMath.directionToVector3(direction);
                // The landing point is moved half the sprite's size in its facing direction, so
                // the sprite falls forward off an edge instead of straight down.
                fallTarget.x = fallStart.x + dir.x * getHalfWorldSize().x;
                fallTarget.z = fallStart.z + dir.z * getHalfWorldSize().z;
                fallVelocity = 5f;
            }
        }
        if (falling) {
            float newFallVelocity = fallVelocity + GRAVITY * delta;
            // Distance this frame from v·t + ½·g·t², scaled by FALL_SPEED_ADJUST. Example: v 5 and
            // delta 0.1 give (0.5 + 0.049) × 50 = 27.45 units, and the speed becomes 5.98.
            float ds = (fallVelocity * delta) + (0.5f * GRAVITY * delta * delta);
            ds *= FALL_SPEED_ADJUST;
            float newPosY;
            newPosY = getWorldPos().y - ds;
            // Dying also clears canFall, so once the drop ends no new fall check starts.
            if (newPosY < getFallThreshold() && !isDieing()) {
                die();
                canFall = false;
            }
            // Fraction of the vertical drop done so far; the same fraction sets x and z along the
            // line.
            float fallProgress = (fallStart.y - newPosY) / (fallStart.y - fallTarget.y);
            Vector3 newPos = fallStart.cpy().lerp(fallTarget, fallProgress);
            // Past 1 the position snaps to the target, falling ends, and the land sound plays
            // once.
            if (fallProgress > 1.0f) {
                newPos = fallTarget;
                falling = false;
                if (landSound != null) {
                    Game.events().raise(EventType.PlaySound, new PlaySoundArgs(landSound));
                }
            }
            fallVelocity = newFallVelocity;
            setWorldPos(newPos);
        }
    }

    /**
     * Returns null when the sprite is held up: by a sprite just below a 3×3 footprint at its
     * centre, or by a NORMAL block under any corner of that footprint. Otherwise it walks down one
     * grid row at a time until a corner finds a NORMAL block, a sprite blocks the footprint, or
     * the grid size is passed. It returns the grid cell under the sprite's centre at the row where
     * the walk stopped.
     */
    public Vector3 checkFalling() {
        // check block below for type (if fallable, if it is, do anim)
        BlockFinder bf = Game.getInst().getBlockFinder();
        Vector3 gp;
        // Standing on another sprite counts as support before any block is checked.
        if (bf.collidesWithSpriteBelow(getWorldPosCentered().cpy().sub(HALF_CHECK_FALL_SIZE, 0f, HALF_CHECK_FALL_SIZE), new Vector3(CHECK_FALL_SIZE, 0f, CHECK_FALL_SIZE), this)) {
            gp = null;
        } else {
	        // The four corners of the probe square can fall in different grid cells when the
	        // centre is near a cell edge, so each one is looked up.
	        Vector3 bottomLeft = getWorldPosCentered().cpy().sub(HALF_CHECK_FALL_SIZE, 0f, HALF_CHECK_FALL_SIZE);
	        Vector3 bottomRight = bottomLeft.cpy().add(CHECK_FALL_SIZE, 0f, 0f);
	        Vector3 topLeft = bottomLeft.cpy().add(0f, 0f, CHECK_FALL_SIZE);
	        Vector3 topRight = bottomLeft.cpy().add(CHECK_FALL_SIZE, 0f, CHECK_FALL_SIZE);
	        Vector3 gp1 = UnearthMath.toGridPos(bottomLeft).sub(0f, 1f, 0f);
	        Vector3 gp2 = UnearthMath.toGridPos(bottomRight).sub(0f, 1f, 0f);
	        Vector3 gp3 = UnearthMath.toGridPos(topLeft).sub(0f, 1f, 0f);
	        Vector3 gp4 = UnearthMath.toGridPos(topRight).sub(0f, 1f, 0f);
	        int targetType1 = bf.getGridBlock(gp1);
	        int targetType2 = bf.getGridBlock(gp2);
	        int targetType3 = bf.getGridBlock(gp3);
	        int targetType4 = bf.getGridBlock(gp4);
	        // One NORMAL block under any corner is enough to stand on.
	        if (targetType1 == Block.NORMAL || targetType2 == Block.NORMAL || targetType3 == Block.NORMAL || targetType4 == Block.NORMAL) {
	            gp = null;
	        } else {
	            // gp tracks the cell under the centre and moves down in step with the four corner
	            // cells.
	            gp = UnearthMath.toGridPos(getWorldPosCentered()).sub(0f, 1f, 0f);
	            int max = Game.getRoomState().getGrid().getSize();
	            boolean collidesWithSpriteBelow = false;
	            while (!(targetType1 == Block.NORMAL || targetType2 == Block.NORMAL || targetType3 == Block.NORMAL || targetType4 == Block.NORMAL || collidesWithSpriteBelow)) {
	                gp.y -= 1f;
	                gp1.y -= 1f;
	                gp2.y -= 1f;
	                gp3.y -= 1f;
	                gp4.y -= 1f;
	                // Compared with the grid size, the walk gives up on a bottomless drop. It
	                // steps back one row and returns that depth as the landing cell.
	                if (Math.abs(gp.y) > max) {
	                    gp.y += 1f;
	                    Log.d("falling into the deepest hell");
	                    break;
	                }
	                Log.v("fall, check block at: " + gp);
	                targetType1 = bf.getGridBlock(gp1);
	                targetType2 = bf.getGridBlock(gp2);
	                targetType3 = bf.getGridBlock(gp3);
	                targetType4 = bf.getGridBlock(gp4);
	                Vector3 checkWP = getWorldPosCentered().cpy().sub(HALF_CHECK_FALL_SIZE, 0f, HALF_CHECK_FALL_SIZE);
	                // Sprites are checked one cell above the row being tested, where the faller
	                // would rest if that row held the floor.
	                checkWP.y = UnearthMath.toWorldPos(gp).y + 64f;
	                if (bf.collidesWithSpriteBelow(checkWP, new Vector3(CHECK_FALL_SIZE, 3f, CHECK_FALL_SIZE), this)) {
	                    collidesWithSpriteBelow = true;
	                }
	            }
	        }
        }
        return gp;
    }

    /**
     * Example: position (0, 0, 0) and size (32, 64, 32) give a centre of (16, 32, 16).
     */
    protected Vector3 getWorldPosCentered() {
        return getWorldPos().cpy().add(getWorldSize().cpy().mul(0.5f));
    }

    /** Called when the sprite should render itself. */
    public void render() throws SpriteException {
    	// Hidden sprites draw nothing, not even their debug frame.
    	if (!visible) {
    		return;
    	}
        for (Map.Entry<String, SpriteModifier> e : modifiers.entrySet()) {
            SpriteModifier modifier = e.getValue();
            modifier.render();
        }
        if (showDebugFrame()) {
            for (Line line : debugLines) {
                line.render();
            }
        }
    }

    /**
     * Base sprites ignore lighting and return the plain colour.
     */
    protected Color getColourWithLighting() {
        return colour;
    }

    public void setWorldPos(Vector3 p) {
        setWorldPos(p, false);
    }
    
    /**
     * true means BlockAlign.Center and false means no alignment.
     */
    public void setWorldPos(Vector3 p, boolean center) {
        setWorldPos(p, center ? BlockAlign.Center : BlockAlign.None);
    }
    
    public void setWorldPos(Vector3 p, BlockAlign align) {
        // Copies p into the sprite's own vector, so later changes to p do not move the sprite.
        worldPos.set(p);
        if (align == BlockAlign.Center) {
            alignToCenter();
        } else if (align == BlockAlign.Edge) {
            alignToCenter(getEdgeAlignOffset());
        }
        // Alignment runs first, so the render position and grid cells use the aligned position.
        setRenderPos(toRenderPos(worldPos));
        // Grid cells are updated only for sprites that go in the sprite grid and have been added
        // to the room state.
        if (addToSpriteGrid() && inState) {
            Game.getRoomState().updateGridCells(this);
        }
        if (showDebugFrame()) {
            updateDebugFrame();
        }
    }

    /**
     * Offset of 19 units along the axis of the facing direction, in the sense each case sets.
     * Diagonal directions give a zero offset.
     */
    private Vector3 getEdgeAlignOffset() {
        Vector3 v = new Vector3();
        int offset = 19;
        switch (getDirection()) {
        case North:
            v.z -= offset;
            break;
        case East:
            v.x -= offset;
            break;
        case South:
            v.z = offset;
            break;
        case West:
            v.x = offset;
            break;
        default:
            break;
        }
        return v;
    }

    /**
     * Keeps the vector it is given rather than a copy, and hands that same vector to every
     * modifier.
     */
    public void setRenderPos(Vector3 renderPos) {
        this.renderPos = renderPos;
        for (Map.Entry<String, SpriteModifier> e : modifiers.entrySet()) {
            e.getValue().setSpriteRenderPos(renderPos);
        }
    }

    /**
     * Subclasses return false to keep setWorldPos from touching the room's grid cells.
     */
    protected boolean addToSpriteGrid() {
        return true;
    }

    public boolean canRender() {
        return created && visible;
    }

    /**
     * Returns the live vector; callers in this class take cpy() before changing it.
     */
    public Vector3 getWorldPos() {
        return worldPos;
    }

    public Vector3 getGridPos() {
        return UnearthMath.toGridPos(getWorldPos());
    }

    public Vector3 getRenderPos() {
        return renderPos;
    }

    /**
     * Sets the twelve box edges from the current position and size: four bottom edges, four
     * verticals and four top edges, all red.
     */
    public void updateDebugFrame() {
        Vector3 a = getWorldPos().cpy();
        Vector3 s = worldSize;
        float c = Color.toFloatBits(1f, 0f, 0f, 1f);
        // Returns quietly if create() has not built the lines yet.
        if (debugLines.size() < 12) {
            return;
        }
        debugLines.get(0).setCoords(new Vector3(a.x, a.y, a.z), new Vector3(a.x, a.y, a.z + s.z), c);
        debugLines.get(1).setCoords(new Vector3(a.x, a.y, a.z), new Vector3(a.x + s.x, a.y, a.z), c);
        debugLines.get(2).setCoords(new Vector3(a.x + s.x, a.y, a.z), new Vector3(a.x + s.x, a.y, a.z + s.z), c);
        debugLines.get(3).setCoords(new Vector3(a.x + s.x, a.y, a.z + s.z), new Vector3(a.x, a.y, a.z + s.z), c);
        debugLines.get(4).setCoords(new Vector3(a.x, a.y, a.z), new Vector3(a.x, a.y + s.y, a.z), c);
        debugLines.get(5).setCoords(new Vector3(a.x + s.x, a.y, a.z), new Vector3(a.x + s.x, a.y + s.y, a.z), c);
        debugLines.get(6).setCoords(new Vector3(a.x + s.x, a.y, a.z + s.z), new Vector3(a.x + s.x, a.y + s.y, a.z + s.z), c);
        debugLines.get(7).setCoords(new Vector3(a.x, a.y, a.z + s.z), new Vector3(a.x, a.y + s.y, a.z + s.z), c);
        debugLines.get(8).setCoords(new Vector3(a.x, a.y + s.y, a.z), new Vector3(a.x, a.y + s.y, a.z + s.z), c);
        debugLines.get(9).setCoords(new Vector3(a.x, a.y + s.y, a.z), new Vector3(a.x + s.x, a.y + s.y, a.z), c);
        debugLines.get(10).setCoords(new Vector3(a.x + s.x, a.y + s.y, a.z), new Vector3(a.x + s.x, a.y + s.y, a.z + s.z), c);
        debugLines.get(11).setCoords(new Vector3(a.x + s.x, a.y + s.y, a.z + s.z), new Vector3(a.x, a.y + s.y, a.z + s.z), c);
    }

    public Vector3 toRenderPos(Vector3 worldPos) {
        return UnearthMath.toRenderPos(worldPos);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setWorldSize(Vector3 size) {
        this.worldSize = size;
    }

    public Vector3 getWorldSize() {
        return worldSize;
    }

    /**
     * Returns a new vector, so callers may change it.
     */
    public Vector3 getHalfWorldSize() {
        return worldSize.cpy().mul(0.5f);
    }

    @Override
    public String toString() {
        // Without a name, falls back to Object's default text.
        return name != null ? String.format("type=%s, name=%s", getClass().getSimpleName(), name) : super.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same field as setVisible; both names control whether render draws anything.
     */
    public void setRenderVisible(boolean renderVisible) {
        visible = renderVisible;
    }

    public boolean isRenderVisible() {
        return visible;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<EntityCell> getParentCells() {
        return parentCells;
    }

    public String getName() {
        return name;
    }

    public void setRenderPosOffset(Vector3 renderPosOffset) {
        this.renderPosOffset = renderPosOffset;
        for (Map.Entry<String, SpriteModifier> e : modifiers.entrySet()) {
            e.getValue().setSpriteRenderPosOffset(renderPosOffset);
        }
    }

    public Vector3 getRenderPosOffset() {
        return renderPosOffset;
    }

    /**
     * Checks overlap on x and z only; height plays no part. Returns false unless collidableAtTop
     * is set.
     */
    public boolean collidesAtTop(Vector3 otherPos, Vector3 otherSize) {
        if (!collidableAtTop) {
            return false;
        }
        Vector3 apMax = getWorldPos().cpy().add(getWorldSize());
        Vector3 bpMax = otherPos.cpy().add(otherSize);
        return collidesXZNoCheck(getWorldPos(), otherPos, apMax, bpMax);
    }

    /**
     * Returns false for a non-collidable sprite without testing any box.
     */
    public boolean collides(Vector3 otherPos, Vector3 otherSize) {
        if (!collidable) {
            return false;
        }
        return collidesNoCheck(otherPos, otherSize);
    }

    /**
     * Box test with inclusive bounds, so touching faces count as a hit. Example: this box at x
     * 0–64 and the other at 64–128 pass the x test because 0 ≤ 128 and 64 ≥ 64.
     */
    public boolean collidesNoCheck(Vector3 otherPos, Vector3 otherSize) {
        Vector3 ap = getWorldPos();
        Vector3 bp = otherPos;
        Vector3 as = getWorldSize();
        Vector3 bs = otherSize;
        boolean result = false;
        Vector3 apMax = ap.cpy().add(as);
        Vector3 bpMax = bp.cpy().add(bs);
        if (collidesXZNoCheck(ap, bp, apMax, bpMax)
                && ap.y <= bpMax.y
                && apMax.y >= bp.y) {
            result = true;
        }
        if (result) {
            Log.v("hit sprite: %s", this);
        }
        return result;
    }

    /**
     * ap and apMax are the minimum and maximum corners of one box, bp and bpMax those of the
     * other. y is not checked here.
     */
    public boolean collidesXZNoCheck(Vector3 ap, Vector3 bp, Vector3 apMax, Vector3 bpMax) {
        boolean result = false;
        if (ap.x <= bpMax.x && apMax.x >= bp.x
                && ap.z <= bpMax.z && apMax.z >= bp.z) {
            result = true;
        }
        return result;
    }

    /**
     * Ignored while invincible, dying or dead. The vector argument is not used in this class.
     */
    public void takeDamage(int damage, Vector3 vector) throws SpriteException {
        if (invincible || dieing || dead) {
            return;
        }
        // Damage equal to or above the remaining points kills. Example: 10 points and 10 damage
        // give 0 points and die(). A kill raises no hit-points event; only surviving hits do.
        if (damage >= hitPoints) {
            hitPoints = 0;
            die();
        } else {
            hitPoints -= damage;
            Game.events().raise(EventType.SpriteHitPoints, new SpriteHitPointsArgs(id, hitPoints));
        }
    }

    public int getHitPoints() {
        return hitPoints;
    }

    /**
     * Based on points alone, so a sprite put down through setHitPoints(0) is not alive even if
     * die() never ran.
     */
    public boolean isAlive() {
        return hitPoints > 0;
    }

    public boolean isDamaged() {
        return hitPoints < maxHitPoints;
    }
    
    public boolean isDeletePending() {
        return deletePending;
    }
    
    /**
     * Only flags the sprite; whatever checks isDeletePending does the removal.
     */
    public void delete() {
        deletePending = true;
    }

    /**
     * Subclasses can override this to animate a death; here it just marks the sprite for deletion.
     */
    protected void die() throws SpriteException {
        delete();
    }

    public void setInvincible(boolean invincible) {
        this.invincible = invincible;
    }

    public boolean isInvincible() {
        return invincible;
    }

    public void show() throws SpriteException {
        setVisible(true);
    }
    
    protected void playSound(String name) throws SpriteException {
        Game.events().raise(EventType.PlaySound, new PlaySoundArgs(name, this));
    }

    /**
     * This overload sends a volume factor instead of the sprite itself.
     */
    protected void playSound(String name, float volumeFactor) throws SpriteException {
        Game.events().raise(EventType.PlaySound, new PlaySoundArgs(name, volumeFactor));
    }

    /**
     * Iterates parentCells while each cell removes the sprite. The list itself is not cleared
     * here.
     */
    public void removeFromCells() {
        for (EntityCell c : parentCells) {
            c.remove(this);
        }
    }

    public void setHitPoints(int hitPoints) {
        this.hitPoints = hitPoints;
    }

    /**
     * Also refills the current points to the new maximum.
     */
    public void setMaxHitPoints(int maxHitPoints) {
        this.maxHitPoints = maxHitPoints;
        hitPoints = maxHitPoints;
    }

    public int getMaxHitPoints() {
        return maxHitPoints;
    }

    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    public boolean isInState() {
        return inState;
    }

    public void setInState(boolean inState) {
        this.inState = inState;
    }

    public void playHitSound() throws SpriteException {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Places a projectile box of the given size so its centre sits projectileDistance along vector
     * from this sprite's centre. Example: position 0, size 64, vector (1, 0, 0), distance 32 and
     * projectile size 8 give x = 32 + 32 − 4 = 60.
     */
    public Vector3 getProjectileStart(Vector3 vector, Vector3 size) {
        Vector3 start = getWorldPos().cpy();
        start.add(getWorldSize().cpy().mul(0.5f));
        start.add(vector.cpy().mul(projectileDistance));
        start.sub(size.cpy().mul(0.5f));
        return start;
    }

    /**
     * Always false in this class; it does not look at moveTarget.
     */
    public boolean isMoving() {
        return false;
    }
    
    /**
     * Linear search over every recorded id.
     */
    public boolean alreadyHit(int projectileId) {
        return hits.contains(projectileId);
    }

    public void recordHit(int projectileId) {
        hits.add(projectileId);
    }

    public boolean isFalling() {
        return falling;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public boolean isDead() {
        return dead;
    }

    
    public void setDieing(boolean dieing) {
        this.dieing = dieing;
    }

    public boolean isDieing() {
        return dieing;
    }

    public boolean isPushActive() {
        return pushActive;
    }

    /**
     * Turning between the north–south and east–west axes swaps the box's x and z sizes and
     * re-centres it.
     */
    public void setDirection(Direction direction) throws SpriteException {
        Direction oldDirection = this.direction;
        this.direction = direction;
        updateWorldSizeAndPos(oldDirection);
    }

	/**
	 * Old north or south swaps only when the new direction is east or west. Any other old
	 * direction swaps only when the new one is north or south, so turns along one axis keep the
	 * size.
	 */
	private void updateWorldSizeAndPos(Direction oldDirection) {
		if (oldDirection == Direction.South || oldDirection == Direction.North) {
			if (direction == Direction.East || direction == Direction.West) {
				swapWorldSizeXZ();
			}
		} else if (direction == Direction.South || direction == Direction.North) {
			swapWorldSizeXZ();
		}
	}

	private void swapWorldSizeXZ() {
		// Square footprints need no swap and are not re-centred.
		if (worldSize.x != worldSize.z) {
			float temp = worldSize.x;
			worldSize.x = worldSize.z;
			worldSize.z = temp;
			alignToCenter();
		}
	}

    public Direction getDirection() {
        return direction;
    }

    public EntityCell getSingleParent() {
        return singleParent;
    }

    public void setSingleParent(EntityCell singleParent) {
        this.singleParent = singleParent;
    }

    /**
     * Turns one named data group into state. info fills the sprite's own fields. animator,
     * chainedAnimator and renderer add named drawing modifiers. Six other names build plain
     * modifiers. Any other group name throws.
     */
    public void setDataGroup(DynamicSpriteDataGroup dataGroup) throws SpriteException {
        String group = dataGroup.getName();
        Hashtable<String, String> data = dataGroup.getData();
        // Data-group names are matched case by case with equals.
        if (group.equals("info")) {
            dataGroup.populate(this);
        } else if (group.equals("animator")) {
            TileAnimator a = new TileAnimator();
            dataGroup.populate(a);
            setAnimator(data.get("name"), a);
        } else if (group.equals("chainedAnimator")) {
            ChainedAnimator a = new ChainedAnimator();
            dataGroup.populate(a);
            setAnimator(data.get("name"), a);
        } else if (group.equals("renderer")) {
            TileRenderer m = new TileRenderer();
            dataGroup.populate(m);
            String name = data.get("name");
            setRenderer(name, m);
        } else if (group.equals("damageFrame") || group.equals("flashTimer")
                || group.equals("hideDelay") || group.equals("animatorChain")
                || group.equals(MOVEMENT_CONTROLLER)
                || group.equals("conveyor")) {
            SpriteModifier m = null;
            if (group.equals("damageFrame")) {
                m = new DamageFrame();
            } else if (group.equals("flashTimer")) {
                m = new FlashTimer();
            } else if (group.equals("hideDelay")) {
                m = new HideDelay();
            } else if (group.equals("animatorChain")) {
                // The chain gets the modifier table itself and is also kept in a field, which
                // initEvents checks when it registers AnimateNext.
                m = new AnimatorChain(modifiers);
                animatorChain = (AnimatorChain) m;
            } else if (group.equals(MOVEMENT_CONTROLLER)) {
                m = new MovementController(this);
            } else if (group.equals("conveyor")) {
                m = new Conveyor(this);
            }
            dataGroup.populate(m);
            String name = data.get("name");
            // Plain modifiers without a name are stored under their group name, so a second
            // unnamed group of the same kind replaces the first.
            if (name == null) {
                name = group;
            }
            setModifier(name, m);
        } else {
            throw new SpriteException("unknown data group: " + dataGroup.getName());
        }
    }

    /**
     * Names the modifier and links it to this sprite before storing it; an existing entry under
     * the name is replaced.
     */
    public void setModifier(String name, SpriteModifier modifier) {
        Log.d("sprite: set modifier=%s", name);
        modifier.setName(name);
        modifier.setSprite(this);
        modifiers.put(name, modifier);
    }
    
    /**
     * Gives the animator the current render position and offset before it is stored, so it can
     * draw at once.
     */
    public void setAnimator(String name, TileAnimator animator) {
        Log.d("sprite: set animator=%s", name);
        animator.setName(name);
        animator.setSpriteRenderPos(renderPos);
        animator.setSpriteRenderPosOffset(renderPosOffset);
        animator.setSprite(this);
        modifiers.put(name, animator);
        // An animator named default starts as soon as it is added; a start failure is logged and
        // the animator is still stored.
        if (name.equals(DEFAULT_RENDERER)) {
            try {
                animator.start();
            } catch (SpriteException e) {
                Log.e("cannot start animator", e);
            }
        }
    }

    public boolean hasAnimator(String name) {
        return hasModifier(name);
    }

    /**
     * The name check alone does not prove the type; a non-animator under this name fails the cast.
     */
    public TileAnimator getAnimator(String name) throws SpriteException {
        if (!hasAnimator(name)) {
            throw new SpriteException("animator does not exist: " + name);
        }
        return (TileAnimator) modifiers.get(name);
    }

    public boolean hasModifier(String name) {
        return modifiers.containsKey(name);
    }

    public SpriteModifier getModifier(String name) throws SpriteException {
        if (!hasModifier(name)) {
            throw new SpriteException("modifier does not exist: " + name);
        }
        return modifiers.get(name);
    }

    /**
     * Starts the animator with true and throws if no modifier has that name.
     */
    public void startAnimator(String name) throws SpriteException {
        if (modifiers.containsKey(name)) {
            ((TileAnimator)modifiers.get(name)).start(true);
        } else {
            throw new SpriteException("unknown animator: " + name);
        }
    }
    
    public void stopAnimator(String name) throws SpriteException {
        if (modifiers.containsKey(name)) {
            TileAnimator a = (TileAnimator) modifiers.get(name);
            a.stop();
        } else {
            throw new SpriteException("unknown animator: " + name);
        }
    }

    public void hideAnimator(String name) throws SpriteException {
        if (modifiers.containsKey(name)) {
            TileAnimator a = (TileAnimator) modifiers.get(name);
            a.hide();
        } else {
            throw new SpriteException("unknown animator: " + name);
        }
    }

    /**
     * Does nothing here; subclasses can add the smoke animators.
     */
    public void addSmokeAnimators() {
    }

    /**
     * Read only by create(), so it must be set before create() to have any effect.
     */
    public void setCenterOnCreate(boolean centerOnCreate) {
        this.centerOnCreate = centerOnCreate;
    }

    public boolean hasRenderer(String name) {
        return modifiers.containsKey(name);
    }

    public TileRenderer getRenderer(String name) {
        return (TileRenderer) modifiers.get(name);
    }

    /**
     * Sets only the name; the renderer gets the render position on the next setRenderPos or
     * setRenderPosOffset call.
     */
    public void setRenderer(String name, TileRenderer renderer) {
        renderer.setName(name);
        modifiers.put(name, renderer);
    }

    /**
     * updateMove clears this whenever a move is running.
     */
    public void setCanFall(boolean canFall) {
        this.canFall = canFall;
    }

    public boolean getCanFall() {
        return canFall;
    }

    public boolean isCollidableAtTop() {
        return collidableAtTop;
    }

    public void setCollidableAtTop(boolean collidableAtTop) {
        this.collidableAtTop = collidableAtTop;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    /**
     * Hides every TileRenderer, starts the death animator if there is one, and marks the sprite
     * dying. update() turns dying into dead when that animator ends.
     */
    public void animateDeath() throws SpriteException {
        disableAllRenderers();
        if (hasAnimator(Sprite.DEATH_ANIMATOR)) {
            startAnimator(Sprite.DEATH_ANIMATOR);
        }
        setDieing(true);
    }

    /**
     * Only modifiers that are TileRenderer instances are hidden; others keep running.
     */
    public void disableAllRenderers() {
        for (SpriteModifier modifier : modifiers.values()) {
            if (modifier instanceof TileRenderer) {
                TileRenderer renderer = (TileRenderer) modifier;
                renderer.hide();
            }
        }
    }

    public ArrayList<Line> getDebugLines() {
        return debugLines;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getLandSound() {
        return landSound;
    }

    public void setLandSound(String landSound) {
        this.landSound = landSound;
    }

    public float getProjectileDistance() {
        return projectileDistance;
    }

    public void setProjectileDistance(float projectileDistance) {
        this.projectileDistance = projectileDistance;
    }

    public String getScrapeSound() {
        return scrapeSound;
    }

    public void setScrapeSound(String scrapeSound) {
        this.scrapeSound = scrapeSound;
    }

    public void hide() {
        setVisible(false);
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    /**
     * Writes the name, each of the three flags that differs from its default, and one child
     * element per modifier.
     */
    public void marshall(Element e) throws Exception {
        e.setAttribute("name", name);
        marshallBoolean(e, "visible", VISIBLE_DEFAULT);
        marshallBoolean(e, "collidable", COLLIDABLE_DEFAULT);
        marshallBoolean(e, "collidableAtTop", COLLIDABLE_AT_TOP_DEFAULT);
        marshallModifiers(e);
    }

    private void marshallBoolean(Element e, String fieldName,
            boolean defaultValue) throws Exception {
        // Reads a Sprite field by its string name, so renaming visible, collidable or
        // collidableAtTop breaks this call at run time.
        Field f = Sprite.class.getDeclaredField(fieldName);
        boolean b = f.getBoolean(this);
        if (b != defaultValue) {
            e.setAttribute(fieldName, Boolean.toString(b));
        }
    }

    /**
     * The key from the table is written after the modifier's own marshall, so the key wins over
     * any name attribute the modifier wrote.
     */
    private void marshallModifiers(Element e) {
        Element modifiersElement = e.getOwnerDocument().createElement("modifiers");
        e.appendChild(modifiersElement);
        for (Map.Entry<String, SpriteModifier> modifierEntry : modifiers.entrySet()) {
            Element modifierElement = e.getOwnerDocument().createElement("modifier");
            modifiersElement.appendChild(modifierElement);
            modifierEntry.getValue().marshall(modifierElement);
            modifierElement.setAttribute("name", modifierEntry.getKey());
        }
    }

    /**
     * Reads back what marshall writes. Modifiers are matched by name against the ones already in
     * the table, so data groups must be applied first.
     */
    public void parse(Element e) throws Exception {
        parseBoolean(e, "visible");
        parseBoolean(e, "collidable");
        parseBoolean(e, "collidableAtTop");
        parseNode(e);
    }

    private void parseBoolean(Element e, String fieldName) throws Exception {
        // DOM returns an empty string for a missing attribute, so absent flags keep their current
        // values.
        if (!e.getAttribute(fieldName).isEmpty()) {
            Field f = Sprite.class.getDeclaredField(fieldName);
            f.setBoolean(this, Boolean.parseBoolean(e.getAttribute(fieldName)));
        }
    }

    /**
     * Searches the whole subtree depth-first, so modifier elements are found at any depth,
     * including inside other modifier elements.
     */
    private void parseNode(Node n) {
        NodeList nodes = n.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeName().equals("modifier")) {
                parseModifierElement((Element) child);
            }
            parseNode(child);
        }
    }

    /**
     * A modifier name that is not in the table is skipped without an error.
     */
    private void parseModifierElement(Element e) {
        String name = e.getAttribute("name");
        if (modifiers.containsKey(name)) {
            modifiers.get(name).parse(e);
        }
    }

    /**
     * Creates the movement controller the first time it is needed, under the same key setDataGroup
     * uses, so both paths add points to one controller.
     */
    public void addMovePoint(Vector3 movePoint) {
        if (modifiers.containsKey(MOVEMENT_CONTROLLER)) {
            MovementController mc = (MovementController) modifiers.get(MOVEMENT_CONTROLLER);
            mc.add(movePoint);
        } else {
            MovementController mc = new MovementController(this);
            modifiers.put(MOVEMENT_CONTROLLER, mc);
            mc.add(movePoint);
        }
    }

    public Vector3 getMoveTarget() {
        return moveTarget;
    }

    /**
     * Stores a copy, so the caller's vector can change afterwards without moving the target.
     */
    public void setMoveTarget(Vector3 moveTarget) {
        this.moveTarget = moveTarget.cpy();
    }

    public boolean isPositionLocked() {
        return positionLocked;
    }

    public void setPositionLocked(boolean positionLocked) {
        this.positionLocked = positionLocked;
    }

	/**
	 * Returns flags, health, fall and move state to their starting values. Position, size,
	 * direction, modifiers and recorded hits are left as they are.
	 */
	public void reset() throws UnearthException {
		visible = VISIBLE_DEFAULT;
		hitPoints = DEFAULT_HIT_POINTS;
		maxHitPoints = DEFAULT_HIT_POINTS;
		deletePending = false;
		inState = false;
		// Here canFall becomes true, although a newly built sprite starts with it false.
		canFall = true;
		falling = false;
		fallStart = null;
		fallTarget = null;
		fallVelocity = 0f;
		dead = false;
		dieing = false;
		collidableAtTop = COLLIDABLE_AT_TOP_DEFAULT;
		collidable = COLLIDABLE_DEFAULT;
        moveTarget = null;
        totalMoveDistance = 0f;
        moveProgress = 0f;
        moveStart = null;
        positionLocked = false;
	}

    public Vector3 getMoveDist() {
        return moveDist;
    }

    public void setMoveDist(Vector3 moveDist) {
        this.moveDist = moveDist;
    }

	/**
	 * World y below which a falling sprite dies; defaults to FALL_THRESHOLD.
	 */
	public void setFallThreshold(float fallThreshold) {
		this.fallThreshold = fallThreshold;
	}

	public float getFallThreshold() {
		return this.fallThreshold;
	}

    public boolean isCreated() {
        return created;
    }

    /**
     * Takes effect for registration only before create(), because initEvents reads it once. The
     * handlers of other sprites check it on every event.
     */
    public void setCanRaiseCellEvent(boolean canRaiseCellEvent) {
        this.canRaiseCellEvent = canRaiseCellEvent;
    }
}
