/*
 * Writes save files through StateWriter after setting the current room, player cell, direction and
 * music track on the live game, then recreates the game and loads the first room to check what
 * comes back. The tests cover resuming a minor save, a major save that survives a later minor save
 * and is used when the game is asked to load the major checkpoint, and a corrupt file that raises
 * StateException until erase removes it. setUp sets up the two level rooms the saves name.
 */
package unearth.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Direction;
import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthMath;
import unearth.sprites.Player;

/** The save file, written by StateWriter and read back by Game.loadNextRoom through StateReader. */
public class StateWriterTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.created();
        fixture.level("level02-room05");
        fixture.level("level03-room07");
    }

    @After
    public void tearDown() throws Exception {
        fixture.close(); // removes the save file with the temporary folder
    }

    /**
     * Sets the room, cell, direction and track on the live Game before StateWriter reads them;
     * major chooses the major slot instead of the normal one.
     */
    private static void save(String room, Vector3 gridPos, Direction dir, int track, boolean major)
            throws Exception {
        Game game = Game.getInst();
        game.setCurrentRoom(room);
        game.getPlayer().setWorldPos(UnearthMath.toWorldPos(gridPos));
        game.getPlayer().setDirection(dir);
        game.getAudio().setMusicTrack(track);
        new StateWriter().write(major);
    }

    /** Restarts the program and loads the first room as Game.start() does. */
    private Game restartAndLoad(boolean majorCheckPoint) throws Exception {
        // A new Game is created, so only the save file carries over from the instance that saved.
        fixture.createGame();
        Game game = Game.getInst();
        // The flag is set before loadNextRoom because that call reads it to choose the slot.
        game.setLoadMajorCheckPoint(majorCheckPoint);
        game.loadNextRoom();
        return game;
    }

    @Test
    public void aSavedGameIsResumedWhereItWasLeft() throws Exception {
        save("level02-room05", new Vector3(3, 1, 4), Direction.West, 2, false);

        Game game = restartAndLoad(false);

        Player player = game.getPlayer();
        assertEquals("level02-room05", game.getCurrentRoom());
        assertEquals(new Vector3(3, 1, 4), player.getGridPos());
        assertEquals(Direction.West, player.getDirection());
        assertEquals(2, game.getAudio().getMusicTrack());
    }

    @Test
    public void theMajorSlotOutlivesMinorSavesAndIsReadOnceAsked() throws Exception {
        save("level02-room05", new Vector3(3, 1, 4), Direction.West, 1, true);
        save("level03-room07", new Vector3(6, 1, 2), Direction.North, 0, false);

        // A plain read returns the newer minor save, level03-room07.
        assertEquals("level03-room07", new StateReader().read().getCurrentRoom());

        Game game = restartAndLoad(true);

        assertEquals("level02-room05", game.getCurrentRoom());
        assertEquals(new Vector3(3, 1, 4), game.getPlayer().getGridPos());
        // loadNextRoom clears the flag after loading from the major slot.
        assertFalse(game.isLoadMajorCheckPoint());
    }

    @Test
    public void aCorruptSaveIsAnErrorUntilErased() throws Exception {
        StateReader reader = new StateReader();
        StateWriter writer = new StateWriter();
        // With no file yet, read returns null instead of throwing.
        assertNull(reader.read());
        writer.write(false);
        assertTrue(reader.hasSaveFile());
        File file = new File(fixture.root, "local/save.xml");
        // The file is cut to unfinished XML so that parsing fails.
        Files.write(file.toPath(), "<state><current".getBytes(StandardCharsets.UTF_8));

        assertThrows(StateException.class, reader::read);

        // erase deletes the file, after which hasSaveFile is false and read returns null again.
        writer.erase();
        assertFalse(reader.hasSaveFile());
        assertNull(reader.read());
        writer.erase(); // nothing to erase is no error
    }
}
