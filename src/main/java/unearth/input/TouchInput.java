/*
 * Implements an on-screen joystick: a square pad centred horizontally near the bottom of the
 * screen, which a pointer press must start inside. Drags raise ActiveActorWalk events with a speed
 * and direction taken from the vector between the press point and the current point. Ending the
 * gesture resets the joystick, and if the pointer barely moved it raises an InputTap event. The
 * handler holds input focus during press and drag and releases it afterwards. create() must run
 * before render(); with debugInput on, update and render also show the drag line and the player's
 * walk direction.
 */
package unearth.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.Direction;
import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.events.EventArgs;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.ActiveActorWalkArgs;
import unearth.events.args.PointerArgs;
import unearth.sprites.Player;
import unearth.sprites.utility.SpriteException;

public class TouchInput implements InputDevice {
	
	/**
	 * Greatest pointer travel, in screen units, between press and release that still counts as a
	 * tap.
	 */
	private final static float TAP_DEAD_ZONE = 10f;
	/**
	 * Side length of the square pad in screen units.
	 */
	private final static float NIPPLE_SIZE = 60f;
	
	private Mesh mesh;
	private Mesh nippleMesh;
	
	/**
	 * Press point and current point of the drag, in raw pointer coordinates; a start of (0, 0)
	 * means no drag is active.
	 */
	private Vector2 start = new Vector2();
	private Vector2 end = new Vector2();
	
	/**
	 * True while a drag is walking the player; it turns the debug line green.
	 */
	private boolean walk;
	/**
	 * Last walk vector in world space; the debug overlay draws the player's direction from it.
	 */
	private Vector3 worldVector;
	
	public TouchInput() {
		initEvents();
	}
	
	public void initEvents() {
		Game.events().register(this, EventType.Pointer, new EventHandler<PointerArgs>() {
			public void handle(PointerArgs e) throws Exception {
				// invalid pointer arguments
				if(!e.valid) return;
				
				// no input focus
				if(!Game.getInst().hasInputFocus(TouchInput.this))
					if(Game.getInst().inputFocusLocked())
						return;
				
				Vector2 nipple = getNipplePos();
				Vector2 cam = Game.getInst().getCamera().getSize();
				// Pointer y is flipped against the camera height to match the pad position, e.g.
				// height 480 and e.y 400 give 80.
				Vector2 cur = new Vector2(e.x, cam.y - e.y);
				
				// the user initiated the joystick movement
				if(e.mode == PointerArgs.PointerMode.Press) {
					// Only a press strictly inside the pad starts a drag; a press outside leaves
					// start at (0, 0).
					if(cur.x > nipple.x && cur.x < nipple.x + NIPPLE_SIZE &&
						cur.y > nipple.y && cur.y < nipple.y + NIPPLE_SIZE){
						start.set(e.x, e.y);
						end.set(e.x, e.y);
					}
				}
				// initialized a movement already
				else if(e.mode == PointerArgs.PointerMode.Drag && start.len() != 0) {
					// Only drags that began on the pad move the player, since start is nonzero
					// then.
					end.set(e.x, e.y);
					updateWalk(e.mode);
				// the user has stopped using the joystick
				} else {
					
					// Reached on release and on drags that did not start on the pad. A point
					// within TAP_DEAD_ZONE of start counts as a tap; with no pad press, that
					// distance is measured from (0, 0).
					if (start.dst(new Vector2(e.x, e.y)) < TAP_DEAD_ZONE) {
						Log.d("input: tap detected");
						Game.events().raise(EventType.InputTap, EventArgs.empty);
					} 
					
					start.set(0, 0);
					end.set(0, 0);
					walk = false;
					// Sends a final walk event for the resetting gesture; on release its speed is
					// 0.
					updateWalk(e.mode);
				}

				// modification of input focus
				if(e.mode != PointerArgs.PointerMode.Release) {
					// Focus is held during press and drag. On release it is given back and the
					// args are invalidated, so handlers that check valid, like this one, skip
					// them.
					Game.getInst().takeInputFocus(TouchInput.this);
				}
				else {
					Game.getInst().releaseInputFocus(TouchInput.this);
					e.invalidate();
				}
			}
		});
	}
	
	protected void updateWalk(PointerArgs.PointerMode mode) throws SpriteException {
		Player p = Game.getInst().getPlayer();
		// No walk event is raised without a living player.
		if(p == null || !p.isAlive()) return;
		
		Vector2 screenVector = end.cpy().sub(start);
		// Speed is the drag length over a quarter of the camera width, e.g. 200 units on an
		// 800-wide screen gives 1. It stays 0 on release.
		float speed = 0;
		if(mode != PointerArgs.PointerMode.Release)
			speed = screenVector.len() / (Game.getInst().getCamera().getSize().x / 4);
		worldVector = UnearthMath.toWorldVector(screenVector);
		
		Direction direction;
		try {
			// Eight directions here, where the gamepad uses four.
			direction = UnearthMath.vectorToDirection(worldVector, 8);
		} catch(UnearthException ex) {
			throw new SpriteException("could not get direction", ex);
		}
		
		// raise event with new arguments
		Game.events().raise(EventType.ActiveActorWalk, new ActiveActorWalkArgs(speed, direction));
		// Stays true while dragging and becomes false once a release is processed.
		walk = mode != PointerArgs.PointerMode.Release;
	}

	@Override
	public void create() {
		// The line mesh is built only with debugInput, and update and render touch it only under
		// the same setting.
		if(Settings.inst().debugInput) {
			mesh = new Mesh(true, 2, 2,
					new VertexAttribute(Usage.Position, 3, "a_position"),
					new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
			mesh.setIndices(new short[]{0, 1});
		}
		
		// Four-vertex pad mesh with position and packed colour; updateNippleMesh refills it before
		// each draw.
		nippleMesh = new Mesh(true, 4, 4,
				new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
		nippleMesh.setIndices(new short[]{0, 1, 2, 3});
	}
	
	/**
	 * Writes the pad's square at the origin with one colour c for every corner; render translates
	 * it into place.
	 */
	private void updateNippleMesh(float c) {
		nippleMesh.setVertices(new float[] {
				0, NIPPLE_SIZE, 0, c,
				NIPPLE_SIZE, NIPPLE_SIZE, 0, c,
				NIPPLE_SIZE, 0, 0, c,
				0, 0, 0, c
		});
	}

	@Override
	public void update(float delta) {
		if(Settings.inst().debugInput) {
			if(worldVector != null) {
				Player p = Game.getInst().getPlayer();
				if(p == null) return;
				
				// The debug line starts at the centre of the player's box and runs 100 units along
				// the normalised walk vector.
				Vector3 center = p.getWorldPos().cpy()
						.add(p.getWorldSize().cpy().mul(0.5f));
				Game.getInst().spriteDebug().showLine(
						center,
						center.cpy().add(worldVector.cpy().nor().mul(100)),
						Color.BLUE.toFloatBits());
			}
			
			float c = walk ? Color.GREEN.toFloatBits() : Color.BLUE.toFloatBits();
			Vector2 cs = Game.getInst().getCamera().getSize();
			// Line from the press point to the current point, with y flipped like the pad check.
			mesh.setVertices(new float[]{
					start.x, cs.y - start.y, 0, c,
					end.x, cs.y - end.y, 0, c
			});
		}
	}

	@Override
	public void render() {
		if(Settings.inst().debugInput) {
			Gdx.gl10.glPushMatrix();
			mesh.render(GL10.GL_LINE_LOOP, 0, 2);
			Gdx.gl10.glPopMatrix();
		}
		
		Vector2 np = getNipplePos();
		
		// The pad is drawn 1.5 times brighter while a drag is active: outline 0.3 and fill 0.15
		// grey instead of 0.2 and 0.1.
		float factor = start.len() != 0 ? 1.5f : 1f;
		float outline = 0.2f * factor;
		float fill = 0.1f * factor;
		
		Gdx.gl10.glPushMatrix();
		
		// draw nipple outline
		Gdx.gl10.glTranslatef(np.x, np.y, 0);
		// The same mesh is filled with the outline colour and drawn as a line loop, then refilled
		// with the fill colour and drawn as a triangle fan.
		updateNippleMesh(new Color(outline, outline, outline, 1).toFloatBits());
		nippleMesh.render(GL10.GL_LINE_LOOP, 0, 4);
	
		// draw nipple fill
		updateNippleMesh(new Color(fill, fill, fill, 1).toFloatBits());
		nippleMesh.render(GL10.GL_TRIANGLE_FAN, 0, 4);
		
		Gdx.gl10.glPopMatrix();
	}
	
	private Vector2 getNipplePos() {
		Vector2 camSize = Game.getInst().getCamera().getSize();
		Vector2 pos = new Vector2();
		// Places the pad's centre at mid-width and a quarter of the height up, e.g. an 800x480
		// camera gives a corner at (370, 90).
		pos.x = (camSize.x / 2f) - (NIPPLE_SIZE / 2);
		pos.y = (camSize.y * 0.25f) - (NIPPLE_SIZE / 2);
		return pos;
	}

	@Override public void resize(Vector2 size) { }

	@Override
	public void dispose() {
		// Removes the pointer handler registered in initEvents.
		Game.events().unregister(this);
	}
}
