package unearth.sprites.actions;

import unearth.Game;
import unearth.Log;
import unearth.events.EventType;
import unearth.events.args.ActorStoppedArgs;
import unearth.events.args.PlaySoundArgs;
import unearth.sprites.Actor;
import unearth.sprites.utility.SpriteException;

/**
 * Abstract actor action class
 *
 */
public abstract class ActorAction {

    /** True if the action has stopped */
    private boolean stopped;

    /** True if the action is being asked to stop */
    private boolean stopping;

    /** Owner actor */
    private final Actor actor;

    /** Construct actor action with owner */
    public ActorAction(Actor actor){
        // The actor may be null, as QueueAction passes null, and stop events then carry a null
        // actor.
        this.actor = actor;
    }

    /** Run on frame update */
    public abstract void update(float delta) throws SpriteException;

    /** Return true if action can start */
    public abstract boolean canStart() throws SpriteException;

    /** Queue start of this action */
    public abstract void queueStart() throws SpriteException;

    /** Queue stop, allow to finish */
    public void queueStop() throws SpriteException {
        // The default stop is immediate; actions that can finish their current step override this.
        forceStop();
    }

    public void forceStop() throws SpriteException {
        setStopped(true);
    }

    /** Return true if the action has stopped */
    public boolean isStopped(){
        return stopped;
    }

    /** Return true if action is stopping */
    public boolean isStopping(){
        return stopping;
    }

    /** Set action stopped */
    protected void setStopped(boolean stopped) throws SpriteException {
        // ActorStopped is raised on every call, including calls with false.
        Log.v("action stopped");
        this.stopped = stopped;
        Game.events().raise(EventType.ActorStopped, new ActorStoppedArgs(actor));
    }

    /** Set action is stopping */
    protected void setStopping(boolean stopping){
        Log.d("action stopping");
        this.stopping = stopping;
    }

    /** Play sound helper */
    protected void playSound(String name) throws SpriteException {
        Game.events().raise(EventType.PlaySound, new PlaySoundArgs(name));
    }
}
