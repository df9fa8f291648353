/*
 * Keeps the view position in two parallel coordinate systems, world coordinates and render
 * coordinates, and moves both together. setTarget either jumps at once or records a source and
 * target, and update then interpolates between them each frame until the move ends. translate
 * applies the current render position to the GL10 matrix, so update must run before translate in a
 * frame for the picture to follow the move. A pending offset is held apart from the position and
 * is only folded in by saveOffset. The CameraMode chosen at setTarget sets the interpolation
 * speed.
 */
package unearth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Camera {
    /**
     * Measured in 64-unit cells; setCameraHeight turns it into a world y, for example change 2
     * gives 52 * 64 = 3328.
     */
    private static final int DEFAULT_HEIGHT = 50;
    /**
     * Fraction of the move done per second: at 1 a Follow move takes one second, and at LOOK_SPEED
     * 5 a Look move takes 0.2 seconds.
     */
    private static final float FOLLOW_SPEED = 1;
    private static final float LOOK_SPEED = 5;

    // size
    private Vector2 size = new Vector2();

    // position
    private Vector3 renderPos = new Vector3();
    private Vector3 worldPos = new Vector3();

    // target
    private Vector3 renderSource = new Vector3();
    private Vector3 worldSource = new Vector3();

    private Vector3 renderTarget = new Vector3();
    private Vector3 worldTarget = new Vector3();

    // lerp
    private float track;

    // control
    private boolean active;
    private ViewMode viewMode = ViewMode.Current;
    private CameraMode mode = CameraMode.Follow;
    private Vector3 renderOffset = new Vector3();
    private Vector3 worldOffset = new Vector3();
    private int cameraHeight;
    /**
     * Set on the update that ends a move and cleared by the next idle update, so it reads true for
     * exactly one frame after arrival.
     */
    private boolean moveDone;

    /**
     * Update method.
     *
     * @param delta elapsed time.
     */
    public void update(float delta) {
        if (!active) {
            moveDone = false;
            return;
        }

        // With delta 0.016 in Follow mode, track grows by 0.016 per frame and reaches 1 after
        // about 63 frames.
        track += getSpeed() * delta;

        if (track < 1) {
            // Copies are needed because lerp changes its receiver in place, and the sources must
            // stay fixed for the following frames.
            Vector3 renderPosLerp = renderSource.cpy();
            renderPosLerp.lerp(renderTarget, track);
            renderPos.set(renderPosLerp);

            Vector3 worldPosLerp = worldSource.cpy();
            worldPosLerp.lerp(worldTarget, track);
            worldPos.set(worldPosLerp);

        } else {
            // done
            track = 0;
            // Snaps exactly to the target, because track can pass 1 and would otherwise overshoot.
            renderPos.set(renderTarget);
            worldPos.set(worldTarget);
            active = false;
            moveDone = true;
        }
    }

    private float getSpeed() {
        float speed;
        switch (mode) {
            case Follow:
                speed = FOLLOW_SPEED;
                break;
            case Look:
                speed = LOOK_SPEED;
                break;
            default:
                speed = 0;
                break;
        }
        return speed;
    }

    public void translate() {
        // The int cast snaps the view to whole pixels. For example, renderPos.x 500, size.x 800
        // and no offset give 500 - 800 + 41.6 = -258.4, which truncates to -258.
        float viewX = (int) (renderPos.x - size.x + 64 * 0.65f
                + renderOffset.x);
        float viewY = (int) (renderPos.y - size.y + 64 * 0.65f
                + renderOffset.y);
        float viewZ = 0; // pos 0 it view on bottom left, render starts on top left

        Gdx.gl10.glTranslatef(-viewX, -viewY, viewZ);
    }

    public void setTarget(boolean smooth, Vector3 newWorldTarget) {
        setTarget(smooth, newWorldTarget.cpy(), CameraMode.Follow);
    }

    public void setTarget(boolean smooth, Vector3 newWorldTarget,
                          CameraMode mode) {
        // Height in cells from world y, for example y 3200 gives 50.
        cameraHeight = (int) (newWorldTarget.y / 64f);
        this.mode = mode;

        // Passes false so setViewMode does not call back into setTarget.
        if (mode == CameraMode.Follow)
            setViewMode(ViewMode.Current, false);

        // need to convert from world pos to render pos here
        Vector3 newRenderTarget = UnearthMath.toRenderPos(newWorldTarget);
        Log.v("camera world target: " + newWorldTarget);

        // offset for center of screen
        newRenderTarget.x += size.x / 2f;
        // Shifts the render target by half the screen so the target ends up centred.
        newRenderTarget.y += size.y / 2f;

        // A smooth move only records endpoints and resets track; renderPos and worldPos stay put
        // until update advances them.
        if (smooth) {
            track = 0;
            renderSource.set(renderPos);
            renderTarget.set(newRenderTarget);
            worldSource.set(worldPos);
            worldTarget.set(newWorldTarget);
            active = true;
        } else {
            // Instant jump; the render source and target are set equal to the new position so a
            // later interpolation does not pull the view back.
            renderPos.set(newRenderTarget);
            renderSource.set(newRenderTarget);
            renderTarget.set(newRenderTarget);
            worldPos.set(newWorldTarget);
            worldTarget.set(newWorldTarget);
        }
    }

    public Vector3 getRenderPos() {
        return renderPos;
    }

    public Vector2 getSize() {
        return size;
    }

    public Vector3 getWorldTarget() {
        return worldTarget;
    }

    public float getFrustumDepth() {
        // so the far corners of the corner view are reached in the depth test.
        return size.y * 2f;
    }

    public Vector3 getWorldPos() {
        return getWorldPos(false);
    }

    public Vector3 getWorldPos(boolean offset) {
        // With offset the result is a new vector; without it, the caller gets the internal field,
        // and changing it moves the camera.
        return offset ? worldPos.cpy().add(worldOffset) : worldPos;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isMoveDone() {
        return moveDone;
    }

    public void setViewMode(ViewMode viewMode, boolean setTarget) {
        this.viewMode = viewMode;

        // Retargets one cell (64 units) above or below the player in fast Look mode. Current only
        // logs a warning and still moves to the player's own position.
        if (setTarget) {
            // TODO - get world pos from active actor
            Vector3 newTarget = Game.getInst().getPlayer().getWorldPos().cpy();
            switch (viewMode) {
                case Above:
                    newTarget.y += 64f;
                    break;
                case Below:
                    newTarget.y -= 64f;
                    break;
                case Current:
                default:
                    Log.w("not supported: " + viewMode);

            }

            // move camera
            setTarget(true, newTarget, CameraMode.Look);
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Commits the pending offset into both target and position, then zeroes it so translate and
     * getWorldPos(true) don't add it a second time.
     */
    public void saveOffset() {
        worldTarget.add(worldOffset);
        worldPos.set(worldTarget);
        worldOffset.set(0, 0, 0);

        renderTarget.add(renderOffset);
        renderPos.set(renderTarget);
        renderOffset.set(0, 0, 0);
    }

    public void setWorldOffset(Vector3 worldOffset) {
        // Keeps the caller's vector itself, so the zeroing in saveOffset also changes the caller's
        // object.
        this.worldOffset = worldOffset;
        renderOffset = UnearthMath.toRenderPos(worldOffset);
    }

    public Vector3 getWorldOffset() {
        return worldOffset;
    }

    /**
     * Jumps without smoothing to DEFAULT_HEIGHT plus change cells, keeping the current x and z.
     */
    public void setCameraHeight(int change) {
        cameraHeight = DEFAULT_HEIGHT + change;
        Vector3 p = worldPos.cpy();
        p.y = cameraHeight * 64;
        setTarget(false, p);
    }
}
