/*
 * Exposes UnearthMath conversions and a grid check to scripts. Most methods delegate directly,
 * while getWorldPos takes and returns strings so scripts can pass text positions.
 */
package unearth.scripting;

import com.badlogic.gdx.math.Vector3;

import unearth.Direction;
import unearth.Game;
import unearth.UnearthMath;

/**
 * Allows scripts to use various java helper methods.
 */
public class ScriptTools {
	
	public String getWorldPos(String gridPos) {
		Vector3 gp = UnearthMath.parseVector3(gridPos);
		return UnearthMath.toWorldPos(gp).toString();
	}
	
	public void roundToBlock(Vector3 worldPos) {
		UnearthMath.roundToBlock(worldPos);
	}
	
	public Vector3 parseVector3(String string) {
		return UnearthMath.parseVector3(string);
	}
	
	public boolean hasGridBlock(Vector3 gridPos) {
		// Reads the grid of the current room state; any non-zero block value counts as present.
		return Game.getRoomState().getGrid().getGridBlock(gridPos) != 0;
	}
	
	public Vector3 toGridPos(Vector3 worldPos) {
		return UnearthMath.toGridPos(worldPos);
	}

	public Vector3 vectorToDirection(Direction direction) {
		return UnearthMath.directionToVector3(direction);
	}

}
