/*
 * Records each ActiveActorWalk event raised while a GamepadInput listens for GamepadAxis events.
 * It checks that dispose stops the walking and that alternating initEvents and dispose leaves
 * exactly one handler.
 */
package unearth.input;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Direction;
import unearth.Game;
import unearth.GameFixture;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.ActiveActorWalkArgs;
import unearth.events.args.GamepadAxisArgs;

public class GamepadInputTest {

    private GameFixture fixture;
    /**
     * Every walk event raised, in order.
     */
    private final List<ActiveActorWalkArgs> walks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.bare();
        Game.events().register(this, EventType.ActiveActorWalk, new EventHandler<ActiveActorWalkArgs>() {
            @Override
            public void handle(ActiveActorWalkArgs e) {
                walks.add(e);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    private void stick() {
        // Axis values of 1 and 0 read as a push east, as the first assertion checks.
        Game.events().raise(EventType.GamepadAxis, new GamepadAxisArgs(1f, 0f));
    }

    @Test
    public void aDisposedGamepadNoLongerWalksAndEditorRoundsKeepOneHandler() {
        GamepadInput gamepad = new GamepadInput();
        stick();
        assertEquals(1, walks.size());
        assertEquals(Direction.East, walks.get(0).direction);

        // After dispose the stick raises no walk.
        gamepad.dispose(); // entering the editor
        stick();
        assertEquals(1, walks.size());

        gamepad.initEvents(); // leaving it: Game.setEditorMode(false)
        gamepad.dispose();
        gamepad.initEvents();
        stick();
        // Only one more walk follows the sequence init, dispose, init, so re-registering did not
        // leave two handlers.
        assertEquals(2, walks.size());
    }
}
