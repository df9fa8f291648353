/*
 * Bridges the libGDX application to the game. create loads Settings, picks the logger, builds the
 * ScreenController and registers itself for keyboard, pointer and gamepad input. Each render call
 * throttles the frame rate, then swaps, updates and draws the active screen. Input callbacks
 * become event args, raised first on the game-wide router and then on the screens' router. Game or
 * screen exceptions in create, resize and render are shown through the screen controller instead
 * of propagating.
 */
package unearth;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Ouya;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import org.lwjgl.input.Keyboard;

import unearth.events.EventArgs;
import unearth.events.EventType;
import unearth.events.args.GamepadAxisArgs;
import unearth.events.args.GamepadButtonArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.events.args.PointerArgs;
import unearth.events.args.PointerScrollArgs;
import unearth.input.InputAction;
import unearth.screens.ScreenController;

public class UnearthListener implements ApplicationListener,
                                        InputProcessor,
                                        ControllerListener {

    /**
     * Stick readings whose magnitude is at or below this are forced to zero in axisMoved, for
     * every controller and not only Xbox ones.
     */
    private static final float XBOX_GAMEPAD_DEADZONE = 0.2f;
	/**
	 * Raw codes for non-OUYA controllers; left stick X is axis 1 and Y is axis 0.
	 */
	private static final int XBOX_GAMEPAD_RIGHT_STICK_X = 3;
	private static final int XBOX_GAMEPAD_RIGHT_STICK_Y = 2;
	private static final int XBOX_GAMEPAD_LEFT_STICK_Y = 0;
	private static final int XBOX_GAMEPAD_LEFT_STICK_X = 1;
	private static final int XBOX_GAMEPAD_BUTTON_X = 2;
	private static final int XBOX_GAMEPAD_BUTTON_A = 0;
	private static final int XBOX_GAMEPAD_START = 7;
	/**
	 * Raw button codes for a controller named "OUYA Game Controller"; its axes use the library's
	 * Ouya mapping instead.
	 */
	private static final int OUYA_GAMEPAD_DOWN = 20;
	private static final int OUYA_GAMEPAD_UP = 19;
	private static final int OUYA_GAMEPAD_START = 82;
	private static final int OUYA_GAMEPAD_BUTTON_X = 99;
	private static final int OUYA_GAMEPAD_BUTTON_A = 96;

	private Game game;
    private ScreenController screens;
    /**
     * Button from the last touchDown, reused by touchDragged because drag callbacks carry no
     * button.
     */
    private int pointerButton;
    /**
     * Set when settings or the screen controller fail in create; lifecycle methods then return
     * early because screens may be unset.
     */
    private boolean createError;
    private Vector2 size = new Vector2();
    /**
     * Time in milliseconds when the previous render began, used to throttle to maxFps.
     */
    private long lastFrame;
    /**
     * Latest walk-stick x and y. Each axis callback updates one component, but the event always
     * sends both, so the other axis keeps its last value.
     */
    private Vector3 controllerVector = new Vector3();

    /**
     * Raises each event on Game's router before the screens' router. screens is assigned in create
     * before input is registered, so it is set here.
     */
    private void raiseEvent(EventType type, EventArgs args) {
        Game.events().raise(type, args); // main event router
        screens.events().raise(type, args); // pass events to screens
    }
    
    @Override
    public void create() {
        // initialize the settings
        try {
            // Settings must load first, because vsync, logging and the frame rate used in render
            // all come from it.
            Settings.init();
        } catch (UnearthException e) {
            createError = true;
            e.printStackTrace();
            Gdx.app.exit();
            return;
        }

        // show avaliable controllers
        Array<Controller> controllers = Controllers.getControllers();
        for (Controller controller : controllers) {
            Log.d("controller: " + controller.getName());
        }

        // configure
        Gdx.graphics.setVSync(Settings.inst().vsync);
        if (Settings.inst().logToFile) {
            // The logger is swapped only after settings load, so the controller list above goes to
            // the prior logger.
            Log.setLogger(new FileLogger());
        } 
        Log.d("listner: create");
        
        // get the game instance
        game = Game.getInst();
        
        try {
            // create the screen controller (also used to display errors)
            screens = new ScreenController(game);
        } catch (UnearthException e) {
            Log.e("failed to create screen controller", e);
            createError = true;
            Gdx.app.exit();
            return;
        }

        // The game receives the controller before its create call below.
        game.setScreenController(screens);
        
        // listen to inputs
        Gdx.input.setInputProcessor(this); 

        // Keeps the system from handling the back key so that it arrives as a key event.
        Gdx.input.setCatchBackKey(true);
        Controllers.addListener(this);
        
        try {
            // Makes held keys repeat keyDown calls. The LWJGL class may be absent on other
            // backends, so a missing class is only logged.
            Keyboard.enableRepeatEvents(true);
        } catch (NoClassDefFoundError e) {
            Log.e("failed to call Keyboard.enableRepeatEvents", e);
        }

        try {
            
            // create the game
            game.create();
            
            // show the first screen
            screens.swap();
            
        } catch (Exception e) {
            // Errors from game creation or the first screen swap are shown on screen rather than
            // ending the program.
            screens.showError(e);
        }    
    }

    @Override
    public void resize(int width, int height) {
        if (createError) return;

        Log.d("listner: resize: " + width + ", " + height);

        size.set(width, height);
        try {
            screens.resize(size);
        } catch (Exception e) {
            screens.showError(e);
        }
    }

    @Override
    public void render() {
        // frameSleep holds whole milliseconds because 1000 / maxFps is integer division; maxFps 60
        // gives 16. If less time than that has passed, the thread sleeps the full frameSleep, not
        // just the remainder. A maxFps of 0 throws ArithmeticException here.
        int maxFps = Settings.inst().maxFps;
        float frameSleep = 1000 / maxFps;
        if (System.currentTimeMillis() - lastFrame < frameSleep) {
            try {
                Thread.sleep((long) frameSleep);
            } catch (InterruptedException e) {
            }
        }
        
        lastFrame = System.currentTimeMillis();
        float delta = Gdx.graphics.getDeltaTime();
        try {
            // swap is called every frame before active() is read, the same call create uses to
            // show the first screen.
            screens.swap();
            screens.active().update(delta);
            screens.active().render(delta);
        } catch (Exception e) {
            screens.showError(e);
        }
    }

    @Override
    public void dispose() {
        if (createError) return;
        
        Log.d("listner: dispose");
        try {
            // If the screen's dispose throws, game.dispose is skipped and the failure is logged as
            // a warning.
            screens.active().dispose();
            game.dispose();
        } catch (UnearthException e) {
            Log.w("failed to dispose", e);
        }
    }

    @Override
    public void pause() {
        if (createError) return;

        Log.d("listner: pause");
        // Pause runs the screen before the game; resume does the reverse.
        screens.active().pause();
        game.pause();
    }

    @Override
    public void resume() {
        if (createError) return;

        Log.v("listner: resume");
        game.resume();
        screens.active().resume();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        pointerButton = button;
        raiseEvent(EventType.Pointer,
                new PointerArgs(
                        PointerArgs.PointerMode.Press,
                        x, y,
                        pointer, button));
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        raiseEvent(EventType.Pointer,
                new PointerArgs(
                        PointerArgs.PointerMode.Drag,
                        x, y,
                        pointer, pointerButton));
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        raiseEvent(EventType.Pointer,
                new PointerArgs(
                        PointerArgs.PointerMode.Release,
                        x, y,
                        pointer, button));
        return true;
    }

    @Override
    public boolean scrolled(int amount) {
        raiseEvent(EventType.PointerScroll,
                new PointerScrollArgs(amount));
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {

        raiseEvent(EventType.KeyboardInput,
                new KeyboardInputArgs(keycode, true));
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        raiseEvent(EventType.KeyboardInput,
                new KeyboardInputArgs(keycode, false));
        return true;
    }

    @Override
    public boolean keyTyped(char keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

	@Override
	public void connected(Controller controller) {
	}

	@Override
	public void disconnected(Controller controller) {
	}

	@Override
	public boolean accelerometerMoved(Controller controller, int index,
			Vector3 acceleration) {
		return false;
	}

	@Override
	public boolean axisMoved(Controller controller, int axisCode, float value) {
		// With the deadzone, 0.15 becomes 0 while -0.5 passes through unchanged.
		if (Math.abs(value) > XBOX_GAMEPAD_DEADZONE) {
		} else {
			value = 0;
		}

		// Controllers are told apart only by this exact name, and any other name uses the Xbox
		// codes. gamepadWalkStick 0 selects the left stick and 1 the right; other values update
		// neither component but still raise an event.
		if (controller.getName().equals("OUYA Game Controller")) {
			if (Settings.inst().gamepadWalkStick == 0) {
				if (axisCode == Ouya.AXIS_LEFT_X) {
					controllerVector.x = value;
				} else if (axisCode == Ouya.AXIS_LEFT_Y) {
					controllerVector.y = value;
				}
			} else if (Settings.inst().gamepadWalkStick == 1) {
				if (axisCode == Ouya.AXIS_RIGHT_X) {
					controllerVector.x = value;
				} else if (axisCode == Ouya.AXIS_RIGHT_Y) {
					controllerVector.y = value;
				}
			}
		} else {
			if (Settings.inst().gamepadWalkStick == 0) {
				if (axisCode == XBOX_GAMEPAD_LEFT_STICK_X) {
					controllerVector.x = value;
				} else if (axisCode == XBOX_GAMEPAD_LEFT_STICK_Y) {
					controllerVector.y = value;
				}
			} else if (Settings.inst().gamepadWalkStick == 1) {
				if (axisCode == XBOX_GAMEPAD_RIGHT_STICK_X) {
					controllerVector.x = value;
				} else if (axisCode == XBOX_GAMEPAD_RIGHT_STICK_Y) {
					controllerVector.y = value;
				}
			}
		}
		
		// Raised on every axis change, including axes not mapped to the walk stick, and carries
		// the stored vector.
		raiseEvent(EventType.GamepadAxis,
				new GamepadAxisArgs(
					controllerVector.x,
					controllerVector.y
				));
		return true;
	}

	@Override
	public boolean buttonDown(Controller controller, int buttonId) {
		// Unmapped buttons still raise an event, with a null action.
		raiseEvent(EventType.GamepadButton,
				new GamepadButtonArgs(
						getActionFromButton(controller, buttonId),
						true
				));
		
		
		return false;
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonId) {
		raiseEvent(EventType.GamepadButton,
				new GamepadButtonArgs(
						getActionFromButton(controller, buttonId),
						false
				));

		
		return false;
	}

	/**
	 * OUYA pads map A, X, Start, Up and Down, and other pads map only A, X and Start. Any other id
	 * returns null.
	 */
	private InputAction getActionFromButton(Controller controller, int buttonId) {
		InputAction action = null;
		
		if (controller.getName().equals("OUYA Game Controller")) {
			
			if (buttonId == OUYA_GAMEPAD_BUTTON_A) {
				action = InputAction.ButtonA;
			} else if (buttonId == OUYA_GAMEPAD_BUTTON_X) {
				action = InputAction.ButtonX;
			} else if (buttonId == OUYA_GAMEPAD_START) {
				action = InputAction.Start;
			} else if (buttonId == OUYA_GAMEPAD_UP) {
				action = InputAction.Up;
			} else if (buttonId == OUYA_GAMEPAD_DOWN) {
				action = InputAction.Down;
			}
			
		} else {
			
			if (buttonId == XBOX_GAMEPAD_BUTTON_A) {
				action = InputAction.ButtonA;
			} else if (buttonId == XBOX_GAMEPAD_BUTTON_X) {
				action = InputAction.ButtonX;
			} else if (buttonId == XBOX_GAMEPAD_START) {
				action = InputAction.Start;
			}

		}

		return action;
	}

	@Override
	public boolean povMoved(Controller controller, int povIndex, PovDirection direction) {
		// D-pad positions become GamepadButton events with pressed true. Diagonals and centre fall
		// to default and raise nothing, and povMoved never sends a release.
		InputAction action = null;
		
		switch (direction) {
		case north: action = InputAction.Up; break;
		case south: action = InputAction.Down; break;
		case east: action = InputAction.Right; break;
		case west: action = InputAction.Left; break;
		default:
			break;
		}
			
		if (action != null) {
			raiseEvent(EventType.GamepadButton,
					new GamepadButtonArgs(
							action,
							true
					));
		}

		return false;
	}

	@Override
	public boolean xSliderMoved(Controller controller, int sliderIndex, boolean value) {
		return false;
	}

	@Override
	public boolean ySliderMoved(Controller controller, int sliderIndex, boolean value) {
		return false;
	}

}
