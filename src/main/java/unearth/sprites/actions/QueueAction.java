package unearth.sprites.actions;

import java.util.LinkedList;

import unearth.sprites.utility.SpriteException;

/**
 * Queue action that runs a series of actor actions in sequence
 *
 */
public class QueueAction extends ActorAction  {

    /** Current action to update */
    private ActorAction currentAction;

    /** Action queue */
    LinkedList<ActorAction> actionQueue = new LinkedList<>();

    public QueueAction(){
        // There is no owning actor, so stop events raised by the queue carry null.
        super(null);
    }

    @Override
    public boolean canStart() throws SpriteException {
        return true;
    }

    @Override
    public void queueStart() throws SpriteException {
        // nothing here, actions are added after creation
    }

    @Override
    public void update(float delta) throws SpriteException {

        // possibly need to get next action
        if(currentAction == null){

            // take next item from list
            if(actionQueue.isEmpty() || isStopping()){
                // An empty or stopping queue stops itself. Each further update then raises
                // ActorStopped again.
                setStopped(true);
                return;
            }
            currentAction = actionQueue.pop();
            // queueStart only runs when canStart agrees. An action that can not start is dropped,
            // and the next update takes the one after it.
            if (currentAction.canStart()) {
                currentAction.queueStart();
            } else {
                currentAction = null;
                return;
            }
        }

        // call update on current action
        currentAction.update(delta);

        // check if current action is stopping
        if(currentAction.isStopping()){
            currentAction.setStopping(true);
        }

        // check if current action has stopped and is finished
        if(currentAction.isStopped()){
            // Clearing the current action lets the next update pop the next queued one.
            currentAction = null;
        }
    }

    @Override
    public void queueStop() throws SpriteException {
        // The running action is asked to stop and the queue is marked stopping. Actions still
        // waiting in the list are not removed here, but update no longer starts them.
        if(currentAction != null) {
            currentAction.queueStop();
        }
        setStopping(true);
    }

    /** Add action to queue action */
    public void add(ActorAction action) {
        actionQueue.add(action);
    }
}
