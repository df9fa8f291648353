/*
 * Writes a save, opens an ErrorScreen for a failed load, then sends a forward delete press and its
 * release. Every ChangeScreen raised is recorded, to check that the screen erases the save, asks
 * for the Load screen once and takes one life.
 */
package unearth.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.state.StateReader;
import unearth.state.StateWriter;

public class ErrorScreenTest {

    private GameFixture fixture;
    /**
     * Screen types from each ChangeScreen, in the order they are raised.
     */
    private final List<ScreenType> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.created();
        Game.events().register(this, EventType.ChangeScreen, new EventHandler<ChangeScreenArgs>() {
            @Override
            public void handle(ChangeScreenArgs e) {
                screens.add(e.type);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void forwardDeleteErasesAndReloadsOncePerKeyStroke() throws Exception {
        Game game = Game.getInst();
        // A save must exist first, so that erasing it can be seen.
        new StateWriter().write(false);
        int lives = game.getNubLives();
        Exception failure = new Exception("broken save");
        failure.setStackTrace(new StackTraceElement[0]); // keeps the screen's log short
        new ErrorScreen(game, Game.events(), failure);

        Game.events().raise(EventType.KeyboardInput, new KeyboardInputArgs(KeyboardInputArgs.KEY_DELETE, true));
        // The release of the key must not cause a second erase and reload.
        Game.events().raise(EventType.KeyboardInput, new KeyboardInputArgs(KeyboardInputArgs.KEY_DELETE, false));

        assertFalse(new StateReader().hasSaveFile());
        assertEquals(List.of(ScreenType.Load), screens);
        // One life is lost for the reload.
        assertEquals(lives - 1, game.getNubLives());
    }
}
