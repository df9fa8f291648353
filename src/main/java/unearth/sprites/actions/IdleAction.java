package unearth.sprites.actions;

import unearth.Log;
import unearth.sprites.Actor;
import unearth.sprites.utility.SpriteException;

/**
 * No action, sets the player idle and returns
 */
public class IdleAction extends ActorAction{

    /** Local reference to attached actor */
    private Actor actor;

    public IdleAction(Actor actor) throws SpriteException {
        super(actor);
        this.actor = actor;
    }

    @Override
    public boolean canStart(){
        // This action can always start. Its update never stops it, so it runs until queueStop or
        // forceStop is called.
        return true;
    }

    @Override
    public void queueStart() throws SpriteException {
        Log.v("actor is idle: " + actor);
    }

    @Override
    public void update(float delta) throws SpriteException {
        // nothing to do
    }
}
