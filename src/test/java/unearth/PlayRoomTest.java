/*
 * Runs the program from UnearthListener.create through rendered frames, on room files written into
 * the fixture's temporary folder, then checks the resulting RoomState, the player and the active
 * screen. The cases cover the start room's blocks and its template-built sprites, a hand-written
 * room with Edge alignment, a LoadLevel warp that passes through LoadScreen back to GameScreen,
 * and the L key reloading textures and the room.
 */
package unearth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.events.EventType;
import unearth.events.args.LoadLevelArgs;
import unearth.screens.GameScreen;
import unearth.screens.LoadScreen;
import unearth.screens.Screen;
import unearth.sprites.Checkpoint;
import unearth.sprites.Sprite;
import unearth.state.RoomState;

/** Rooms as the program loads them: the start room, a warp to another room, the L debug key. */
public class PlayRoomTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    private static Screen active() {
        return Game.getInst().getScreenController().active();
    }

    @Test
    public void theStartRoomHasItsBlocksItsSpritesAndThePlayerAtTheSpawn() throws Exception {
        // Replaces the empty sprites.xml that created() wrote with one crate template. The room's
        // crate sprite should take moveable=true from its info element.
        fixture.internal("data/engine/sprites.xml", "<sprites><sprite name=\"crate\">"
                + "<info moveable=\"true\" collidableAtTop=\"true\"/>"
                + "<renderer name=\"default\" texture=\"crate\" visible=\"true\"/></sprite></sprites>");
        // sprites.xml has no Checkpoint template, yet this sprite must come out as a Checkpoint
        // instance at its given grid position.
        fixture.room("level01-room01", "<sprite type=\"crate\" name=\"box\" pos=\"3,51,2\"/>"
                + "<sprite type=\"Checkpoint\" name=\"cp\" pos=\"7,51,8\"/>");

        fixture.play();

        RoomState state = Game.getRoomState();
        // room() lays type-1 blocks over x and z 0..9 at y 50. So the corner 9,50,0 holds type 1
        // and the cell above it, 9,51,0, is empty.
        assertEquals(1, state.getGrid().getGridBlock(9, 50, 0));
        assertEquals(0, state.getGrid().getGridBlock(9, 51, 0));
        Sprite box = state.findSprite("box");
        assertTrue("made from the template", box.isMoveable());
        assertEquals(new Vector3(3, 51, 2), box.getGridPos());
        Sprite checkpoint = state.findSprite("cp");
        assertTrue(checkpoint instanceof Checkpoint);
        assertEquals(new Vector3(7, 51, 8), checkpoint.getGridPos());
        // The player must be held in the room under the name player, as the very object Game
        // returns.
        assertSame(Game.getInst().getPlayer(), state.findSprite("player"));
        assertEquals(new Vector3(5, 51, 5), Game.getInst().getPlayer().getGridPos());
    }

    @Test
    public void aHandWrittenRoomWithIndentedBlocksLoadsThemAndSpawnsThePlayerAtItsEdgeAlignment() throws Exception {
        // Unlike room(), this file is indented with newlines and holds only two blocks, so the
        // loader must skip the whitespace between elements.
        fixture.internal("data/levels/level01/level01-room01.xml", "<level>\n  <room size=\"10,10\"/>\n"
                + "  <player pos=\"5,51,5\" align=\"Edge\"/>\n  <blocks>\n"
                + "    <block pos=\"5,50,5\" type=\"1\"/>\n    <block pos=\"6,50,5\" type=\"1\"/>\n  </blocks>\n</level>\n");

        fixture.play();

        assertEquals(1, Game.getRoomState().getGrid().getGridBlock(6, 50, 5));
        Vector3 pos = Game.getInst().getPlayer().getWorldPos();
        // centred in the cell is 5 * 64 + 19.2 on x and z; Edge moves it 19 along the facing axis
        assertEquals(Direction.South, Game.getInst().getPlayer().getDirection());
        // Centred would give 339.2 on both axes. The asserted x, 320.2, is that value less 19,
        // while z keeps 339.2.
        assertEquals(320.2f, pos.x, 0.01f);
        assertEquals(339.2f, pos.z, 0.01f);
    }

    @Test
    public void aLoadLevelEventWarpsThroughTheLoadScreenToTheSpawnItNames() throws Exception {
        fixture.room("level01-room01", "");
        fixture.room("level01-room02", "");
        fixture.play();

        Game.events().raise(EventType.LoadLevel, new LoadLevelArgs("level01-room02", 3, 51, 4)); // as a script does
        // One frame is enough to show LoadScreen. Three more let it load room02 and hand back to
        // GameScreen, four frames in all, as play() needs for the start room.
        fixture.frames(1, 0f);
        assertTrue(active() instanceof LoadScreen);
        fixture.frames(3, 0f);

        Game game = Game.getInst();
        assertTrue(active() instanceof GameScreen);
        assertEquals("level01-room02", game.getCurrentRoom());
        assertSame(game.getPlayer(), Game.getRoomState().findSprite("player"));
        assertEquals(new Vector3(3, 51, 4), game.getPlayer().getGridPos());
    }

    @Test
    public void keyLReloadsTheGraphicsAndTheRoom() throws Exception {
        fixture.room("level01-room01", "");
        fixture.play();
        Game game = Game.getInst();
        // Kept for an identity check. After the reload the map must hold a newly constructed
        // Texture, and the fixture's mocked construction makes a fresh mock for each one.
        Texture nub = game.getTextures().get("nubStand");
        // Moves the player off the spawn, so the final assertion can only pass if the room was
        // reloaded and the player put back at 5,51,5.
        game.getPlayer().setWorldPos(UnearthMath.toWorldPos(new Vector3(2, 51, 2)));

        // Sent straight to the listener, as desktop input would send it. The four frames after it
        // carry the reload through to GameScreen.
        fixture.listener.keyDown(Keys.L);
        fixture.frames(4, 0f);

        assertNotSame(nub, game.getTextures().get("nubStand"));
        assertTrue(active() instanceof GameScreen);
        assertEquals("back at the room's spawn", new Vector3(5, 51, 5), game.getPlayer().getGridPos());
    }
}
