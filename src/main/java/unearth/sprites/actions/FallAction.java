package unearth.sprites.actions;

import com.badlogic.gdx.math.Vector3;

import unearth.Game;
import unearth.Log;
import unearth.UnearthMath;
import unearth.blocks.BlockFinder;
import unearth.blocks.BlockHit;
import unearth.events.EventType;
import unearth.events.args.SpriteMovedArgs;
import unearth.sprites.Actor;
import unearth.sprites.utility.SpriteException;

public class FallAction extends ActorAction {

    /** Fall start velocity */
    private static final float FALL_START_VELOCITY = 0.1f;

    /** Fall acceleration */
    private static final float FALL_ACCELERATION = 800;

    /** Maximum fall velocity */
    private static final float FALL_MAX_VELOCITY = 800f;

    /** Block where falling */
    private BlockHit fallTo;

    /** Fall remaining */
    private float fallRemaining  = 0f;

    /** Current fall velocity */
    private float fallVelocity = FALL_START_VELOCITY;

    /** Fall position, world position of actor while falling, may be fractional */
    private Vector3 fallPos;

    /** Final fall target position */
    private Vector3 fallTarget;

    /** Reference to owner actor */
    private Actor actor;

    /** Block finder */
    private BlockFinder finder;

    public FallAction(Actor actor, BlockFinder finder){
        super(actor);
        this.actor = actor;
        this.finder = finder;
    }

    @Override
    public boolean canStart(){
        boolean found = false;
        // canStart stores the target that queueStart reads, so queueStart must only follow a true
        // result. 640 is passed to the finder as-is.
        fallTo = finder.findFallTarget(actor.getWorldPos(), 640);
        if(fallTo == null){
            Log.w("could not find fall target from: " + UnearthMath.toStringInt(actor.getWorldPos()));
        } else {
            found = true;
        }
        return  found;
    }

    @Override
    public void queueStart(){

        // set fall position from current actor position
        fallPos = actor.getWorldPos();

        // fall target, put player on top of block
        fallTarget = fallTo.worldPos.cpy().add(0, 64, 0);

        // set starting velocity, distance
        fallRemaining = fallPos.cpy().dst(fallTarget);
        // The straight-line distance is counted down by vertical movement only, so it matches the
        // drop only when the target is directly below.
        fallVelocity = FALL_START_VELOCITY;

        // set the camera to follow player falling
        Game.getInst().getCamera().setTarget(true, fallTarget);
    }

    @Override
    public void update(float delta) throws SpriteException {
        // player is falling, get fall speed, increment until max falling speed is reached
        Log.v("fall velocity: " + fallVelocity);
        // The cap is checked before adding, so velocity can pass 800 by one frame's increment. At
        // delta 0.016 that increment is 12.8.
        if (fallVelocity < FALL_MAX_VELOCITY) {
            fallVelocity += delta * FALL_ACCELERATION;
        }

        // compute velocity for framerate
        float relativeVelocity = fallVelocity * delta;

        // update position
        fallRemaining -= relativeVelocity;
        // Only Y changes while falling.
        fallPos.sub(0, relativeVelocity, 0);

        Log.v("fall remaining: " + fallRemaining);

        // check if fall has finished
        if (fallRemaining > 0) {

            // update falling world position and raise event
            actor.setWorldPos(fallPos);
            Game.events().raise(EventType.SpriteMoved, new SpriteMovedArgs(actor));

        } // fall finished
        else {

            // set fall target
            actor.setWorldPos(fallTarget);
            // The last frame snaps to the target, discarding any overshoot below it.
            Game.events().raise(EventType.SpriteMoved, new SpriteMovedArgs(actor));

            // The target is cleared, so falling again needs a new canStart and queueStart.
            fallTarget = null;

            // play falling hit sound
            playSound("player/hit2");

            Log.d("fall finished");
            setStopped(true);
        }
    }
}
