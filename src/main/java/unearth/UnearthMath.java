package unearth;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import unearth.blocks.Block;

public class UnearthMath {

    public static String toStringInt(Vector3 v) {
        return String.format("%d,%d,%d", (int)v.x, (int)v.y, (int)v.z);
    }

    public static String toStringFloat(Vector3 v) {
        return String.format("%f,%f,%f", v.x, v.y, v.z);
    }
    

    public static String toStringInt(Vector2 v) {
        return String.format("%d,%d", (int)v.x, (int)v.y);
    }

    public static String toStringFloat(Vector2 v) {
        return String.format("%f,%f", v.x, v.y);
    }

    public static Vector3 round(Vector3 v) {
        return new Vector3(Math.round(v.x), Math.round(v.y), Math.round(v.z));
    }

    /**
     * Each vertex test uses >= 0, so points on an edge or a corner count as inside.
     */
    public static boolean pointInTriangle(Vector3 p, Vector3 a, Vector3 b, Vector3 c) {
        return sameSide(p, a, b, c)
                && sameSide(p, b, a, c)
                && sameSide(p, c, a, b);        
    }

    public static boolean sameSide(Vector3 p1, Vector3 p2, Vector3 a, Vector3 b) {
        // The cpy() calls keep the argument vectors unchanged.
        Vector3 ba = b.cpy().sub(a);
        Vector3 p1a = p1.cpy().sub(a);
        Vector3 p2a = p2.cpy().sub(a);
        Vector3 cp1 = ba.cpy().crs(p1a);
        Vector3 cp2 = ba.cpy().crs(p2a);
        return cp1.dot(cp2) >= 0;
    }
    
    /**
     * Translates a screen position using a 2:1 projection.
     */
    public static Vector3 toWorldVector(Vector2 v2) {
        Vector3 v3 = new Vector3();
        // Example: screen (10,5) gives x=20, z=0, and y stays 0.
        v3.z = v2.x - v2.y * 2;
        v3.x = v2.x + v2.y * 2;
        return v3;
    }

    public static Vector3 toWorldVector(Vector2 screen, Camera camera) {
        return toWorldVector(screen, camera, 0, 0);
    }
    
    /**
     * Translates a screen position to a world position relative to the camera.
     */
    public static Vector3 toWorldVector(Vector2 screen, Camera camera, float depth, float yOffset) {
        Vector2 camSize = camera.getSize();
        Vector3 camPos = camera.getWorldPos(true);
        // The cast applies before division, so the size rounds down to a multiple of 64. A width
        // of 1300 gives 1280.
        int cw = (int) camSize.x / 64 * 64;
        int ch = (int) camSize.y / 64 * 64;
        float cx = screen.x - (cw / 2);
        // Screen y is flipped so it grows upward from the centre.
        float cy = ch - screen.y - (ch / 2) + yOffset;
        // Halving x undoes the 2:1 horizontal stretch.
        cx = cx / 2;
        float x = camPos.x;
        float y = camPos.y;
        float z = camPos.z;
        x += depth / 2;
        y += depth / 2;
        z -= depth / 2;
        x += cx - cy;
        z += cx + cy;
        return new Vector3(x, y, z);        
    }
    
    /**
     * Translates a world 3d position to a render 2d position using a 2:1 projection.
     */
    public static Vector3 toRenderPos(Vector3 worldPos) {
        float zyScale = 0.9f;
        float x = worldPos.x + worldPos.z;
        float y = worldPos.y - (worldPos.x / 2) +  (worldPos.z / 2);
        // Example: world (64,0,0) gives x=64, y=-32, z=-64.
        float z = (-worldPos.x + worldPos.z) - (worldPos.y * zyScale);
        return new Vector3(x, y, z);
    }

    /**
     * Truncate the x, y and z of the given Vector3 toward zero to a block boundary.
     */
    public static void truncateToBlock(Vector3 p) {
        // Truncates toward zero: 100 gives 64, and -70 gives -64.
        p.x = (int)(p.x/Block.WORLD_SIZE)*Block.WORLD_SIZE;
        p.y = (int)(p.y/Block.WORLD_SIZE)*Block.WORLD_SIZE;
        p.z = (int)(p.z/Block.WORLD_SIZE)*Block.WORLD_SIZE;
    }

    /**
     * Round the x, y and z of the given Vector3 to closest block.
     */
    public static void roundToBlock(Vector3 p) {
        // Rounds to the nearest block: 100 gives 128, and -70 gives -64.
        p.x = Math.round(p.x/Block.WORLD_SIZE)*Block.WORLD_SIZE;
        p.y = Math.round(p.y/Block.WORLD_SIZE)*Block.WORLD_SIZE;
        p.z = Math.round(p.z/Block.WORLD_SIZE)*Block.WORLD_SIZE;
    }

    /**
     * Creates a Vector3 using the same value for x, y, z components.
     * @param s the shared scalar value
     * @return a new Vector3 instance
     */
    public static Vector3 newVector3(float s) {
        return new Vector3(s, s, s);
    }

    /**
     * Creates a Vector2 using the same value for x, y components.
     * @param s the shared scalar value
     * @return a new Vector2 instance
     */
    public static Vector2 newVector2(float s) {
        return new Vector2(s, s);
    }
    
    public static Vector3 toGridPos(Vector3 p) {
        Vector3 g = new Vector3();
        // Truncates toward zero, so -10 and 10 both map to cell 0.
        g.x = (int)(p.x/Block.WORLD_SIZE);
        g.y = (int)(p.y/Block.WORLD_SIZE);
        g.z = (int)(p.z/Block.WORLD_SIZE);
        return g;
    }

    public static Vector3 toWorldPos(Vector3 gp) {
        Vector3 p = new Vector3();
        p.x = (int)(gp.x * Block.WORLD_SIZE);
        p.y = (int)(gp.y * Block.WORLD_SIZE);
        p.z = (int)(gp.z * Block.WORLD_SIZE);
        return p;
    }
    
    /**
     * Returns a compass direction using a world vector.
     * Can return north, northeast, east, southeast, south,...
     */
    public static Direction vectorToDirection(Vector3 worldVector, int compassPoints) throws UnearthException {
        
        // Any other compass size throws before any maths runs.
        if (compassPoints != 8 && compassPoints != 4)
            throw new UnearthException(
                    String.format(
                        "compass is %d, compass points must be 8 or 4.",
                        compassPoints));

        double radians = 
                Math.atan2(worldVector.z, worldVector.x) + Math.PI;
        // The nudge places each vector near the middle of a sector. Example: (1,0,0) gives
        // 2π-4.311 over 2π, times 8, which is 2.51, so index 2.
        radians = (radians + Math.toRadians(67.0)) % (2.0 * Math.PI); // nudge to right

        // clamp just below a full turn
        if (radians >= 2.0 * Math.PI)
            radians = 2.0 * Math.PI - 0.01f;
        
        int compass = (int) (((2.0 * Math.PI) - radians) / (2 * Math.PI) * compassPoints);
        // With 4 points the index is doubled, so only even ordinals 0, 2, 4 and 6 are returned.
        if (compassPoints == 4) compass = compass * 2;
        return Direction.values()[compass];
    }
    
    /**
     * Returns a vector direction using a compass.
     */
    public static Vector3 directionToVector3(Direction direction) {
        int compass = direction.ordinal();
        // Ordinal 2 gives π/2, so sin=1 and cos=0, producing (1,0,0). This reverses index 2 in
        // vectorToDirection.
        double radians = (compass / 8f) * (2f * Math.PI);
        float sn = (float)Math.sin(radians);
        float cs = (float)Math.cos(radians);
        // Values within 1e-5 of zero are snapped to exactly 0.
        if (sn < 0.00001f && sn > -0.00001f) sn = 0;
        if (cs < 0.00001f && cs > -0.00001f) cs = 0;
        return new Vector3(sn, 0f, cs);
    }

    public static Direction oppositeDirection(Direction direction) throws UnearthException {
        // Uses 8 points, so a diagonal input returns the opposite diagonal. Ordinal 1 gives 5.
        return vectorToDirection(directionToVector3(direction).mul(-1f), 8);
    }

    /**
     * Rotates in place by angle in radians, counter-clockwise.
     */
    public static void rotate(Vector2 v, double angle) {
        double cs = Math.cos(angle);
        double sn = Math.sin(angle);
        double x = v.x * cs - v.y * sn;
        double y = v.x * sn + v.y * cs;
        v.x = (float)x;
        v.y = (float)y;
    }

    public static Vector2 parseVector2(String string) {
        // Input like "1.5,2" works. Missing parts throw ArrayIndexOutOfBoundsException, bad
        // numbers throw NumberFormatException, and extra parts are ignored.
        String[] parts = string.split(",");
        return new Vector2(Float.parseFloat(parts[0]),
                Float.parseFloat(parts[1]));
    }

    public static Vector3 parseVector3(String string) {
        String[] parts = string.split(",");
        return new Vector3(Float.parseFloat(parts[0]),
                Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
    }

    public static Vector3 angleToVector3(float angle) {
        Vector2 v = angleToVector2(angle);
        // The 2D y component becomes world z, and world y stays 0.
        return new Vector3(v.x, 0, v.y);
    }
    
    public static Vector2 angleToVector2(float angle) {
        Vector2 v = new Vector2((float)Math.cos(angle), (float)Math.sin(angle));
        v.nor();
        return v;
    }
    
    public static boolean isDiagonal(Direction direction) {
        switch (direction) {
        case NorthEast:
        case SouthEast:
        case SouthWest:
        case NorthWest:
            return true;
        default:
            return false;
        }
    }

}
