/*
 * Defines the player actor. It sets up its tile animators and sounds, animates its button presser
 * for press events that carry its name, clears dug blocks from the room state, and hands control
 * to a remote actor and takes it back. Robot control runs as a chain of animators.
 * robotControlStart plays the start animator, which moves on to the looping controlling animator.
 * Once that animator runs, updateRobotControl, called each frame from update, passes control to
 * the target. robotControlFinish chains the controlling animator into the finish animator, and
 * when that ends control returns to the player.
 */
package unearth.sprites;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.Direction;
import unearth.Game;
import unearth.Settings;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.audio.SoundLoop;
import unearth.blocks.Block;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.BlockWasSetArgs;
import unearth.events.args.PressButtonArgs;
import unearth.sprites.modifiers.TileAnimator;
import unearth.sprites.utility.SpriteException;
import unearth.state.StateException;

/** Player sprite entity */
public class Player extends Actor {

    /** Animator constants */
    private static final int ANIMATE_FRAMES = 8;
    /**
     * setWalkSpeed multiplies the walk speed by this ratio to get the walk animator speed, so a
     * walk speed of 2 gives 26.
     */
    private static final float ANIMATE_SPEED_RATIO = 13f;

    /** Current walk speed scaled by the walk speed ratio */
    private float speed;

    /** Sound loop gap ratio */
    private static final float SOUND_LOOP_GAP_RATIO = 300f;

    /** Number of columns to offset teleport animation to */
    private static final int TELEPORT_COLUMN_OFFSET = 3;

    /** Ratio of walk speed */
    private static final float WALK_SPEED_RATIO = 1f;

    /** Jump speed */
    private static final float JUMP_SPEED = 2f;

    /** Field of view */
    public static final float FIELD_OF_VIEW = 512;

    /** Button presser */
    private ButtonPresser buttonPresser;

    /** Animator for robot control motion */
    private static final String CONTROLLING_ANIMATOR = "controlling";

    /** Animator for finish robot control motion */
    private static final String FINISH_CONTROL_ANIMATOR = "finishControl";

    /** Animator for start robot control motion */
    private static final String START_CONTROL_ANIMATOR = "startControl";

    /** Controlling some external actor */
    private boolean controlling;

    /** Target actor for remote control */
    private Actor controlTarget;

    /** Default render offset */
    private Vector3 defaultRenderOffset = new Vector3();

    /**
     * Default constructor
     * @throws SpriteException
     */
    public Player() throws SpriteException {

        // initialize sprite
        setCenterOnCreate(true);
        // Invincibility is taken from the god mode setting when the player is built.
        setInvincible(Settings.inst().godMode);

        // set walk sounds
        setWalkSoundLoop(new SoundLoop("player/walk", 0));
        setLandSound("player/land");

        // stand animator
        TileAnimator stand = new TileAnimator("nubStand", 1, 0f);
        setAnimator(STAND_ANIMATOR, stand);

        // set default walk animation
        TileAnimator walk = new TileAnimator("nubWalk", ANIMATE_FRAMES, 0f);
        setAnimator(WALK_ANIMATOR, walk);

        // button press animation
        TileAnimator pressButton = new TileAnimator("nubPress", 6, 10f, false, false);
        // This animator is also given to the ButtonPresser created below. It hides when it stops
        // and then hands over to the stand animator.
        setAnimator(PRESS_BUTTON_ANIMATOR, pressButton);
        pressButton.setHiddenOnStop(true);
        pressButton.setNextAnimatorName(STAND_ANIMATOR);

        TileAnimator jump = new TileAnimator("nubJump", 3, 10f, false, false);
        setAnimator(JUMP_ANIMATOR, jump);

        // start teleport animation
        TileAnimator startTeleport = new TileAnimator("nubTeleport", 12, 10f, false, false);
        // Both teleport animators use the same sheet and 64 by 128 tiles, and differ only in the
        // last constructor flag.
        startTeleport.setTileSize(new Vector2(64, 128));
        startTeleport.setHiddenOnStop(true);
        setAnimator(TELEPORT_START_ANIMATOR, startTeleport);

        // finish animation
        TileAnimator finishTeleport = new TileAnimator("nubTeleport", 12, 10f, false, true);
        finishTeleport.setTileSize(new Vector2(64, 128));
        finishTeleport.setHiddenOnStop(true);
        setAnimator(TELEPORT_FINISH_ANIMATOR, finishTeleport);
        finishTeleport.setNextAnimatorName(STAND_ANIMATOR);

        // push animation
        TileAnimator push = new TileAnimator("nubWalkPush", 8, 10f);
        setAnimator(PUSH_ANIMATOR, push);

        // death animator
        TileAnimator death = new TileAnimator("nubDie", 5, 20f, false, false);
        // Death hides the sprite when it stops and sets no next animator.
        death.setHiddenOnStop(true);
        setAnimator(DEATH_ANIMATOR, death);

        // robot control animator
        TileAnimator startControl = new TileAnimator("nubRobotControl", 12, 10f, false, false);
        startControl.setHiddenOnStop(true);
        // The start animator chains into the controlling animator, and updateRobotControl watches
        // that animator's running state to hand over control.
        startControl.setNextAnimatorName(CONTROLLING_ANIMATOR);
        setAnimator(START_CONTROL_ANIMATOR, startControl);

        TileAnimator controlling = new TileAnimator("nubRobotControl", 4, 10f);
        controlling.setHiddenOnStop(true);
        // The controlling loop runs 4 frames from column 2 of the same sheet. robotControlStart
        // and robotControlFinish switch its next animator.
        controlling.setStartColumn(2);
        setAnimator(CONTROLLING_ANIMATOR, controlling);

        TileAnimator finishControl = new TileAnimator("nubRobotControl", 12, 10f, false, true);
        finishControl.setHiddenOnStop(true);
        // updateRobotControl resets this animator after it ends, and the stand animator follows
        // it.
        finishControl.setNextAnimatorName(STAND_ANIMATOR);
        setAnimator(FINISH_CONTROL_ANIMATOR, finishControl);

        setIdle();
        setCanFall(true);
        setActionWalk(false);

        // player starts without walking
        walkSpeed = 0;

        // create button presser
        buttonPresser = new ButtonPresser(this, pressButton);

        // set world size
        setWorldSize(new Vector3(25.6f, 64f, 25.6f));
    }

    @Override
    public void initEvents(){
        super.initEvents();

        // register button press event
        Game.events().register(this, EventType.PressButton, new EventHandler<PressButtonArgs>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void handle(PressButtonArgs e) throws Exception {
                // Press events name their presser, so only events for this player's name animate
                // its presser.
                if(e.presserName.equals(Player.this.getName())){
                    Player.this.buttonPresser.animate(e.buttonId, e.delayFrames);
                }
            }
        });
    }

    @Override
    public void create() throws SpriteException {
        super.create();
        // The offset is captured after super.create, so setDirection adds facing offsets to the
        // offset that create produced and not to the zero vector the field starts with.
        defaultRenderOffset = getRenderPosOffset();
        setDirection(Direction.East);
    }

    @Override
    public void setWalkSpeed(float walkSpeed) throws SpriteException {
        // With a walk speed of 2, speed is 2, the animator speed is 26 and the sound gap is
        // (int)(300 / 2) = 150.
        this.speed = WALK_SPEED_RATIO * walkSpeed;
        getAnimator(WALK_ANIMATOR).setSpeed(ANIMATE_SPEED_RATIO * speed);
        // At a speed of zero the division gives positive infinity, and the int cast turns that
        // into Integer.MAX_VALUE.
        getWalkSoundLoop().setGap((int) (SOUND_LOOP_GAP_RATIO / (speed)));
        super.setWalkSpeed(walkSpeed);
    }

    @Override
    public boolean canDamageSprite(Sprite sprite){
        // Only Mob instances can be damaged by the player.
        return sprite instanceof Mob;
    }

    /**
     * The early return keeps the death sound and the respawn from running again while the player
     * is already dying or dead.
     */
    @Override
    protected void die() throws SpriteException {
        // make sure we are not already dieing
        if(isDead() || isDieing()) return;

        // call super
        super.die();

        // play death sound
        playSound("player/death");

        // trigger death respawn
        try {
            Game.getInst().deathRespawn();
        } catch (StateException e) {
            throw new SpriteException("could not set game over");
        }
    }

    @Override
    public void playHitSound() throws SpriteException {
        super.playHitSound();
        playSound("player/hit1");
    }

    @Override
    public int digBlock(Vector3 target) throws SpriteException {
        // remove block in world state
        try {
            // The old type is read before the cell is cleared and returned to the caller. If the
            // cell was already empty, that empty value is returned.
            int typeRemoved = Game.getRoomState().getWorldBlock(target);
            Game.getRoomState().setWorldBlock(Block.NONE,  target);
            // Listeners get the grid cell converted from the world target, not the raw world
            // position.
            Game.events().raise(EventType.BlockWasSet, new BlockWasSetArgs(Block.NONE, UnearthMath.toGridPos(target)));
            return typeRemoved;
        } catch (StateException e) {
            throw new SpriteException("could not remove block from state", e);
        }
    }

    @Override
    public boolean canDig(int type) throws SpriteException {
        // The player may dig every block type.
        return true;
    }

    @Override
    public void setDirection(Direction direction) throws SpriteException {
        // ignore diagonal directions
        switch(direction){
            // Diagonals return before super.setDirection, so both the facing and the render offset
            // stay as they were.
            case  NorthEast:
            case SouthEast:
            case SouthWest:
            case NorthWest:
                return;
        }

        // call super
        super.setDirection(direction);

        // sprite offset to easily see in all directions
        Vector3 offset = new Vector3();
        // For East the render offset becomes the default plus (5, 5, 0). Any other value leaves
        // the added offset at zero.
        switch(direction){
            case North: offset = new Vector3(2, 5, 0); break;
            case East: offset = new Vector3(5, 5, 0); break;
            case South: offset = new Vector3(-3, 5, 0); break;
            case West: offset = new Vector3(0, 5, 0); break;
        }

        // Adding to a copy leaves the default untouched, so repeated turns do not stack offsets.
        setRenderPosOffset(defaultRenderOffset.cpy().add(offset));
    }

    @Override
    public void update(float delta) throws SpriteException {
        // Robot control is checked before the presser and the base update, so a handover takes
        // effect in the same frame.
        updateRobotControl();
        buttonPresser.update();
        super.update(delta);
    }

    /** Update robot control state */
    public void updateRobotControl() throws SpriteException {

        // This needs controlTarget to have been set by robotControlStart. The controlling flag
        // makes the handover happen only once per control session.
        if(getAnimator(CONTROLLING_ANIMATOR).isRunning() && !controlling){
            controlTarget.freeze(false);
            Game.getInst().getRoom().setActiveActor(controlTarget);
            // The target starts standing still when it gains control.
            controlTarget.setWalkSpeed(0);
            controlling = true;
        }

        // player is no longer controlling
        if(getAnimator(FINISH_CONTROL_ANIMATOR).hasEnded()){
            // This runs when the finish animation ends. Control returns to the player, which faces
            // South, stops and is unfrozen.
            Game.getInst().getRoom().setActiveActor(this);
            setDirection(Direction.South);
            setWalkSpeed(0);
            controlling= false;
            freeze(false);
            // Resetting the animator clears hasEnded, so the return does not repeat on later
            // frames.
            getAnimator(FINISH_CONTROL_ANIMATOR).reset();
        }
    }

    @Override
    public int getTeleportColumnOffset(){
        return TELEPORT_COLUMN_OFFSET;
    }

    @Override
    public float getJumpSpeed(){
        return JUMP_SPEED;
    }

    /** Reset player sprite */
    @Override
    public void reset() throws UnearthException {
        super.reset();
        // All renderers are turned off before the stand animator starts, so the reset shows only
        // the standing pose.
        disableAllRenderers();
        startAnimator(STAND_ANIMATOR);
    }

    /** Start robot control state */
    public void robotControlStart(Sprite target) throws SpriteException {
        // Calls are ignored only after the handover has set the controlling flag. During the start
        // animation a second call restarts it with the new target.
        if(!controlling) {
            // The player is frozen for the whole session and is unfrozen in updateRobotControl
            // after the finish animation.
            freeze(true);
            controlTarget = (Actor) target;
            hideAnimator(STAND_ANIMATOR);
            hideAnimator(WALK_ANIMATOR);
            startAnimator(START_CONTROL_ANIMATOR);
            // Clearing the next animator keeps the controlling animation looping until
            // robotControlFinish sets it.
            getAnimator(CONTROLLING_ANIMATOR).setNextAnimatorName(null);
        }
    }

    /** Finish robot control state */
    public void robotControlFinish() throws SpriteException {
        // The target is frozen at once, but it stays the active actor until the finish animation
        // ends.
        controlTarget.freeze(true);
        // The looping animator chains into the finish animator, and updateRobotControl detects
        // that animator's end.
        getAnimator(CONTROLLING_ANIMATOR).setNextAnimatorName(FINISH_CONTROL_ANIMATOR);
    }
}
