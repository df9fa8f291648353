/*
 * Runs UnearthListener frame by frame with the intro skipped. It follows the load screen through
 * starting the first room, a menu round trip that loads the next room, and a start room that fails
 * to load.
 */
package unearth.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthListener;

/** Load -> Game -> Menu -> Load -> Game, frame by frame as the desktop loop runs it; or Error. */
public class LoadScreenTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        fixture.internal("data/settings.ini", "[settings]\nskipIntro=true\n");
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    private static Screen active() {
        return Game.getInst().getScreenController().active();
    }

    @Test
    public void theFirstLoadStartsTheGameAndALaterOneLoadsTheNextRoom() throws Exception {
        UnearthListener listener = new UnearthListener();
        listener.create();
        Game game = Game.getInst();

        // The first frame only draws the loading text, the second starts the game, and the third
        // makes the game screen active.
        listener.render(); // "Loading..." drawn; nothing started yet
        assertFalse(game.isStarted());
        listener.render();
        assertTrue(game.isStarted());
        listener.render();
        assertTrue(active() instanceof GameScreen);
        assertEquals("level01-room01", game.getCurrentRoom());

        // Writes a level for level01-room02 so that the next load can find it.
        fixture.level("level01-room02");
        game.setNextRoom("level01-room02", null, null);
        listener.keyDown(Keys.ESCAPE);
        listener.render();
        assertTrue(active() instanceof MenuScreen);
        // Start on the menu goes to Load, which again takes three frames to reach the game screen.
        listener.keyDown(Keys.ENTER); // Start
        listener.render();
        assertTrue(active() instanceof LoadScreen);
        listener.render();
        listener.render();
        listener.render();

        assertTrue(active() instanceof GameScreen);
        assertEquals("level01-room02", game.getCurrentRoom());
    }

    @Test
    public void aRoomThatFailsToLoadShowsTheErrorScreenUntilAClick() throws Exception {
        // No level is written for this start room.
        fixture.internal("data/settings.ini", "[settings]\nskipIntro=true\nstartRoom=level09-room09\n");
        UnearthListener listener = new UnearthListener();
        listener.create();

        listener.render();
        listener.render(); // Game.start() throws: no such room
        assertTrue(active() instanceof ErrorScreen);
        // A touch with button 0 dismisses the error screen.
        listener.touchDown(100, 100, 0, 0);
        listener.render();

        assertTrue(active() instanceof MenuScreen);
    }
}
