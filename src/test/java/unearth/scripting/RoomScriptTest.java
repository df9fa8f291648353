/*
 * Checks that a room whose level XML declares a LevelLoaded event runs the room script's
 * onLevelLoaded handler on the first updates after loading, and runs it once only. The fixture
 * supplies in-memory level, global and room files: the global script creates the table f and sets
 * STONE to 3, and the room script uses both, so its SetBlock raise puts block 3 at cell (2,1,4).
 * Its log call goes to a mocked logger, whose expected message shows that args.levelNumber is the
 * room name here and that script logging adds a "script: " prefix.
 */
package unearth.scripting;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.Log;
import unearth.StandardLogger;
import unearth.UnearthLogger;

public class RoomScriptTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.created();
    }

    @After
    public void tearDown() throws Exception {
        // Puts the standard logger back first, so the mock installed by the test does not stay in
        // place for later tests.
        Log.setLogger(new StandardLogger());
        Game.getRoomState().getGrid().clearBlocks(); // the block array is shared by every grid
        fixture.close();
    }

    @Test
    public void theFirstUpdateAfterLoadingRunsOnLevelLoadedOnce() throws Exception {
        fixture.internal("data/levels/level01/level01-room01.xml", "<level><room size=\"10,10\"/>"
                + "<player pos=\"5,1,5\"/><event name=\"LevelLoaded\"/></level>");
        fixture.internal("data/scripts/global.lua", "f = {}\nSTONE = 3\n");
        fixture.internal("data/scripts/level01/level01-room01.lua", "function f.onLevelLoaded()\n"
                + "  log:i('loaded ' .. args.levelNumber)\n"
                + "  events:raise('SetBlock', {STONE, 2, 1, 4})\n"
                + "end\n");
        UnearthLogger logger = mock(UnearthLogger.class);
        Log.setLogger(logger);
        Game game = Game.getInst();
        game.loadNextRoom();
        // The cell is still empty right after loadNextRoom, which shows the handler does not run
        // during loading itself.
        assertEquals(0, Game.getRoomState().getGrid().getGridBlock(2, 1, 4));

        // Two updates are run so the second can show the handler is not repeated; verify's default
        // of exactly one call fails if the message was logged twice.
        game.update(0.1f);
        game.update(0.1f);

        assertEquals(3, Game.getRoomState().getGrid().getGridBlock(2, 1, 4));
        verify(logger).i("script: loaded level01-room01"); // once
    }
}
