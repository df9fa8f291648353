/*
 * Tests RoomState on a Room built on its own Events bus, whose SpriteAdded and SpriteDeleted
 * handlers collect the announced sprites into two lists. Sprites are made directly and placed by
 * grid cell. The tests cover adding a sprite (creation, state flag, lookup by id and name, grid
 * cell), lookups of absent sprites, update removing deleted sprites, mapping world positions to
 * grid cells with bounds errors, and block ranges that include both ends. tearDown clears the
 * blocks because their array is shared by every grid.
 */
package unearth.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.GameFixture;
import unearth.UnearthMath;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.SpriteAddedArgs;
import unearth.events.args.SpriteDeletedArgs;
import unearth.rooms.Room;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class RoomStateTest {

    private GameFixture fixture;
    private Room room;
    private RoomState state;
    /**
     * Sprites announced by SpriteAdded on this room's bus, in order; comparing with List.of checks
     * that each was announced exactly once.
     */
    private final List<Sprite> added = new ArrayList<>();
    /**
     * Sprites announced by SpriteDeleted, collected the same way.
     */
    private final List<Sprite> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.bare();
        Events events = new Events("room");
        events.register(this, EventType.SpriteAdded, new EventHandler<SpriteAddedArgs>() {
            @Override
            public void handle(SpriteAddedArgs e) {
                added.add(e.sprite);
            }
        });
        events.register(this, EventType.SpriteDeleted, new EventHandler<SpriteDeletedArgs>() {
            @Override
            public void handle(SpriteDeletedArgs e) {
                deleted.add(e.sprite);
            }
        });
        // The room is given this bus, so what its state announces reaches the lists above.
        room = new Room(events, "level01-room01");
        state = room.getState();
    }

    @After
    public void tearDown() throws Exception {
        state.getGrid().clearBlocks(); // the block array is shared by every grid
        fixture.close();
    }

    /**
     * Places the new sprite at the world position of the given grid cell, so lookups by grid cell
     * find it.
     */
    private Sprite sprite(String name, Vector3 gridPos) {
        Sprite s = new Sprite(false);
        s.setName(name);
        s.setWorldPos(UnearthMath.toWorldPos(gridPos));
        return s;
    }

    @Test
    public void addingCreatesMarksIndexesAndAnnouncesASpriteOnce() throws Exception {
        Sprite s = sprite("door", new Vector3(2, 1, 3));

        // The sprite is added twice, through the room and then through its state; it must still
        // appear once in the list and be announced once.
        room.addSprite(s);
        state.addSprite(s);

        assertTrue(s.isCreated());
        assertTrue(s.isInState());
        assertEquals(List.of(s), state.getSprites());
        assertEquals(List.of(s), added);
        assertSame(s, state.getSprite(s.getId()));
        assertSame(s, room.getSprite("door"));
        assertTrue(state.getGrid().getGridCell(2, 1, 3).contains(s));
    }

    @Test
    public void absentSpritesAreNullToFindAndAnErrorToGet() throws Exception {
        room.addSprite(sprite("door", new Vector3(2, 1, 3)));

        // An unknown id or name gives null from findSprite, while getSprite throws
        // SpriteException.
        assertNull(state.findSprite(-1));
        assertNull(state.findSprite("window"));
        assertThrows(SpriteException.class, () -> state.getSprite(-1));
    }

    @Test
    public void updateUpdatesLiveSpritesAndRemovesThoseDeleted() throws Exception {
        // Spies let the test check which sprites receive update.
        Sprite live = spy(sprite("live", new Vector3(1, 1, 1)));
        Sprite gone = spy(sprite("gone", new Vector3(4, 1, 4)));
        room.addSprite(live);
        room.addSprite(gone);
        // delete only marks the sprite; it is removed at the next state update.
        gone.delete();

        // One update of 0.25 s passes the delta only to the live sprite. It removes the deleted
        // one from the list, from both lookups and from its grid cell, and announces it once.
        state.update(0.25f);

        verify(live).update(0.25f);
        verify(gone, never()).update(anyFloat());
        assertEquals(List.of(live), state.getSprites());
        assertNull(state.findSprite(gone.getId()));
        assertNull(state.findSprite("gone"));
        assertFalse(gone.isInState());
        assertFalse(state.getGrid().getGridCell(4, 1, 4).contains(gone));
        assertEquals(List.of(gone), deleted);
    }

    @Test
    public void worldBlocksMapToGridCellsAndMustLieInTheGrid() throws Exception {
        // Cells are 64 world units: x 130/64 truncates to 2, y 64/64 is 1 and z 63.9/64 truncates
        // to 0, so the block lands in (2,1,0). (128,127,0) truncates to that same cell.
        state.setWorldBlock(5, new Vector3(130, 64, 63.9f));

        assertEquals(5, state.getGrid().getGridBlock(2, 1, 0));
        assertEquals(5, state.getWorldBlock(new Vector3(128, 127, 0)));
        // x 6400 maps to cell 100 and y -64 to cell -1, both outside the grid, so both writes
        // throw StateException.
        assertThrows(StateException.class, () -> state.setWorldBlock(1, new Vector3(6400, 0, 0)));
        assertThrows(StateException.class, () -> state.setWorldBlock(1, new Vector3(0, -64, 0)));
    }

    @Test
    public void gridBlockRangesIncludeBothEnds() {
        // The arguments give value 7 over x 1 to 2, y 3 to 3 and z 4 to 6, with both ends
        // included, which is 2×1×3 = 6 cells; the loops scan one cell past each end, so any extra
        // cell would raise the count.
        state.setGridBlocks(7, 1, 2, 3, 3, 4, 6);

        int set = 0;
        for (int x = 0; x <= 3; x++)
            for (int y = 2; y <= 4; y++)
                for (int z = 3; z <= 7; z++)
                    set += state.getGrid().getGridBlock(x, y, z) == 7 ? 1 : 0;
        assertEquals(2 * 1 * 3, set);
        // The far corner (2,3,6) is set, which shows that the upper bounds are included.
        assertEquals(7, state.getGrid().getGridBlock(2, 3, 6));
    }
}
