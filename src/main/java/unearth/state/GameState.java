/*
 * Holds the current room, music track, player direction and player position, with setters that
 * parse text values.
 */
package unearth.state;

import com.badlogic.gdx.math.Vector3;

import unearth.Direction;
import unearth.UnearthMath;

public class GameState
{
	private String currentRoom;
	private int musicTrack;
	private Direction playerDir;
	private Vector3 playerPos;

	public String getCurrentRoom()
	{
		return this.currentRoom;
	}

	public void setCurrentRoom(String currentRoom)
	{
		this.currentRoom = currentRoom;
	}

	public Vector3 getPlayerPos()
	{
		return this.playerPos;
	}

	public void setPlayerPos(String text)
	{
		this.playerPos = UnearthMath.parseVector3(text);
	}

	public void setMusicTrack(String text)
	{
		// Empty text leaves the track unchanged; non-numeric or null text throws
		// NumberFormatException.
		if(!"".equals(text))
			this.musicTrack = Integer.parseInt(text);
	}

	public int getMusicTrack()
	{
		return this.musicTrack;
	}

	public Direction getPlayerDir()
	{
		return this.playerDir;
	}

	public void setPlayerDir(String text)
	{
		// Empty text keeps the old direction; a name that matches no constant exactly throws
		// IllegalArgumentException.
		if(!"".equals(text))
			this.playerDir = Enum.valueOf(Direction.class, text);
	}
}
