/*
 * Keeps a fixed pool of 200 debug line sprites, created up front, and renders all of them each
 * frame. showLine takes the next pool entry, positions it and makes it visible. resetLines hides
 * the entries not used since the previous reset and rewinds the cursor, so a line stays visible
 * until a frame in which it is not shown again.
 */
package unearth.graphics;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import unearth.Settings;
import unearth.sprites.local.Line;
import unearth.sprites.utility.SpriteException;

public class DebugWireframe {
    private final int DEBUG_CURSORS = 200;
    private final int DEBUG_LINES = 200;

    private int lineIndex;
    private ArrayList<Line> lines = new ArrayList<Line>();

    public void create() throws SpriteException {
        int i;
        for (i = 0; i < DEBUG_CURSORS; i++) {
        }
        for (i = 0; i < DEBUG_LINES; i++) {
            Line l = new Line();
            l.create();
            lines.add(l);
        }
    }

    public void render() throws SpriteException {
        for (Line l : lines) {
            l.render();
        }
    }

    public void reset() {
        resetCursors();
        resetLines();
    }

    public void resetCursors() {
        if (!Settings.inst().debugSprites)
            return;
    }

    public void resetLines() {
        if (Settings.inst().debugSprites) {
            for (int i = lineIndex; i < lines.size(); i++) {
                Line l = lines.get(i);
                l.setVisible(false);
            }
            lineIndex = 0;
        }
    }


    public void showCursor(Vector3 p) {
        if (!Settings.inst().debugSprites)
            return;
    }

    public void showLine(Vector3 start, Vector3 end, float colour) {
        if (Settings.inst().debugSprites) {
            // At most DEBUG_LINES lines can be shown between resets, since the index runs through
            // the fixed pool.
            Line l = lines.get(lineIndex++);
            l.setVisible(true);
            l.setCoords(start, end, colour);
        }
    }



}
