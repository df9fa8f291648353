/*
 * Holds one room's named sprites, its RoomState, its spawn and size settings, and an optional Lua
 * script that answers game events. Event names are queued with addEvent and only hooked into the
 * Events bus when activate runs. activate first rereads the room by name with events, sprites, Lua
 * and player loading turned off. Each hooked handler builds a Lua table of bindings and runs the
 * script with it. dispose clears state, unregisters this room's handlers and deletes every
 * non-player sprite. Walk input is turned into a facing direction and a fixed walk speed for the
 * active actor.
 */
package unearth.rooms;

import com.badlogic.gdx.math.Vector3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaTable;

import unearth.Direction;
import unearth.Game;
import unearth.Log;
import unearth.UnearthException;
import unearth.blocks.Block;
import unearth.events.EventArgs;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ActiveActorWalkArgs;
import unearth.scripting.LuaScript;
import unearth.scripting.ScriptEvents;
import unearth.scripting.ScriptLogging;
import unearth.scripting.ScriptTools;
import unearth.sprites.Actor;
import unearth.sprites.Player;
import unearth.sprites.Sprite;
import unearth.sprites.utility.BlockAlign;
import unearth.sprites.utility.SpriteException;
import unearth.state.EntityCell;
import unearth.state.RoomState;
import unearth.state.StateException;

/**
 * room
 */
public class Room {

    /**
     * An input above 0.45 turns the actor, but only one of at least 0.7 makes it walk, so a value
     * between the two turns without moving.
     */
    private final static float INPUT_LOOK_DEADZONE = 0.45f;
    private final static float INPUT_WALK_DEADZONE = 0.7f;
    /**
     * Walking is not proportional: any input at or above the walk deadzone gives this same speed.
     */
    private final static float INPUT_WALK_MAX_SPEED = 1.5f;

    /**
     * Captured when the room is constructed; getTime measures from this moment.
     */
    private long start = System.currentTimeMillis();

    private ScriptLogging logging = new ScriptLogging();
    private LuaScript luaScript;

    /**
     * Sprites keyed by unique name, kept beside RoomState so dispose can delete them.
     */
    private Hashtable<String, Sprite> sprites = new Hashtable<String, Sprite>();

    /**
     * Bottom-left corner and size start as zero vectors until their setters run.
     */
    private BlockAlign spawnAlign = BlockAlign.Edge;
    private Vector3 bottomLeftCorner = new Vector3();
    private Direction spawnDirection;
    private Vector3 size = new Vector3();
    private Vector3 spawnGridPos;

    private Events events;
    private Actor activeActor;

    /**
     * Names queued by addEvent become live handlers only in activate; a name added twice is
     * registered twice.
     */
    private ArrayList<String> eventNames = new ArrayList<String>();
    private boolean initialized;
    private String name;

    // state
    private RoomState state;

    // callbacks
    public EventHandler<EventArgs> incommingEventHandler;
    public EventHandler<EventArgs> outgoingEventHandler;


    // scripting api objects
    private ScriptEvents scriptEvents;
    private ScriptTools scriptTools;


    /**
     * @param events events
     * @param name   room name
     */
    public Room(Events events, String name) {
        this.events = events;
        this.name = name;
        // Created once and handed to every script run through the bindings table.
        this.scriptEvents = new ScriptEvents(events);
        this.scriptTools = new ScriptTools();
        this.state = new RoomState(events);
    }

    /**
     * @param scriptText script text
     */
    public void addScript(String scriptText) throws UnearthException {
        try {
            // A later call replaces the earlier script; an IOException from compiling is wrapped
            // in UnearthException.
            luaScript = new LuaScript(scriptText);
        } catch (IOException e) {
            throw new UnearthException("failed to compile lua", e);
        }
    }

    /**
     * activate the level
     */
    public void activate()
            throws UnearthException {

        // Only the parts left enabled are reloaded; events are instead registered from the names
        // already queued in eventNames below.
        RoomReader levelReader = new RoomReader(
                Game.getInst().getSpriteProvider());
        levelReader.setLoadEvents(false);
        levelReader.setLoadSprites(false);
        levelReader.setLoadLua(false);
        levelReader.setLoadPlayer(false);
        levelReader.read(name, this);

        // register the event handlers
        for (String eventName : eventNames) {
            // An unknown name throws out of registerEvent, which stops activation with earlier
            // names already registered and later ones skipped.
            registerEvent(eventName);
        }
    }

    /**
     * deactivate the level
     */
    public void deactivate() {
        // Unregisters by owner, the same object passed to events.register in registerEvent.
        events.unregister(this);
    }

    /**
     * add an event handler to the level
     *
     * @param eventName event name
     */
    public void addEvent(String eventName) {
        eventNames.add(eventName);
    }

    /**
     * register the event handlers in lua
     *
     * @param eventName event name
     */
    public void registerEvent(String eventName)
            throws UnearthException {

        Log.v("level: adding scripted event handler: " + eventName);

        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not an
        // EventType constant.
        EventType event = EventType.valueOf(eventName);

        events.register(this, event, new EventHandler<EventArgs>() {
            @Override
            public void handle(EventArgs args) throws Exception {

                // The script is checked when the event fires, not at registration, so addScript
                // may be called after activate.
                if (luaScript == null) {
                    Log.w("room: no script available for event, " +
                            eventName);
                    return;
                }

                Log.v("room: handling event: t=%s, %s",
                        args.type, args.toString());

                // compile into a lua table
                LuaTable bindings = new LuaTable();
                // The script is told which function to call: "on" followed by the event name.
                bindings.set("funcName", "on" + eventName);
                bindings.set("tools", LuaScript.toLua(scriptTools));
                bindings.set("level", LuaScript.toLua(Room.this));
                bindings.set("game", LuaScript.toLua(Game.getInst()));
                bindings.set("args", LuaScript.toLua(args));
                bindings.set("events", LuaScript.toLua(scriptEvents));
                bindings.set("log", LuaScript.toLua(logging));

                luaScript.run(bindings);
            }
        });
    }

    /**
     * find sprite by name
     *
     * @param name sprite name
     * @return sprite
     * @throws SpriteException
     */
    public Sprite getSprite(String name)
            throws SpriteException {
        Sprite s = state.findSprite(name);
        // Lookup goes through RoomState rather than the sprites table, and a missing name becomes
        // a SpriteException instead of null.
        if (s == null) {
            throw new SpriteException(
                    "could not find sprite by name: " + name);
        }
        return s;
    }

    /**
     * find sprite id by name
     *
     * @param name sprite name
     * @return sprite id
     * @throws SpriteException
     */
    public Integer getSpriteId(String name)
            throws SpriteException {
        return getSprite(name).getId();
    }

    /**
     * @return time (millis) since room began
     */
    public long getTime() {
        return (System.currentTimeMillis() - start);
    }

    /**
     * check if two sprites share the same cell
     *
     * @param aName sprite a name
     * @param bName sprite b name
     * @return shares status
     */
    public boolean sharesCell(String aName, String bName) {

        Sprite a = state.findSprite(aName);
        Sprite b = state.findSprite(bName);
        // A name that is not in the room shares no cell.
        if (a == null || b == null) {
            return false;
        }

        List<EntityCell> aCells = a.getParentCells();
        List<EntityCell> bCells = b.getParentCells();

        // Cells are compared with List.contains, so equality is EntityCell.equals; the scan stops
        // at the first shared cell.
        for (EntityCell ac : aCells) {
            if (bCells.contains(ac)) {
                return true;
            }
        }

        return false;
    }

    /**
     * deactivate and clear level
     *
     * @throws StateException
     */
    public void dispose()
            throws StateException {

        // State is cleared first, then handlers removed, then sprites deleted.
        state.clear();

        deactivate();

        for (Map.Entry<String, Sprite> entry : sprites.entrySet()) {
            // Player sprites are not deleted, only dropped from the map by the clear below.
            if (!(entry.getValue() instanceof Player)) {
                entry.getValue().delete();
            }
        }

        sprites.clear();
    }

    /**
     * @return events
     */
    public Events events() {
        return events;
    }

    /**
     * add sprite to level
     *
     * @param sprite sprite
     */
    public void addSprite(Sprite sprite)
            throws StateException {

        // A name is required; a repeated "player" is ignored without reaching state, any other
        // repeat throws, and a new name goes into both the map and state.
        if (sprite.getName() == null) {
            throw new StateException(
                    "found sprite with no name, type=" +
                            sprite.getClass().getSimpleName());
        } else if (sprites.containsKey(sprite.getName())) {
            if (!"player".equals(sprite.getName())) {
                throw new StateException(
                        "sprite already exists, name=" + sprite.getName());
            }
        } else {
            sprites.put(sprite.getName(), sprite);
            state.addSprite(sprite);
        }
    }

    /**
     * @return active actor
     */
    public Actor getActiveActor() {
        return activeActor;
    }

    /**
     * @param activeActor active actor
     */
    public void setActiveActor(Actor activeActor) {
        this.activeActor = activeActor;
    }

    /**
     * @param e args
     * @throws SpriteException sprite exceptions
     */
    public void handleActiveActorWalk(
            ActiveActorWalkArgs e)
            throws SpriteException {

        // Example: input 0.5 with a direction turns the actor and sets speed 0; input 0.9 turns it
        // and sets 1.5; a null direction never changes facing.
        float speed = INPUT_WALK_MAX_SPEED;

        if (e.speed > INPUT_LOOK_DEADZONE &&
                e.direction != null) {
            activeActor.setDirection(e.direction);
        }

        if (e.speed < INPUT_WALK_DEADZONE) {
            speed = 0;
        }

        activeActor.setWalkSpeed(speed);
    }

    /**
     * @return room state
     */
    public RoomState getState() {
        return state;
    }

    /**
     * @param state room state
     */
    public void setState(RoomState state) {
        this.state = state;
    }

    /**
     * @return status
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @param initialized status
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        // Keeps the room flag and the current state's flag in step; a state swapped in later
        // through setState does not get the flag from here.
        state.setInitialized(initialized);
    }

    public Vector3 getSpawnGridPos() {
        return spawnGridPos;
    }

    public void setSpawnGridPos(Vector3 spawnGridPos) {
        this.spawnGridPos = spawnGridPos;
    }

    public Direction getSpawnDirection() {
        return spawnDirection;
    }

    public void setSpawnDirection(Direction spawnDirection) {
        this.spawnDirection = spawnDirection;
    }

    public Vector3 getSize() {
        return size;
    }

    public void setSize(Vector3 size) {
        // mul scales the caller's vector in place by Block.WORLD_SIZE and stores that same object.
        this.size = size.mul(Block.WORLD_SIZE);
    }

    public Vector3 getBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public void setBottomLeftCorner(Vector3 bottomLeftCorner) {
        // Same in-place scaling by Block.WORLD_SIZE as setSize.
        this.bottomLeftCorner = bottomLeftCorner.mul(Block.WORLD_SIZE);
    }

    public BlockAlign getSpawnAlign() {
        return spawnAlign;
    }

    public void setSpawnAlign(BlockAlign spawnAlign) {
        this.spawnAlign = spawnAlign;
    }
}
