/*
 * Drives the player and other sprites by feeding pad and keyboard events to fixture.listener and
 * stepping frames through fixture.frames. It then checks direction, position, freeze state, the
 * save file, the screen that is shown, and what the sprite batch draws. The tests cover stick
 * walking, an action deferred by a freeze, pushing a crate, saving at a checkpoint, and respawning
 * after the last life.
 */
package unearth.sprites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Direction;
import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthMath;
import unearth.screens.GameScreen;
import unearth.screens.LoadScreen;
import unearth.screens.Screen;
import unearth.state.StateReader;

/** The player driven by the pad and keys as UnearthListener passes them on, frame by frame. */
public class PlayerTest {

    private static final int STICK_X = 1; // left stick of a non-OUYA pad
    /**
     * Pad button index that the crate test presses and releases to push.
     */
    private static final int BUTTON_X = 2;

    private GameFixture fixture;
    /**
     * Mocked pad passed to every listener call; setUp stubs its name before each test.
     */
    private final Controller pad = mock(Controller.class);

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        // The stick and button indices above are those of a non-OUYA pad, so the pad reports a
        // non-OUYA name.
        when(pad.getName()).thenReturn("Xbox 360 Pad");
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    /**
     * Returns the screen that the screen controller currently shows; the respawn test polls it for
     * LoadScreen and then expects GameScreen.
     */
    private static Screen active() {
        return Game.getInst().getScreenController().active();
    }

    /**
     * Converts a grid cell to its world position and places the player there, so saves and the
     * respawn check can be stated in cells.
     */
    private static void moveTo(int x, int y, int z) {
        Game.getInst().getPlayer().setWorldPos(UnearthMath.toWorldPos(new Vector3(x, y, z)));
    }

    @Test
    public void theStickTurnsThePlayerAndWalksItOverTheFloorUntilReleased() throws Exception {
        fixture.room("level01-room01", "");
        fixture.play();
        Player player = Game.getInst().getPlayer();
        Vector3 start = player.getWorldPos().cpy();

        // Pushing the X axis fully to -1 must turn the player West, and five 0.1 s frames must
        // carry it more than 50 world units west while z stays within 0.01.
        fixture.listener.axisMoved(pad, STICK_X, -1f);
        fixture.frames(5, 0.1f);

        assertEquals(Direction.West, player.getDirection());
        assertTrue(player.getWorldPos().x < start.x - 50);
        assertEquals(start.z, player.getWorldPos().z, 0.01f);

        // Centering the stick ends the walk: the position taken right after release stays the same
        // through three more frames.
        fixture.listener.axisMoved(pad, STICK_X, 0f);
        Vector3 stopped = player.getWorldPos().cpy();
        fixture.frames(3, 0.1f);
        assertEquals(stopped, player.getWorldPos());
    }

    @Test
    public void anActionIgnoredWhileFrozenRunsAtTheUnfreezeThatFollowsOnly() throws Exception {
        // The npc template extends Npc and has an eight-frame walk animator, so the room sprite
        // can be cast to Actor and told to walk.
        fixture.internal("data/engine/sprites.xml", "<sprites><sprite name=\"npc\" extends=\"Npc\">"
                + "<animator name=\"walk\" texture=\"marvinatorWalk\" frameCount=\"8\" visible=\"true\"/></sprite></sprites>");
        fixture.room("level01-room01", "<sprite type=\"npc\" name=\"npc\" pos=\"2,51,2\"/>");
        fixture.play();
        Actor npc = (Actor) Game.getRoomState().findSprite("npc");
        npc.freeze(true); // as a FreezeActor event does
        // A walk requested while frozen must not move the npc during the next 20 frames (2 s).
        npc.tryWalk(UnearthMath.toWorldPos(new Vector3(2, 51, 4)));
        fixture.frames(20, 0.1f);
        assertEquals(new Vector3(2, 51, 2), npc.getGridPos());

        // Unfreezing runs the walk that was ignored, so 40 frames later the npc stands at
        // (2,51,4).
        npc.freeze(false);
        fixture.frames(40, 0.1f);
        assertEquals(new Vector3(2, 51, 4), npc.getGridPos());

        npc.tryWalk(UnearthMath.toWorldPos(new Vector3(2, 51, 2)));
        fixture.frames(3, 0.1f);
        npc.freeze(true); // a later freeze on the way, which ignores nothing
        npc.freeze(false);
        // This freeze came after the walk had started, so the walk still has to finish back at
        // (2,51,2).
        fixture.frames(40, 0.1f);
        assertEquals("the walk goes on", new Vector3(2, 51, 2), npc.getGridPos());
    }

    @Test
    public void padXPushesTheCrateInFrontOneCellAndThePlayerAlong() throws Exception {
        // The crate is moveable and collidable at its top, which is what lets the player push it.
        fixture.internal("data/engine/sprites.xml", "<sprites><sprite name=\"crate\">"
                + "<info moveable=\"true\" collidableAtTop=\"true\"/>"
                + "<renderer name=\"default\" texture=\"crate\" visible=\"true\"/></sprite></sprites>");
        fixture.room("level01-room01", "<sprite type=\"crate\" name=\"crate\" pos=\"7,51,5\"/>");
        fixture.play();
        Sprite crate = Game.getRoomState().findSprite("crate");
        fixture.listener.axisMoved(pad, STICK_X, 1f); // east, up against the crate
        // About a second of walking east into the crate must leave it at (7,51,5), so walking
        // alone does not push it.
        fixture.frames(60, 0.016f);
        fixture.listener.axisMoved(pad, STICK_X, 0f);
        assertEquals(new Vector3(7, 51, 5), crate.getGridPos());

        // A press and release of button X pushes the crate one cell east to (8,51,5), and the
        // player follows into the crate's old cell (7,51,5).
        fixture.listener.buttonDown(pad, BUTTON_X);
        fixture.listener.buttonUp(pad, BUTTON_X);
        fixture.frames(30, 0.1f);

        assertEquals(new Vector3(8, 51, 5), crate.getGridPos());
        assertEquals(new Vector3(7, 51, 5), Game.getInst().getPlayer().getGridPos());
    }

    @Test
    public void walkingIntoACheckpointSavesTheGameAndShowsTheSaveIcon() throws Exception {
        fixture.room("level01-room01", "<sprite type=\"Checkpoint\" name=\"cp\" pos=\"6,51,5\"/>");
        fixture.play();
        SpriteBatch batch = Game.getInst().getSpriteBatch();
        Texture icon = Game.getInst().getTextures().get("saveFile");

        // After two frames of walking east there must be no save file and no saveFile icon drawn;
        // the third frame brings the player onto the checkpoint cell (6,51,5), which saves and
        // draws the icon.
        fixture.listener.axisMoved(pad, STICK_X, 1f);
        fixture.frames(2, 0.1f);
        assertFalse(new StateReader().hasSaveFile());
        verify(batch, never()).draw(eq(icon), anyFloat(), anyFloat(), anyFloat(), anyFloat(),
                anyFloat(), anyFloat(), anyFloat(), anyFloat());
        fixture.frames(1, 0.1f);

        assertEquals(new Vector3(6, 51, 5), new StateReader().read().getPlayerPos());
        verify(batch, atLeastOnce()).draw(eq(icon), anyFloat(), anyFloat(), anyFloat(), anyFloat(),
                anyFloat(), anyFloat(), anyFloat(), anyFloat());
    }

    /** The one test that waits out deathRespawn's 2.2 s wall-clock delay. */
    @Test
    public void keyKOnTheLastLifeRespawnsAtTheMajorCheckpointWithLivesRestored() throws Exception {
        fixture.room("level01-room01", "");
        fixture.play();
        Game game = Game.getInst();
        Player player = game.getPlayer();
        moveTo(3, 51, 3);
        game.saveState(true); // as a major checkpoint does
        moveTo(6, 51, 6);
        // The minor save at (6,51,6) is the newer one, so a respawn at (3,51,3) shows that the
        // major slot was used.
        game.saveState(false);
        moveTo(2, 51, 2);
        game.setNubLives(0);

        // With zero lives left, K must freeze the player at once.
        fixture.listener.keyDown(Keys.K);
        assertTrue(player.isFrozen());
        // The respawn delay runs on wall-clock time, not frame time, so the loop sleeps 50 ms
        // between frames until LoadScreen appears, giving up after 5 s.
        long giveUp = System.currentTimeMillis() + 5000;
        while (!(active() instanceof LoadScreen) && System.currentTimeMillis() < giveUp) {
            Thread.sleep(50);
            fixture.frames(1, 0.016f);
        }
        // Three zero-length frames let the load screen finish and hand back to GameScreen.
        fixture.frames(3, 0f);

        assertTrue(active() instanceof GameScreen);
        // Lives are restored to 2, the player is free to move, and it stands at the major
        // checkpoint cell.
        assertEquals(2, game.getNubLives());
        assertFalse(player.isFrozen());
        assertEquals(new Vector3(3, 51, 3), player.getGridPos());
    }
}
