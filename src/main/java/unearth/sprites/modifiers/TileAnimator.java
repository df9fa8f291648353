/*
 * Plays a sprite-sheet animation on top of TileRenderer. Each update advances a fractional frame
 * counter by delta times speed, maps the whole frame number to a tile position in the texture,
 * then lets the renderer rebuild its quad. When the frame runs past either end, the animator hands
 * off to another animator on the same sprite, wraps around when looping, or clamps and stops.
 * marshall and parse save and restore only the frame counter and visibility.
 */
package unearth.sprites.modifiers;

import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Element;

import unearth.Log;
import unearth.sprites.utility.SpriteException;

public class TileAnimator extends TileRenderer {

	private String name;
	private boolean loop;
	private boolean reverse;
	/**
	 * Kept as a float so fractional progress builds up across updates; getFrame truncates it.
	 */
	private float frame;
	/**
	 * Frames advanced per unit of delta.
	 */
	private float speed = 10;
	private int frameCount;
	private int startColumn;
	private int startRow;
	private boolean running;
	private boolean hiddenOnStop;
	private boolean ended;
	private String nextAnimatorName;

	public TileAnimator() {
		super();
	}
		
	public TileAnimator(String textureName, int frameCount, float speed, boolean loop, boolean reverse, int startColumn, int startRow, int zOrder) {
		
		// The renderer starts hidden, so start() without shouldShow throws until show() or
		// setVisible(true) is called.
		super(textureName, zOrder, false);
				
		this.frameCount = frameCount;
		this.speed = speed;
		this.loop = loop;
		this.reverse = reverse;
		this.frame = (reverse) ? frameCount - 1 : 0;
		this.startColumn = startColumn;
		this.startRow = startRow;
		
	}
		
	public TileAnimator(String textureName, int frameCount, float speed) {
		this(textureName, frameCount, speed, true, false);
	}
	
	public TileAnimator(String textureName, int frameCount, float speed, boolean loop, boolean reverse) {
		this(textureName, frameCount, speed, loop, reverse, 0, 0, 0);
	}
		
	@Override
	public void update(float delta) throws SpriteException {
		// Runs on every call, even when stopped or hidden, so a setFrame takes effect on the next
		// update.
		updateTilePoint();
		if (running && isVisible() && !ended) {
			float inc = delta * speed;
			if (reverse) 
				inc *= -1;
			this.frame += inc;
			
			// Example: frameCount 8, speed 10, delta 0.1, frame 7.5 gives 8.5, which lands here.
			if (this.frame > frameCount || this.frame < 0) {
				// A handoff takes priority over looping; the return skips super.update, so no mesh
				// is rebuilt on this tick.
				if (nextAnimatorName != null) {
					getSprite().startAnimator(nextAnimatorName);
					ended = true;
					stop();
					hide();
					return;
				}
				else if (loop) {
					Log.v("frame looped");
					// Wrapping discards the overshoot rather than carrying it into the new cycle.
					this.frame = (reverse) ? frameCount - 1 : 0;					
				}
				else {
					// Clamps to the last frame in the playing direction: frameCount-1 going
					// forward, 0 in reverse.
					this.frame = (!reverse) ? frameCount -1 : 0;
					ended = true;
					stop();
				}
			}
		}
			
		try {
			super.update(delta);
		} catch (SpriteException e) {
			throw new SpriteException("could not update renderer for animator: " + name, e);
		}
	}

	@Override
	public void render() throws SpriteException {
		
		try {
			super.render();
		} catch (SpriteException e) {
			throw new SpriteException("could not render for animator: " + name, e);
		}
	}

	// frames run down each column of the texture, then on to the next column
	private void updateTilePoint() {
		// Example: texture height 256 and tile height 64 give 4 rows, so frame 5 lands on row
		// startRow+1, column startColumn+1. That column becomes x = 1 * 128 with the default
		// render size, which TileRenderer scales back to texels.
		int frame = getFrame();
		int rows = (int) (getTexture().getHeight() / getTileSize().y);
		int row = startRow + (frame % rows);
		int column = startColumn + (frame / rows);
		
		// Writes into the renderer's own vector in place; TileRenderer.update reads the result.
		Vector2 tilePoint = getRenderPoint();
		tilePoint.x = column * getRenderSize().x;
		tilePoint.y = row * getRenderSize().y;
	}
	
	public int getFrame() {
		return (int) this.frame;
	}
	
	public boolean hasEnded() {
		return ended;
	}

	/**
	 * Neither clamps the value nor clears ended.
	 */
	public void setFrame(int frame) {
		Log.d("setting frame: " + frame);
		this.frame = frame;
	}
	
	public void reset() {
		frame = (reverse) ? frameCount-1 : 0;
		ended = false;
		// The render point is recomputed from the frame on the next update.
		getRenderPoint().set(0, 0);
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
		// Keeps its own copy for log messages and also hands the name to the renderer.
		super.setName(name);
	}

	public int getStartColumn() {
		return startColumn;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	
	public void start() throws SpriteException {
		start(false);
	}
	
	public void start(boolean shouldShow) throws SpriteException {
		if (!isVisible() && !shouldShow)
			throw new SpriteException("cannot start hidden animator: " + name);
		
		if (shouldShow)
			show();
		
		
		Log.d("animator: start, name=%s", name);
		// Clearing ended through reset lets a finished or handed-off animator play again.
		reset();
		running = true;
	}
	
	public void stop() {
		Log.d("animator: stop, name=%s", name);
		running = false;
		if (hiddenOnStop)
			hide();
	}
	
	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * Uses start() without showing, so toggling a hidden, stopped animator throws.
	 */
	public void toggle() throws SpriteException {
		if (running)
			stop();
		else
			start();
	}

	public boolean isHiddenOnStop() {
		return hiddenOnStop;
	}

	public void setHiddenOnStop(boolean hiddenOnStop) {
		this.hiddenOnStop = hiddenOnStop;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
	
	@Override
	public void marshall(Element e) {
		super.marshall(e);
				
		// Only the frame and visibility are written; running, loop and speed are not.
		e.setAttribute("frame", Float.toString(frame));
		e.setAttribute("visible", Boolean.toString(isVisible()));
	}
	
	@Override
	public void parse(Element e) {
		super.parse(e);
				
		frame = Float.parseFloat(e.getAttribute("frame"));
		setVisible(Boolean.parseBoolean(e.getAttribute("visible")));
	}

	public String getNextAnimatorName() {
		return nextAnimatorName;
	}

	public void setNextAnimatorName(String nextAnimatorName) {
		this.nextAnimatorName = nextAnimatorName;
	}

	/**
	 * Unlike start, this keeps the current frame and the ended flag, so an ended animator stays
	 * put.
	 */
	public void resume() {
		running = true;
		show();
	}
	
}
