package unearth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import unearth.ai.MainAi;
import unearth.audio.AudioProvider;
import unearth.blocks.BlockFinder;
import unearth.blocks.BlockHit;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.LevelLoadedArgs;
import unearth.events.args.PlayMusicArgs;
import unearth.events.args.PlaySoundArgs;
import unearth.graphics.Background;
import unearth.graphics.BlockRenderer;
import unearth.graphics.DebugWireframe;
import unearth.graphics.Explosion;
import unearth.graphics.ScenerySprite;
import unearth.graphics.TextureProvider;
import unearth.gui.GameGui;
import unearth.gui.GuiElement;
import unearth.gui.NibletsCollected;
import unearth.gui.NubLives;
import unearth.gui.SaveFile;
import unearth.input.EditorInput;
import unearth.input.GamepadInput;
import unearth.input.InputAction;
import unearth.input.InputActionState;
import unearth.input.InputDevice;
import unearth.input.TouchInput;
import unearth.rooms.Room;
import unearth.rooms.RoomReader;
import unearth.rooms.RoomWriter;
import unearth.screens.ScreenController;
import unearth.screens.ScreenType;
import unearth.sprites.Actor;
import unearth.sprites.Player;
import unearth.sprites.Sprite;
import unearth.sprites.dynamic.DynamicSpriteReader;
import unearth.sprites.utility.BlockAlign;
import unearth.sprites.utility.SpriteException;
import unearth.sprites.utility.SpriteFinder;
import unearth.sprites.utility.SpriteProvider;
import unearth.state.GameState;
import unearth.state.RoomState;
import unearth.state.StateException;
import unearth.state.StateReader;
import unearth.state.StateWriter;

public class Game
{
    
    /**
     * Lives restored when the count drops below zero in resetState.
     */
    private static final int           DEFAULT_LIVES     = 2;
    /**
     * Extra milliseconds added to every runDelayed delay.
     */
    private static final int           DELAY_HACK        = 200;
    private static final int           NIBLET_TOTAL      = 7;
    public static final String         PLAYER_NAME       = "player";
    /**
     * Milliseconds after setShowTime during which update and render skip their work.
     */
    private static final int           SHOW_TIME_DELAY   = 500;
    
    // singleton instance
    private static Game                instance;
    
    // move this to more specialised class
    private ActionMode                 actionMode        = ActionMode.Walk;
    
    private AudioProvider              audio;
    
    /**
     * finds blocks at screen positions
     */
    private BlockFinder                blockFinder;
    
    private Camera                     camera            = new Camera();
    
    /**
     * did an exception occur while creating
     */
    private Exception                 createException;
    
    /**
     * has game been created
     */
    private boolean                   created;
    
    /**
     * name of current music being played
     */
    private String                     currentMusic;
    
    /**
     * name of the current room.
     */
    private String                     currentRoom;
    
    /**
     * wireframe for debugging collision boxes
     */
    private DebugWireframe             debugWireframe    = new DebugWireframe();
    
    /**
     * list of delayed runnables.
     */
    private ArrayList<DelayedRunnable> delayedRunnables  = new ArrayList<DelayedRunnable>();
    
    /**
     * is editor mode on
     */
    private boolean                    editorMode;
    
    /**
     * game events
     */
    private Events                     events            = new Events("game");
    
    private Explosion                  explosion         = new Explosion();
    
    /**
     * game gui
     */
    private GameGui                    gameGui;
    
    /** whether or not to ignore the next update's delta */
    private boolean                    ignoreNextDelta;
    
    /**
     * time that game was created
     */
    private long                       initTime;
    
    /**
     * input device
     */
    private InputDevice                inputDevice;
    
    /**
     * an input lock : when a sprite does something with input, it can set
     * itself to be the input focus.
     */
    private Object                     inputFocus;
    
    private boolean                    loadMajorCheckPoint;
    
    /**
     * the next room to warp to.
     */
    private String                     nextRoom;
    
    private BlockAlign                 nextSpawnAlign;
    
    /**
     * position to spawn in the next room.
     */
    private Vector3                    nextSpawnGridPos;
    
    private int                        nibletCollected;
    
    /**
     * original device before editor input was created, kept so it can be
     * restored later.
     */
    private InputDevice                originalDevice;
    
    /**
     * player instance, created in create().
     */
    private Player                     player;
    
    /**
     * raise room loaded event
     */
    private boolean                    raiseLoadOnUpdate;
    
    /**
     * reload current room even if it's the same as the last
     */
    protected boolean                  reloadSameRoom;
    
    /**
     * should state be unloaded on next room load.
     */
    private boolean                    resetStateOnLoad;
    
    private Room                       room;
    
    /**
     * all rooms that have been loaded.
     */
    private Hashtable<String, Room>    roomMap;
    
    private DynamicSpriteReader       dynamicSpriteReader   = new DynamicSpriteReader();
    
    private RoomWriter                 roomWriter;
    
    private Background                 background         = new Background();
    
    /**
     * scenery sprite of the last loaded room
     */
    private ScenerySprite              scenerySprite;
    
    private ScreenController           screenController;
    
    /**
     * game event handlers, removed from events when game is stopped to allow
     * game to restart.
     */
    private GameEventHandlers          session;
    
    /** time the screen was shown; updating waits until the show delay has passed */
    private long                       showTime;
    
    /**
     * wireframe for showing visibility
     */
    private DebugWireframe             visibilityWireframe = new DebugWireframe();
    
    /** block renderer */
    private BlockRenderer              solidBlocks;
    
    /** sprite renderer */
    private SpriteBatch                spriteBatch;
    
    /**
     * find sprites
     */
    private SpriteFinder               spriteFinder;
    
    /**
     * sprite provider
     */
    private SpriteProvider             spriteProvider;
    
    /**
     * is game started ?
     */
    private boolean                    started;
    
    /**
     * texture provider instance
     */
    private TextureProvider            textures;
    
    private StateReader                stateReader           = new StateReader();
    private StateWriter                stateWriter           = new StateWriter();
    private Hashtable<String, Object>  vars                  = new Hashtable<String, Object>();
    private Hashtable<InputAction, InputActionState>  inputActionStates = new Hashtable<InputAction, InputActionState>();
    private int                        nubLives              = DEFAULT_LIVES;
    private int                        nibletTotal           = NIBLET_TOTAL;
    private MainAi ai = new MainAi();
    
    /**
     * @return singleton instance of game
     */
    public static Game getInst()
    {
        if (instance == null)
        {
            instance = new Game();
        }
        return instance;
    }
    
    public void create() throws UnearthException
    {
        try
        {
            Log.i("creating environment");
            
            // check for opengl es 1.0.
            if (Gdx.gl10 == null)
            {
                Log.e("open gl es 1.0 unavailable");
            }
            
            initOpenGl();
            
            // create texture provider
            textures = new TextureProvider();
            
            
            // create batch
            spriteBatch = new SpriteBatch();
            
            // create the audio provider
            audio = new AudioProvider();
            
            // The session must exist before setPlayer below, which stores the player in it.
            session = new GameEventHandlers();
            session.events = events;
            session.registerPreGameEvents();
            
            // create room map
            roomMap = new Hashtable<String, Room>();
            
            // create sprite provider
            spriteProvider = new SpriteProvider();
            
            // create room writer
            roomWriter = new RoomWriter();
            
            // create player instance.
            player = new Player();
            player.setName(PLAYER_NAME);
            setPlayer(player);
            
            // add events for playing sounds/music
            initEvents();
            
            // finished.
            created = true;
        }
        catch (Exception ex)
        {
            // The failure is kept rather than thrown. start() reports it as the cause when created
            // is still false.
            Log.e("could not create game.", ex);
            
            // failed to create.
            createException = ex;
        }
    }
    
    private void initEvents()
    {
        // These handlers are registered with this game as owner, so dispose() removes them. stop()
        // removes only the session handlers.
        events.register(this, EventType.PlayMusic, new EventHandler<PlayMusicArgs>()
                {
            
            @Override
            public void handle(PlayMusicArgs e) throws Exception
            {
                if (Settings.inst().enableMusic)
                {
                    // currentMusic changes only while music is enabled. Requests made with music
                    // disabled leave the last name in place.
                    setCurrentMusic(e.name);
                    audio.playMusic(e.name);
                }
            }
                });
        
        events.register(this, EventType.PlaySound, new EventHandler<PlaySoundArgs>()
                {
            
            @Override
            public void handle(PlaySoundArgs e) throws Exception
            {
                if (Settings.inst().enableSound)
                {
                    // A sound with a source sprite is played relative to that sprite. Without one,
                    // the event's volume factor is used.
                    if (e.sourceSprite != null)
                    {
                        audio.play(e.name, e.sourceSprite, false);
                    }
                    else
                    {
                        audio.play(e.name, e.volumeFactor, false);
                    }
                }
            }
                });
    }
    
    protected void setCurrentMusic(String name)
    {
        currentMusic = name;
    }
    
    public void start() throws UnearthException
    {
        if (!created)
            throw new UnearthException("game was not created.",
                    createException);
        
        if (started)
            throw new UnearthException("game is already started.");
        
        // cache init time.
        initTime = System.currentTimeMillis();
        
        Log.i("starting game");

        ai.create();
        
        // create gui
        gameGui = new GameGui(events, spriteBatch, null);
        // The GUI is sized to the camera before create(), and before any resize has reached it.
        gameGui.resize(getCamera().getSize());
        
        // add default gui elements
        gameGui.addElement(new NubLives());
        gameGui.addElement(new NibletsCollected());
        gameGui.addElement(new SaveFile());
        
        // create block finder
        blockFinder = new BlockFinder(getCamera());
        spriteFinder = new SpriteFinder(getCamera());
        
        // create block renderer
        solidBlocks = new BlockRenderer(false, getCamera(), 1);
        
        // create gui
        gameGui.create();
        
        // wireframe
        if (Settings.inst().debugSprites)
        {
            debugWireframe.create();
            visibilityWireframe.create();
        }
        
        // create input device.
        if (Settings.inst().enableGamepad)
        {
            inputDevice = new GamepadInput();
        }
        else
        {
            inputDevice = new TouchInput();
        }
        // The input device must exist before the first room loads, because setEditorMode and
        // update use it after start.
        inputDevice.create();
        
        // create background
        background.create();
        
        // load first room
        loadNextRoom();
        
        // register in-game event handlers
        session.registerActiveGameEvents();
        
        audio.playMusic();
        
        // log time taken
        long startElapsed = System.currentTimeMillis() - initTime;
        Log.i("game created in " + startElapsed + "ms");
        
        // started becomes true only after every step above has succeeded. An exception leaves it
        // false.
        started = true;
    }
    
    /**
     * @param editorMode turn editor mode on / off
     */
    void setEditorMode(boolean editorMode) throws UnearthException
    {
        // store for later
        this.editorMode = editorMode;
        
        if (editorMode)
        {
            // The original device is disposed but kept. Leaving editor mode restores it with
            // initEvents() rather than create().
            originalDevice = inputDevice;
            originalDevice.dispose();
            inputDevice = new EditorInput();
            gameGui.debugText.setEditorInput((EditorInput) inputDevice);
            inputDevice.create();
            solidBlocks.setEnabled(true);
            // Blocks are rescanned so the editor's block renderer has content straight away.
            scanBlocks();
        }
        else
        {
            inputDevice.dispose();
            inputDevice = originalDevice;
            originalDevice.initEvents();
            solidBlocks.setEnabled(false);
        }
        
        gameGui.debugText.setEditorMode(editorMode);
        
    }
    
    /**
     * loads the next room
     */
    public void loadNextRoom() throws UnearthException
    {
        // check if room is already loaded.
        Log.d("game: loading next room");
        // This skips the load when the next room is the current one. The one exception is a
        // pending reloadSameRoom request, which deathRespawn sets.
        if (!reloadSameRoom && currentRoom != null && nextRoom == currentRoom)
        {
            Log.d("game: already in room=%s, doing nothing.", nextRoom);
            return;
        }
        
        // The reload request is one-shot and is cleared before anything else in the load can fail.
        reloadSameRoom = false;
        
        // reset state if requested.
        if (resetStateOnLoad)
        {
            resetState();
            resetStateOnLoad = false;
        }
        
        // spawn position and direction can come from a saved state,
        // the next spawn point if available
        // or the room spawn point
        Vector3 spawnGridPos = null;
        Direction spawnDirection = null;
        BlockAlign spawnAlign = null;
        
        // check for a saved state.
        if (Settings.inst().enableSave && room == null)
        {
            GameState state = stateReader.read();
            if (state != null)
            {
                // load the state room name
                nextRoom = state.getCurrentRoom();
                spawnGridPos = state.getPlayerPos();
                spawnDirection = state.getPlayerDir();
                audio.setMusicTrack(state.getMusicTrack());
            }
        }

        
        // load the room
        String roomName;
        if (nextRoom == null)
        {
            // use start room
            roomName = Settings.inst().startRoom;
        }
        else
        {
            // use next room name
            roomName = nextRoom;
        }
        
        // deactivate the current room
        if (room != null)
            room.deactivate();
        
        // load the room file
        room = loadRoom(roomName);
        room.activate();
        
        // set spawn state
        if (nextSpawnGridPos != null)
        {
            spawnGridPos = nextSpawnGridPos;
            nextSpawnGridPos = null;
        }
        
        if (nextSpawnAlign != null)
        {
            spawnAlign = nextSpawnAlign;
            nextSpawnAlign = null;
        }
        
        // Used only when neither setNextRoom nor a saved state gave a position.
        if (spawnGridPos == null)
        {
            // use room spawn point.
            spawnGridPos = room.getSpawnGridPos();
        }

        if (spawnDirection == null)
        {
            // use player direction
            spawnDirection = player.getDirection();
        }
        
        if (spawnAlign == null)
        {
            // use room spawn align
            spawnAlign = room.getSpawnAlign();
        }
        
        // set room spawn
        room.setSpawnDirection(spawnDirection);
        room.setSpawnGridPos(spawnGridPos);
        
        // re-add player to room
        player.setCanRaiseCellEvent(false);
        room.addSprite(player);
        room.setActiveActor(player);
        player.setCanRaiseCellEvent(true);
        
        // restore player position
        if (spawnGridPos != null)
            getPlayer().setWorldPos(UnearthMath.toWorldPos(spawnGridPos), spawnAlign);
        
        if (spawnDirection != null)
            getPlayer().setDirection(spawnDirection);
            
            
            
        // force re-scanning of blocks
        scanBlocks();
        
        // raise levelloaded from next frame.
        raiseLoadOnUpdate = true;
        
        // update current room.
        this.currentRoom = roomName;
        
        // ignore next delta, it's likely to be a large number.
        ignoreNextDelta = true;

    }
    
    private void resetState() throws UnearthException
    {
        // unloadRoom removes the current room from roomMap before the loop below. So that room is
        // disposed once here and not again by the loop.
        unloadRoom();
        
        // clear all vars
        vars.clear();
        
        ai.reset();
        
        // reset player
        player.reset();
        
        // dispose all rooms
        for (Map.Entry<String, Room> r : roomMap.entrySet())
        {
            r.getValue().dispose();
        }
        
        roomMap.clear();
        
        // check if lives are on
        if (Settings.inst().enableLives)
        {
            // remove amount from lives
            this.nubLives--;
            // With DEFAULT_LIVES = 2, lives go 2 → 1 → 0 → -1. The third reset wraps back to 2 and
            // asks for the major checkpoint to be loaded. Every resetState counts, including the
            // one started by eraseSavedGame.
            if (this.nubLives < 0)
            {
                this.nubLives = DEFAULT_LIVES;
                loadMajorCheckPoint = true;
            }
        }
    }
    
    /**
     * returns the cached room, or reads it if it was not loaded yet
     * 
     * @param roomName name of the room
     * @return the room
     * @throws UnearthException
     */
    public Room loadRoom(String roomName) throws UnearthException
    {
        // note last room that was loaded.
        this.currentRoom = roomName;
        
        // check if this room has already been loaded.
        Room room = roomMap.get(roomName);
        // A room is read and given a scenery sprite only on its first load. Later loads return the
        // cached instance with its sprites and state intact. scenerySprite therefore belongs to
        // the most recently read room, which is not always the current one.
        if (room == null)
        {
            RoomReader roomReader = new RoomReader(spriteProvider);
            roomReader.setSpriteTemplates(dynamicSpriteReader.load());
            roomReader.setLoadBlocks(false);
            room = new Room(events, roomName);
            roomReader.read(roomName, room);
            
            // create room scenery
            scenerySprite = new ScenerySprite();
            scenerySprite.setName("scenery");
            scenerySprite.create();
            scenerySprite.setRoomName(roomName);
            room.addSprite(scenerySprite);
            
            // cache room
            roomMap.put(roomName, room);
        }
        
        return room;

    }
    
    void saveLevel(String roomName) throws UnearthException
    {
        roomWriter.write(roomName);
    }
    
    private void initOpenGl()
    {
        Log.i("init opengl");
        
        // clear color
        Color c = Background.COLOR;
        Gdx.gl.glClearColor(c.r, c.g, c.b, 1);
        
        // enable alpha test
        Gdx.gl.glEnable(GL10.GL_ALPHA_TEST);
        Gdx.gl10.glAlphaFunc(GL10.GL_GREATER, 0.0f);
        
    }
    
    public void update(float delta) throws UnearthException
    {
        // dont update if show-time has not passed
        if (showTimeWait()) return;
        
        // LevelLoaded is raised before the started check and before the delta is skipped. The room
        // is always non-null here, because only loadNextRoom sets this flag, right after assigning
        // room.
        if (raiseLoadOnUpdate)
        {
            room.events().raise(EventType.LevelLoaded, new LevelLoadedArgs(currentRoom));
            raiseLoadOnUpdate = false;
        }
        
        // ignore time delta when loading
        if (ignoreNextDelta)
        {
            Log.d("game: ignoring update with delta %f", delta);
            ignoreNextDelta = false;
            return;
        }
        
        // Nothing below runs before start() has finished.
        if (!started) return;

        // only update main game screen.
        if (!screenController.screenActive("GameScreen")) return;
        
        // support for updating runnables after delay
        processDelayedRunnables();
        
        // update camera
        getCamera().update(delta);
        
        // update gui
        gameGui.update(delta);
        
        // update input device
        if (inputDevice != null)
        {
            inputDevice.update(delta);
        }
        
        if (getCamera().isActive())
            updateBlocks();
        
        // Blocks are rescanned once each camera move completes, so newly visible blocks get drawn.
        if (getCamera().isMoveDone())
        {
            // camera move is finished, scan new blocks in view
            scanBlocks();
        }

        
        // update main ai controller
        ai.update(delta);
        
        // update room state
        getRoomState().update(delta);
        
        // clear debug wireframe
        debugWireframe.reset();

        // update sound
        audio.update();        
        
    }
    
    /**
     * showTime starts at 0, so there is no wait until setShowTime is called. After that, update
     * and render skip their work for SHOW_TIME_DELAY (500 ms).
     */
    private boolean showTimeWait()
    {
        long elapsed = System.currentTimeMillis() - showTime;
        return (elapsed < SHOW_TIME_DELAY);
    }

    private void processDelayedRunnables()
    {
        // After a removal the index steps back, so the element that moved into slot i is not
        // skipped. Runnables added during run() are appended and checked in this same pass. A
        // runnable is removed only after run() returns, so one that throws stays queued.
        for (int i = 0; i < delayedRunnables.size(); i++)
        {
            DelayedRunnable r = delayedRunnables.get(i);
            if (System.currentTimeMillis() >= r.runAt)
            {
                r.runnable.run();
                delayedRunnables.remove(i);
                i--;
                continue;
            }
            
        }
        
    }
    
    public void render(float delta) throws UnearthException
    {
        // clear
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        // dont render if show-time has not passed
        if (showTimeWait()) return;
        
        if (!started) return;
        
        // enable depth testing (z-buff)
        Gdx.gl.glEnable(GL10.GL_DEPTH_TEST);
        
        // enable alpha blending
        Gdx.gl.glEnable(GL10.GL_BLEND);
        Gdx.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        // get screen size
        Vector2 camSize = getCamera().getSize();
        
        // setup orthographic mode
        Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
        Gdx.gl10.glLoadIdentity();
        // Screen-sized orthographic projection with a depth range of 10000 each way, so sprite z
        // values within that range pass the depth test.
        Gdx.gl10.glOrthof(0, camSize.x, 0, camSize.y, 10000, -10000);
        
        Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
        Gdx.gl10.glLoadIdentity();
        
        // render background
        background.render();
        
        // render sprites
        renderSprites(delta);
        
        // The GUI and explosion are drawn after the sprites, through the batch whose projection
        // resize sets to screen coordinates.
        spriteBatch.begin();
        
        // render gui
        gameGui.render();
        
        // render explosion.
        explosion.draw(delta, spriteBatch);
        
        // end batch
        spriteBatch.end();
        
        // render input
        if (inputDevice != null)
            inputDevice.render();
        
    }
    
    /**
     * renders game sprites & blocks
     * 
     * @param delta time delta
     */
    private void renderSprites(float delta) throws SpriteException
    {
        // move to camera position
        getCamera().translate();
        
        // render solid blocks
        solidBlocks.render();
        
        // render all sprites
        for (Sprite s : getRoomState().getSprites())
        {
            if (s.canRender())
            {
                s.render();
            }
        }
        
        // render debug collision boxes
        if (Settings.inst().debugSprites)
        {
            
            debugWireframe.render();
            visibilityWireframe.render();
        }
        
        
    }
    
    /**
     * set camera focus to player
     */
    public void focusOnPlayer(boolean smooth)
    {
        // session itself must be non-null. Only the player inside it is checked.
        if (session.player != null)
        {
            getCamera().setTarget(smooth, session.player.getWorldPos());
        }
    }
    
    /**
     * update's block visibility
     * 
     * @throws SpriteException
     */
    public void updateBlocks() throws SpriteException
    {
        solidBlocks.update();
        
    }
    
    /**
     * TODO: optimise to scan less often (every second rather than every
     * animation frame)
     * 
     * scans blocks for solidBlocks which will draw them.
     * 
     * @throws SpriteException
     */
    public void scanBlocks() throws SpriteException
    {
        if (solidBlocks != null)
            solidBlocks.scan();
    }
    
    public void setCameraSize(Vector2 size) throws UnearthException
    {
        getCamera().getSize().set(size);
    }
    
    /**
     * @return game sprite renderer.
     */
    public SpriteBatch getSpriteBatch()
    {
        return spriteBatch;
    }
    
    public ActionMode getActionMode()
    {
        return actionMode;
    }
    
    public void setActionMode(ActionMode actionMode) throws SpriteException
    {
        Log.d("action mode: " + actionMode.toString());
        this.actionMode = actionMode;
    }
    
    /**
     * @return the player
     */
    public Player getPlayer()
    {
        return session == null ? null : session.player;
    }
    
    /**
     * @return the camera
     */
    public Camera getCamera()
    {
        return camera;
    }
    
    public void stop() throws UnearthException
    {
        // dispose audio
        if (audio != null)
        {
            audio.stop();
        }
        
        // dispose game
        if (started)
        {
            // unregister events
            events.unregister(session);
            
            // dispose stuff
            solidBlocks.dispose();
            
            // release player
            session.player = null;
            
            // reset input lock
            inputFocus = null;
            
            // dispose ai
            ai.dispose();
            
            // destroy room
            if (getRoom() != null)
            {
                getRoom().dispose();
                setRoom(null);
            }
            
            // destroy input device
            inputDevice.dispose();
            inputDevice = null;
            editorMode = false;
            
            started = false;
            
            // remove event handlers so they dont affect the next game start.
            session = null;
        }
    }
    
    public void dispose() throws UnearthException
    {
        // stop the game
        stop();
        
        // remove events
        events.unregister(this);
        
        // dispose of textures
        textures.dispose();
    }
    
    /**
     * @return block finder
     */
    public BlockFinder getBlockFinder()
    {
        return blockFinder;
    }

    /**
     * @return the gameGui
     */
    public GameGui getGui()
    {
        return gameGui;
    }
    
    public void pause()
    {
        // todo: audio pause
        Log.d("pause not implemented");
    }
    
    public void resume()
    {
        initOpenGl();
    }
    
    /**
     * @return texture provider instance
     */
    public TextureProvider getTextures()
    {
        return textures;
    }
    
    /**
     * finds a sprite at the given screen position
     * 
     * @param screenPos
     * @return sprite that was hit, or null if none
     */
    private Sprite findSprite(Vector2 screenPos)
    {
        // find sprites at screen position
        List<Sprite> hits = spriteFinder.findAtScreen2D(screenPos);
        // Only the first sprite in the finder's result is used. An empty list gives null.
        for (Sprite next : hits)
        {
            // return first hit.
            return next;
        }
        
        // no hits
        return null;
    }
    
    /**
     * finds a world position where the avatar cursor should be
     * 
     * @param hit grid position where mouse was pressed
     * @throws UnearthException
     */
    public Vector3 getCursorPos(BlockHit hit) throws UnearthException
    {
        // check which action mode we are in.
        Vector3 vector = null;
        // In dig mode the cursor always sits on top of the hit block. For example, a hit at (0, 0,
        // 0) gives (0, 64, 0).
        if (getActionMode() == ActionMode.Dig)
        {
            // digging out.
            vector = hit.worldPos.cpy().add(0, 64.0f, 0);
        }
        else
        {
            // building mode, depends which side we hit.
            switch (hit.side)
            {
            case Top:
                vector = hit.worldPos.cpy().add(0, 64.0f, 0);
                break;
            case Left:
                vector = hit.worldPos.cpy().add(64.0f, 0, 0);
                break;
            case Right:
                vector = hit.worldPos.cpy().add(0, 0, -64.0f);
                break;
            default:
                throw new UnearthException("can't get cursor pos for side: "
                        + hit.side);
            }
        }
        
        return vector;
    }
    
    /**
     * find block at given x,y position
     */
    public BlockHit findBlock(int x, int y)
    {
        // perform picking to see what blocks, if any, were hit
        return getBlockFinder().findAtScreen2D(x, y, getCamera());
    }
    
    public boolean inputPress(Vector2 screenPos) throws UnearthException
    {
        // interpret touch down screen position for action mode
        int x = (int) screenPos.x;
        int y = (int) screenPos.y;
        
        if (findBlock(x, y) != null)
        {
            return true;
        }
        
        // no block found.
        return false;
    }
    
    public boolean inputRelease(Vector2 screenPos) throws UnearthException
    {
        // Returns false only when no block is under the position. A hit on a damageable actor, or
        // any block hit, returns true.
        boolean result = true;
        
        // interpret touch down screen position for action mode
        int x = (int) screenPos.x;
        int y = (int) screenPos.y;
        
        // check if player touched an enemy
        Sprite sprite = findSprite(screenPos);
        // Non-actor sprites and actors the player cannot damage fall through to the block check.
        if (sprite instanceof Actor)
        {
            // check if player can damage that enemy
            if (session.player.canDamageSprite((Actor) sprite))
            {
                // yes, its a hit, do nothing more.
                return true;
            }
        }
        
        // player didnt hit a monster, see if they hit a block.
        BlockHit hit = findBlock(x, y);
        
        if (hit == null)
        {
            Log.w("could not find block at " + x + "," + y);
            result = false;
        }
        
        return result;
    }
    
    /**
     * handles the death respawn logic.
     * @throws SpriteException 
     * @throws StateException 
     */
    public void deathRespawn() throws StateException, SpriteException
    {
        // The player is frozen at once. The reset and reload flags are set only when the delayed
        // runnable fires, and the next loadNextRoom consumes them.
        getPlayer().freeze(true);

        // delay processing for 2 seconds
        runDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // set reset state (return to saved game)
                resetStateOnLoad = true;
                reloadSameRoom = true;

                // display loading screen
                events.raise(EventType.ChangeScreen,  new ChangeScreenArgs(ScreenType.Load));
                
            }
        }, 2000);
        
    }
    
    public void resize(Vector2 size) throws UnearthException
    {
        // update camera size
        setCameraSize(size);
        
        // update projection
        spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, size.x, size.y);
        
        // getPlayer handles a null session, so this guard also covers resizes before create or
        // after stop.
        if (getPlayer() != null)
            focusOnPlayer(false);
            
        // update gui
        if (gameGui != null)
        {
            gameGui.resize(size);
        }
        
        // update background
        background.resize(size);
    }
    
    public static Events events()
    {
        return getInst().events;
    }
    
    /**
     * @return the spriteDebug
     */
    public DebugWireframe spriteDebug()
    {
        return debugWireframe;
    }
    
    public DebugWireframe getVisibilityWireframe()
    {
        return visibilityWireframe;
    }
    
    /**
     * check if the given object has the input lock.
     */
    public boolean hasInputFocus(Object object)
    {
        return inputFocus == object;
    }
    
    /**
     * sets the current "inputfocus".
     */
    public void takeInputFocus(Object object)
    {
        // This takes the focus unconditionally, replacing whichever object held it.
        this.inputFocus = object;
    }
    
    /**
     * releases an input lock if it owned by the given object.
     * 
     */
    public void releaseInputFocus(Object object)
    {
        // Only the current holder can release the focus. Calls from other objects do nothing.
        if (hasInputFocus(object))
        {
            inputFocus = null;
        }
        
    }
    
    /**
     * @return true if any object has the input lock.
     */
    public boolean inputFocusLocked()
    {
        return inputFocus != null;
    }
    
    public static RoomState getRoomState()
    {
        // check if room has been loaded.
        if (getInst().getRoom() == null)
            throw new RuntimeException("room has not been loaded yet.");
        
        return getInst().getRoom().getState();
    }
    
    public boolean isStarted()
    {
        return started;
    }    
    
    protected void setPlayer(Player player)
    {
        this.session.player = player;
        focusOnPlayer(false);
    }
    
    public boolean isEditorMode()
    {
        return editorMode;
    }
    
    class DelayedRunnable
    {
        public Runnable runnable;
        public long runAt;
        
        public DelayedRunnable(Runnable r, int delayMs)
        {
            this.runnable = r;
            // The due time is absolute wall-clock milliseconds, fixed when the runnable is queued.
            this.runAt = System.currentTimeMillis() + delayMs;
        }
    }
    
    public void runDelayed(Runnable r, int delayMs)
    {
        // Every delay is lengthened by DELAY_HACK. For example, deathRespawn's 2000 ms becomes
        // 2200 ms. Delayed runnables run only from update, so they wait while the game is not
        // started, the game screen is not active, or the show delay is pending.
        delayedRunnables.add(new DelayedRunnable(r,delayMs + DELAY_HACK));
    }

    public void setDebugEditorBlockPos(Vector3 worldPos) throws UnearthException
    {
        gameGui.debugText.setEditorBlockPos(worldPos);
    }

    public void setCameraHeight(int cameraHeight) throws SpriteException
    {
        getCamera().setCameraHeight(cameraHeight);
        // Changing the height changes what is in view, so blocks are rescanned immediately.
        scanBlocks();
    }

    /**
     * @param pos
     * @return light level for the given world position, based on distance from the camera
     */
    public float getLightLevel(Vector3 pos)
    {
        // Light falls off linearly with distance from the camera. It is 1 at the camera, 0.5 at
        // 384 and 0 at 768. Beyond 768 the result is negative, because it is not clamped.
        return 1f - getCamera().getWorldPos().dst(pos) / 768f;
    }

    
    public AudioProvider getAudio()
    {
        return audio;
    }

    /**
     * @return the currentRoom
     */
    public String getCurrentRoom()
    {
        // This fills in the start room as the current room when none is set yet, as a side effect
        // of reading it.
        if (currentRoom == null)
        {
            currentRoom = Settings.inst().startRoom;
        }
        
        return currentRoom;
    }

    /**
     * @param currentRoom the currentRoom to set
     */
    public void setCurrentRoom(String currentRoom)
    {
        this.currentRoom = currentRoom;
    }

    /**
     * @return the spriteProvider
     */
    public SpriteProvider getSpriteProvider()
    {
        return spriteProvider;
    }

    /**
     * @param spriteProvider the spriteProvider to set
     */
    public void setSpriteProvider(SpriteProvider spriteProvider)
    {
        this.spriteProvider = spriteProvider;
    }

    public InputDevice getInputDevice()
    {
        return inputDevice;
    }

    /**
     * @return the nextRoom
     */
    public String getNextRoom()
    {
        
        // Reading the next room also assigns the start room when none was set. That changes what
        // loadNextRoom will load and compare against.
        if (nextRoom == null) nextRoom = Settings.inst().startRoom;
        
        return nextRoom;
    }

    /**
     * @param roomName the next room to load
     * @param spawnPos position to spawn in the next room
     * @param spawnAlign alignment to spawn with in the next room
     */
    public void setNextRoom(String roomName, Vector3 spawnPos, BlockAlign spawnAlign)
    {
        this.nextRoom = roomName;
        this.nextSpawnGridPos = spawnPos;
        this.nextSpawnAlign = spawnAlign;
    }

    public void reloadGraphics()
    {
        textures.reload();
    }

    /**
     * @return the room
     */
    public Room getRoom()
    {
        return room;
    }

    /**
     * @param room the room to set
     */
    public void setRoom(Room room)
    {
        this.room = room;
    }

    /**
     * @return the roomMap
     */
    public Hashtable<String, Room> getRoomMap()
    {
        return roomMap;
    }

    /**
     * @param roomMap the roomMap to set
     */
    public void setRoomMap(Hashtable<String, Room> roomMap)
    {
        this.roomMap = roomMap;
    }

    public void saveState(boolean major) throws UnearthException
    {
        // show "saved" text
        for (GuiElement gui : gameGui.getElements())
        {
            if (gui instanceof SaveFile)
            {
                ((SaveFile) gui).show();
            }
        }
        
        // save it
        if (Settings.inst().enableSave)
        {
            Log.i("game: saving state");
            stateWriter.write(major);
        }
    }
    

    /**
     * unloads the current room from the room map and disposes it.
     * @throws StateException 
     */
    public void unloadRoom() throws StateException
    {
        if (this.room != null)
        {
            // The current room's own entry is removed, even when currentRoom no longer names it.
            roomMap.values().remove(this.room);
            this.room.dispose();
            this.room = null;
        }
    }

    /**
     * @return whether state is reset on the next room load
     */
    public boolean isResetState()
    {
        return resetStateOnLoad;
    }

    /**
     * @param shouldUnloadRoom whether state is reset on the next room load
     */
    public void setResetState(boolean shouldUnloadRoom)
    {
        this.resetStateOnLoad = shouldUnloadRoom;

    }

    /**
     * set a value in a per-session key value pair
     * @param name
     * @param value
     */
    public void setVar(String name, Object value)
    {
        Log.d("game: set var, name=%s, value=%s",name,value);
        vars.put(name,value);
    }

    /**
     * get a variable
     * @param name
     * @return
     */
    public Object getVar(String name) {
        Object value = vars.get(name);
        Log.d("game: get var, name=%s, value=%s",name,value);
        return value;
    }

    /**
     * @return the vars
     */
    public Hashtable<String, Object> getVars()
    {
        return vars;
    }

    public void eraseSavedGame() throws UnearthException
    {
        Log.d("game: erasing saved game");
        StateWriter sw = new StateWriter();
        sw.erase();
        reset();
    }

    /**
     * resets the game to the inital state
     * @throws UnearthException 
     */
    private void reset() throws UnearthException
    {
       Log.d("game: resetting");
       // Clearing currentRoom guarantees the load below is not skipped. The reset flag makes it
       // run resetState first, which also takes a life when lives are on.
       currentRoom = null;
       nextRoom = Settings.inst().startRoom;
       setResetState(true);
       loadNextRoom();
    }

    /**
     * @return the inputActionStates
     */
    public Hashtable<InputAction, InputActionState> getInputActionStates()
    {
        return inputActionStates;
    }

    /**
     * @param inputActionStates the inputActionStates to set
     */
    public void setInputActionStates(Hashtable<InputAction, InputActionState> inputActionStates)
    {
        this.inputActionStates = inputActionStates;
    }

    /**
     * @return the nubLives
     */
    public int getNubLives()
    {
        return nubLives;
    }

    /**
     * @param nubLives the nubLives to set
     */
    public void setNubLives(int nubLives)
    {
        this.nubLives = nubLives;
    }

    /**
     * @return the nibletCollected
     */
    public int getNibletCollected()
    {
        return nibletCollected;
    }

    /**
     * @param nibletCollected the nibletCollected to set
     */
    public void setNibletCollected(int nibletCollected)
    {
        this.nibletCollected = nibletCollected;
    }

    /**
     * @return the loadMajorCheckPoint
     */
    public boolean isLoadMajorCheckPoint()
    {
        return loadMajorCheckPoint;
    }

    /**
     * @param loadMajorCheckPoint the loadMajorCheckPoint to set
     */
    public void setLoadMajorCheckPoint(boolean loadMajorCheckPoint)
    {
        this.loadMajorCheckPoint = loadMajorCheckPoint;
    }
    
    /**
     * @return the nibletTotal
     */
    public int getNibletTotal()
    {
        return nibletTotal;
    }

    /**
     * @param nibletTotal the nibletTotal to set
     */
    public void setNibletTotal(int nibletTotal)
    {
        this.nibletTotal = nibletTotal;
    }

    public void nibletCollected()
    {
        // This is not capped at nibletTotal, and resetState does not clear it.
        nibletCollected++;
        
    }

    /**
     * @return the currentMusic
     */
    public String getCurrentMusic()
    {
        return currentMusic;
    }

    /**
     * @return the screenController
     */
    public ScreenController getScreenController()
    {
        return screenController;
    }

    /**
     * @param screenController the screenController to set
     */
    public void setScreenController(ScreenController screenController)
    {
        this.screenController = screenController;
    }

    public void setShowTime()
    {
        this.showTime = System.currentTimeMillis();
    }    
    
    
}
