package unearth;

/**
 * Represents smoothness of camera when starting to follow player.
 */
public enum CameraMode {
    /**
     * In Camera.getSpeed, Follow moves at speed 1 per second and Look at speed 5.
     */
    Follow, Look
}
