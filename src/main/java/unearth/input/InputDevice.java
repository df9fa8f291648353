package unearth.input;

import com.badlogic.gdx.math.Vector2;

/**
 * Interface for all input device implementations. 
 */
public interface InputDevice {
	/** Initializes the input device. */
	void create();
	/** Updates the input device. */
	void update(float delta);
	/** Renders the input device. */
	void render();
	/** Releases the input device. */
	void dispose();
	
	/** Called when the game window is resized. */
	void resize(Vector2 size);
	/** Should register for events. */
	void initEvents();
}
