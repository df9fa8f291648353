package unearth.audio;

import java.util.Hashtable;
import java.util.Random;

import unearth.Game;
import unearth.UnearthException;
import unearth.events.EventType;
import unearth.events.args.PlaySoundArgs;
import unearth.sprites.Sprite;

/**
 * Encapsulates a looping sound to provide helper methods to make easier the management of its state information.
 */
public class SoundLoop
{
	/**
	 * Shared by all loops. For each solo sound name it holds the time in ms before which no solo
	 * loop of that name may play again.
	 */
	private static Hashtable<String, Long> solos = new Hashtable<>();
	
	private final String name;
	private int gap;
	private int length;
	private long nextPlay;
	private boolean solo;
	/**
	 * When set, each wait is a random value in [0, gap) plus length. gap must then be positive,
	 * because Random.nextInt throws otherwise.
	 */
	private boolean gapIsRandom;
	private Random random;
	private Sprite sourceSprite;
	
	/**
	 * @param name The name of the sound this loop plays
	 * @param gap The size of the gap between each play of the sound
	 */
	public SoundLoop(String name, int gap)
	{
		this.name = name;
		this.gap = gap;
	}
	
	/**
	 * @param name The name of the sound this loop plays
	 * @param gap The size of the gap between each play of the sound
	 * @param length The length of the sound
	 * @param solo Whether a sound of this name may only be played again once its previous play has ended
	 */
	public SoundLoop(String name, int gap, int length, boolean solo)
	{
		this(name, gap);
		
		this.length = length;
		this.solo = solo;
	}
	
	/**
	 * Sets the size of the gap between plays to be random.
	 * 
	 * @param seed The random seed to use
	 */
	public void random(long seed)
	{
		random = new Random(seed);
		gapIsRandom = true;
		
		// Reschedules from now, so the first play also waits a random gap.
		setNextPlay();
	}
	
	/**
	 * Updates this looping sound.
	 */
	public void update() throws UnearthException
	{
		// nextPlay starts at 0, so without random() the first update plays at once.
		if (System.currentTimeMillis() > nextPlay)
		{
			// a solo sound is only played once the previous play of the same sound has ended
			if (canPlay())
			{
				if (sourceSprite != null)
				{
					Game.events().raise(EventType.PlaySound, new PlaySoundArgs(name, sourceSprite));
				}
				else
				{
					// Without a source sprite, the sound plays at a fixed volume factor of 0.5.
					Game.events().raise(EventType.PlaySound, new PlaySoundArgs(name, 0.5f));
				}
				
				setNextPlay();
				
				if (solo)
				{
					solos.put(name, nextPlay);
				}
			}
		}
	}
	
	private void setNextPlay()
	{
		nextPlay = System.currentTimeMillis() + getTimeTilNextPlay();
	}
	
	private long getTimeTilNextPlay()
	{
		// Gap 2000 and length 500 give a 2500 ms wait, or 500 to 2499 ms when the gap is random.
		return (gapIsRandom ? random.nextInt(gap) : gap) + length;
	}
	
	private boolean canPlay()
	{
		boolean canPlay = true;
		
		if (solo && solos.containsKey(name))
		{
			// The entry is removed once it has passed, so later checks do not compare against an
			// old time.
			canPlay = solos.get(name) < System.currentTimeMillis();
		
			if (canPlay) 
			{
				solos.remove(name);
			}
		}
		
		return canPlay;
	}

	/**
	 * Sets the source sprite.
	 * 
	 * @param sourceSprite The source sprite to set
	 */
	public void setSourceSprite(Sprite sourceSprite)
	{
		this.sourceSprite = sourceSprite;
	}

	/**
	 * Sets the gap size.
	 * 
	 * @param gap The gap size to set (milliseconds)
	 */
	public void setGap(int gap)
	{
		this.gap = gap;
	}
}
