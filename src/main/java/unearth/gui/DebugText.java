/*
 * Draws up to six lines of debug text down the top-left of the screen while the debugText setting
 * is on. render refreshes the frame-rate, camera and room lines each frame, while the editor line
 * is rebuilt only when setEditorMode or setEditorBlockPos calls updateEditorInfo. create must run
 * before render or any editor update, since it allocates the font and the line array.
 */
package unearth.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Formatter;

import unearth.Camera;
import unearth.Game;
import unearth.Settings;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.input.EditorInput;

public class DebugText extends GuiElement {
	
	private BitmapFont font;
	private SpriteBatch spriteBatch;
	/**
	 * Slot 0 is fixed text, slots 1 to 3 are rewritten in render, slot 4 holds editor info and
	 * slot 5 stays empty.
	 */
	private String[] lines;
	private Vector3 editorBlockPos;
	
	private EditorInput editorInput;
	private boolean editorMode;
	private int heightLevel;
	
	public DebugText(SpriteBatch spriteBatch) {
		this.spriteBatch = spriteBatch;
	}
	
	@Override
	public void create() {
		font = new BitmapFont();
		font.setColor(new Color(1, 1, 1, 1));
		lines = new String[]{ "v0.22", "", "", "", "", "" };
	}

	@Override
	public void update(float delta) {}

	@Override
	public void render() {
		if(!Settings.inst().debugText) return;
		
		Formatter f = new Formatter();
		
		// format returns the Formatter itself, whose text is appended here; it is closed right
		// after.
		lines[1] = "fps: " + Gdx.graphics.getFramesPerSecond() + ", " +
				"delta: " + f.format("%1.4f", Gdx.graphics.getDeltaTime());
		f.close();
		
		Camera camera = Game.getInst().getCamera();
		Vector3 pos = camera.getWorldTarget();
		lines[2] = "cam: " + (int)pos.x + ", " + (int)pos.y + ", " + (int)pos.z;
		
		lines[3] = "level: " + Game.getInst().getCurrentRoom();
		
		for(int i = 0; i<lines.length; ++i) {
			// Line i sits i line heights below a 10-pixel top margin, in y-up batch coordinates.
			font.draw(spriteBatch, lines[i], 10, camera.getSize().y - font.getLineHeight()*i - 10);	
		}
	}

	@Override
	public GuiElement hit(int x, int y) {
		return null;
	}
	
	public void setEditorMode(boolean editorMode) throws UnearthException {
		this.editorMode = editorMode;
		updateEditorInfo();
	}
	
	public void setEditorInput(EditorInput editorInput) {
		this.editorInput = editorInput;
	}
	
	/**
	 * Reads editorInput.blockId, so setEditorInput must be called first; when editor mode is off
	 * the line is blanked.
	 */
	public void updateEditorInfo() throws UnearthException {
		
		String pos;
		if(editorBlockPos != null) {
			pos = UnearthMath.toStringInt(editorBlockPos);
		} else {
			pos = "none";
		}
		
		String s = String.format("layer: %d, block: %d, pos: %s", heightLevel, editorInput.blockId, pos);
		lines[4] = editorMode ? s : "";
	}
	
	public void setEditorBlockPos(Vector3 gridPos) throws UnearthException {
		editorBlockPos = gridPos;
		updateEditorInfo();
	}
	
	/**
	 * Only stores the layer; the text shows it after the next updateEditorInfo call.
	 */
	public void setEditorLayer(int heightLevel) {
		this.heightLevel = heightLevel;
	}

}
