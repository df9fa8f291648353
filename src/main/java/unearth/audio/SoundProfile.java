package unearth.audio;

import unearth.UnearthException;

/**
 * A sound profile.
 */
public interface SoundProfile
{
	/**
	 * Plays the sound in this sound profile.
	 * 
	 * @param volumeFactor The volume factor to use to set the volume of the sound
	 */
	public void play(float volumeFactor) throws UnearthException;

	/**
	 * Stops the sound in this sound profile.
	 */
	public void stop();
	
	/**
	 * @return The name of the sound profile
	 */
	public String getName();

	/**
	 * Disposes of this sound profile.
	 */
	public void dispose();
}
