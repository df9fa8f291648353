/*
 * Drives the level editor through UnearthListener: F1 switches the input device to EditorInput, a
 * left click paints one block into the room grid, and ctrl with Z or Y walks the undo and redo
 * history. Whole grid snapshots taken between steps are compared, to prove that each step changes
 * exactly what it should.
 */
package unearth.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthListener;

/** The level editor as the keyboard and mouse reach it through UnearthListener (S, saving, is not run here). */
public class EditorInputTest {

    /**
     * Button code 0 is the left mouse button.
     */
    private static final int LEFT_BUTTON = 0;
    /**
     * Key code of the control key that is held down for the undo and redo shortcuts. It is never
     * released in these tests.
     */
    private static final int LEFT_CONTROL = 129;

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        fixture.room("level01-room01", "");
        fixture.play();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    /**
     * Returns the room's grid array as it stands now, and the tests keep earlier results to
     * compare against.
     */
    private static int[] blocks() {
        return Game.getRoomState().getGrid().getBlocks();
    }

    @Test
    public void f1ThenALeftClickPaintsABlockCtrlZTakesItBackAndCtrlYRedoesIt() throws Exception {
        UnearthListener listener = fixture.listener;
        int[] before = blocks();

        listener.keyDown(Keys.F1);
        assertTrue(Game.getInst().getInputDevice() instanceof EditorInput);
        listener.touchDown(1200, 600, 0, LEFT_BUTTON); // beyond the floor's east edge
        listener.touchUp(1200, 600, 0, LEFT_BUTTON);

        int[] after = blocks();
        List<Integer> changed = new ArrayList<>();
        for (int i = 0; i < after.length; i++) {
            if (after[i] != before[i]) {
                changed.add(i);
            }
        }
        assertEquals(1, changed.size());
        assertEquals(1, after[changed.get(0)]);
        // Dividing the index by 100 and taking the result mod 100 picks out its middle two digits;
        // for example, index 5012 gives 50, the floor's height.
        assertEquals("at the floor's height", 50, changed.get(0) / 100 % 100);

        // Control stays down, so the next Z is read as ctrl+Z.
        listener.keyDown(LEFT_CONTROL);
        listener.keyDown(Keys.Z);

        assertArrayEquals(before, blocks());
        listener.keyDown(Keys.Y);
        assertArrayEquals(after, blocks());
    }

    @Test
    public void undoingEveryEditThenRedoingBringsBackEachInTurn() throws Exception {
        UnearthListener listener = fixture.listener;
        int[] before = blocks();
        listener.keyDown(Keys.F1);
        listener.touchDown(1200, 600, 0, LEFT_BUTTON);
        listener.touchUp(1200, 600, 0, LEFT_BUTTON);
        int[] first = blocks();
        listener.touchDown(1200, 500, 0, LEFT_BUTTON);
        listener.touchUp(1200, 500, 0, LEFT_BUTTON);
        int[] second = blocks();
        // The second click, 100 px higher on screen, must paint a different block.
        assertFalse(Arrays.equals(first, second));
        listener.keyDown(LEFT_CONTROL);

        // Two undos unwind both edits, newest first.
        listener.keyDown(Keys.Z);
        listener.keyDown(Keys.Z);
        assertArrayEquals(before, blocks());

        // Redo restores the edits in the order they were made.
        listener.keyDown(Keys.Y);
        assertArrayEquals(first, blocks());
        listener.keyDown(Keys.Y);
        assertArrayEquals(second, blocks());
    }
}
