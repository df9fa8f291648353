/*
 * Binds the game's reactions to event types on the shared Events bus in two phases.
 * registerPreGameEvents covers sprite changes, camera focus, block edits, game over, music and
 * variables; registerActiveGameEvents covers debug keys, level loading, gamepad input, vibration
 * and damage. Most handlers look up a sprite by id in the current RoomState through the Game
 * singleton and change it directly, so they rely on a room being loaded when their events are
 * raised. Handlers can raise further events, as LoadLevel does by raising ChangeScreen.
 */
package unearth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector3;

import unearth.events.EventArgs;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.ActiveActorWalkArgs;
import unearth.events.args.AnimateSpriteArgs;
import unearth.events.args.ChangeScreenArgs;
import unearth.events.args.DamageSpriteArgs;
import unearth.events.args.EmptyEventArgs;
import unearth.events.args.FocusCameraArgs;
import unearth.events.args.FreezeActorArgs;
import unearth.events.args.GamepadButtonArgs;
import unearth.events.args.KeyboardInputArgs;
import unearth.events.args.LoadLevelArgs;
import unearth.events.args.ModifySpriteArgs;
import unearth.events.args.MoveSpriteArgs;
import unearth.events.args.SetBlockArgs;
import unearth.events.args.SetModifierEnabledArgs;
import unearth.events.args.SetVarArgs;
import unearth.events.args.SpriteAddedArgs;
import unearth.events.args.SpriteDirectionArgs;
import unearth.events.args.SpriteHitPointsArgs;
import unearth.input.InputAction;
import unearth.input.InputActionState;
import unearth.screens.ScreenType;
import unearth.sprites.Actor;
import unearth.sprites.Player;
import unearth.sprites.Sprite;
import unearth.sprites.utility.BlockAlign;
import unearth.state.RoomState;

public class GameEventHandlers {
    /**
     * Must be assigned before either register method runs; otherwise the first register call
     * throws NullPointerException.
     */
    public Events events;
    public Player player;

    /**
     * Events that are registered when the game is active.
     */
    public void registerActiveGameEvents() {
        events.register(this, EventType.EditorBlock, new EventHandler<EmptyEventArgs>() {
            @Override
            public void handle(EmptyEventArgs e) throws Exception {
                Game.getInst().getGui().debugText.updateEditorInfo();
            }
        });

        events.register(this, EventType.LoadLevel, new EventHandler<LoadLevelArgs>() {
            @Override
            public void handle(LoadLevelArgs e) throws Exception {
                // The next room is stored before ChangeScreen is raised, so it is already chosen
                // when the Load screen is requested.
                Game.getInst().setNextRoom(e.level, e.spawnPos, BlockAlign.Edge);
                Game.events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Load));
            }
        });

        events.register(this, EventType.KeyboardInput, new EventHandler<KeyboardInputArgs>() {
            @Override
            public void handle(KeyboardInputArgs e) throws Exception {

                // Only key presses act; releases are ignored.
                if (!e.pressed) {
                    return;
                }

                // Debug keys: R rescans blocks, K forces a death respawn, L reloads graphics and
                // the current room, F1 toggles editor mode, S saves the current room, and E sends
                // ButtonX to the player.
                if (e.keycode == Keys.R) {
                    Game.getInst().scanBlocks();
                } else if (e.keycode == Keys.K) {
                    Game.getInst().deathRespawn();
                } else if (e.keycode == Keys.L) {
                    Game.getInst().reloadGraphics();
                    // Set before LoadLevel is raised; the LoadLevel handler then makes the current
                    // room the next room.
                    Game.getInst().reloadSameRoom = true;
                    events.raise(EventType.LoadLevel, new LoadLevelArgs(Game.getInst()
                            .getCurrentRoom()));
                } else if (e.keycode == Keys.F1) {
                    Game.getInst().setEditorMode(
                            !Game.getInst().isEditorMode()); // toggle
                } else if (e.keycode == Keys.S) {
                    Game.getInst().saveLevel(Game.getInst().getCurrentRoom());
                } else if (e.keycode == Keys.E) {
                    // TODO - remove
                    Game.getInst().getPlayer()
                            .handleInputAction(InputAction.ButtonX);
                }
            }
        });

        events.register(this, EventType.Vibration, new EventHandler<EventArgs>() {
            @Override
            public void handle(EventArgs e) throws Exception {
                // The libgdx vibrate call takes milliseconds, so this is a 100 ms pulse.
                Gdx.input.vibrate(100);
            }
        });

        events.register(this, EventType.StateCleared, new EventHandler<EventArgs>() {
            @Override
            public void handle(EventArgs e) throws Exception {
                // Drops the reference so a cleared level's sprites aren't kept alive through this
                // object.
                player = null; // cleans references to level sprites
            }
        });

        events.register(this, EventType.DamageSprite, new EventHandler<DamageSpriteArgs>() {
            @Override
            public void handle(DamageSpriteArgs e) throws Exception {
                Sprite s = getState().getSprite(e.spriteId);
                // Damage is applied with a zero vector; the looked-up sprite is used without a
                // null check.
                s.takeDamage(e.damage, new Vector3());
            }
        });

        events.register(this, EventType.GamepadButton, new EventHandler<GamepadButtonArgs>() {
            @Override
            public void handle(GamepadButtonArgs e) throws Exception {
                // Only presses go to the active actor, and a press whose inputAction is null is
                // still passed on.
                if (e.pressed) {
                    Game.getInst().getRoom().getActiveActor()
                            .handleInputAction(e.inputAction);
                }

                // Both presses and releases are recorded, but only for non-null actions. For
                // example, releasing ButtonX stores Released under ButtonX, replacing any earlier
                // state.
                if (e.inputAction != null) {
                    InputActionState state = e.pressed ? InputActionState.Pressed : InputActionState.Released;
                    Game.getInst().getInputActionStates().put(e.inputAction, state);
                }

            }
        });
    }

    /**
     * Events the game registers. Almost all cases should be move to script
     * handlers.
     */
    void registerPreGameEvents() {
        events.register(this, EventType.SetModifierEnabled,
                new EventHandler<SetModifierEnabledArgs>() {
                    @Override
                    public void handle(SetModifierEnabledArgs e) throws Exception {
                        Sprite s = Game.getRoomState().findSprite(e.spriteId);
                        // Silently does nothing when the sprite lacks the modifier.
                        if (s.hasModifier(e.modifier)) {
                            s.getModifier(e.modifier).setEnabled(e.enabled);
                        }
                    }
                });

        events.register(this, EventType.ActiveActorWalk,
                new EventHandler<ActiveActorWalkArgs>() {
                    @Override
                    public void handle(ActiveActorWalkArgs e) throws Exception {
                        Game.getInst().getRoom().handleActiveActorWalk(e);
                    }
                });

        events.register(this, EventType.FocusCamera,
                new EventHandler<FocusCameraArgs>() {
                    @Override
                    public void handle(FocusCameraArgs e) throws Exception {
                        // Smooth move in Follow mode, which also resets the camera's view mode to
                        // Current.
                        Game.getInst().getCamera().setTarget(true, e.pos);
                    }
                });

        events.register(this, EventType.FreezeActor,
                new EventHandler<FreezeActorArgs>() {
                    @Override
                    public void handle(FreezeActorArgs e) throws Exception {
                        Sprite s = getState().getSprite(e.actorId);
                        ((Actor) s).freeze(e.frozen);
                    }
                });

        events.register(this, EventType.AnimateSprite,
                new EventHandler<AnimateSpriteArgs>() {
                    @Override
                    public void handle(AnimateSpriteArgs e) throws Exception {
                        Sprite s = getState().getSprite(e.spriteId);
                        s.startAnimator(e.animatorName);
                    }
                });

        events.register(this, EventType.SpriteDirection,
                new EventHandler<SpriteDirectionArgs>() {
                    @Override
                    public void handle(SpriteDirectionArgs e) throws Exception {
                        Sprite s = getState().getSprite(e.spriteId);
                        s.setDirection(e.direction);
                    }
                });

        events.register(this, EventType.MoveSprite, new EventHandler<MoveSpriteArgs>() {
            @Override
            public void handle(MoveSpriteArgs e) throws Exception {
                Sprite s = getState().getSprite(e.id);
                // The player is set idle before it is placed at the new position.
                if (s instanceof Player) {
                    ((Player) s).setIdle();
                }
                s.setWorldPos(e.pos, e.center);
            }
        });

        events.register(this, EventType.SetBlock, new EventHandler<SetBlockArgs>() {
            @Override
            public void handle(SetBlockArgs e) throws Exception {
                getState().setGridBlock(e.type, e.gx, e.gy, e.gz);
                // Rescans blocks after every single grid change so anything built from the block
                // grid matches the new block.
                Game.getInst().scanBlocks();
            }
        });

        events.register(this, EventType.GameOver, new EventHandler<EmptyEventArgs>() {
            @Override
            public void handle(EmptyEventArgs e) throws Exception {
                // In god mode game over only logs; otherwise the player respawns.
                if (Settings.inst().godMode) {
                    Log.w("ignoring game over... i am inveeeencible!!!");
                } else {
                    Game.getInst().deathRespawn();
                }
            }
        });

        events.register(this, EventType.SpriteHitPoints,
                new EventHandler<SpriteHitPointsArgs>() {
                    @Override
                    public void handle(SpriteHitPointsArgs e) throws Exception {
                        Sprite s = getState().getSprite(e.id);
                        s.setHitPoints(e.health);
                    }
                });

        events.register(this, EventType.SpriteAdded, new EventHandler<SpriteAddedArgs>() {
            @Override
            public void handle(SpriteAddedArgs e) throws Exception {

            }
        });

        events.register(this, EventType.StopMusic, new EventHandler<EmptyEventArgs>() {
            @Override
            public void handle(EmptyEventArgs e) throws Exception {
                // Stops music only when music is enabled.
                if (Settings.inst().enableMusic) {
                    Game.getInst().getAudio().stopMusic();
                }
            }
        });

        events.register(this, EventType.ModifySprite, new EventHandler<ModifySpriteArgs>() {
            @Override
            public void handle(ModifySpriteArgs e) throws Exception {
                Sprite s = getState().getSprite(e.spriteId);
                // All three flags are written on every event, so the args must carry the full
                // wanted state, not just the changes.
                s.setVisible(e.visible);
                s.setCollidableAtTop(e.collidableAtTop);
                s.setCollidable(e.collidable);
            }
        });

        events.register(this, EventType.SetVar, new EventHandler<SetVarArgs>() {
            @Override
            public void handle(SetVarArgs e) throws Exception {
                Game.getInst().setVar(e.name, e.value);
            }
        });
    }

    /**
     * Fetched anew on each call so handlers always act on the current room's state.
     */
    private RoomState getState() {
        return Game.getRoomState();
    }
}
