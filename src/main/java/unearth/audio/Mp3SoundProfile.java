package unearth.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unearth.Log;

/**
 * A sound profile for MP3 sounds.
 */
public class Mp3SoundProfile implements SoundProfile
{
	/**
	 * Index of the variant played last; it starts at 0.
	 */
	private int lastIndex;
	private final List<Sound> sounds = new ArrayList<>();
	private final Random random = new Random(System.currentTimeMillis());
	private float baseVolume = AudioProvider.EFFECTS_VOLUME;
	private String name;

	/**
	 * Creates this sound profile.
	 * 
	 * @param name The name of the sound profile
	 * @param count The number of sounds in the profile
	 * @param volumeFactor This sound's volume factor
	 */
	public Mp3SoundProfile(String name, int count, float volumeFactor)
	{
		this.name = name;
		this.baseVolume = AudioProvider.EFFECTS_VOLUME * volumeFactor;
		
		// A single sound uses the name as is. Several use numbered files: count 3 loads name1 to
		// name3.
		if (count == 1)
		{
			add(name);
		}
		else
		{
			for (int i = 0; i < count; i++)
			{
				add(name + (i + 1));
			}
		}
	}

	private void add(String name)
	{
		sounds.add(Gdx.audio.newSound(Gdx.files.internal("data/audio/" + name + ".mp3")));
	}

	@Override
	public void play(float volumeFactor)
	{
		int index = lastIndex;
		
		// With several variants, draw again until the index differs from the last one, so the same
		// variant never plays twice in a row.
		if (sounds.size() > 1)
		{
			// pick a random sound that differs from the one played last
			while (index == lastIndex)
			{
				if (sounds.size() == 1)
				{
					index = 0;
				}
				else
				{
					index = random.nextInt(sounds.size());
				}
			}

			lastIndex = index;
		}

		float volume = baseVolume * volumeFactor;
		
		// A zero or negative volume, such as from a volume factor of 0, is logged and skipped.
		if (volume > 0)
		{
			Log.v("sound: playing %s, %d of %d, volume %f", name, index + 1, sounds.size(), volume);
			
			sounds.get(index).play(volume);
		}
		else
		{
			Log.v("sound: not playing %s, volume %f", name, volume);
		}
	}

	@Override
	public void stop()
	{
		// stop not supported for sound effects
	}

	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void dispose()
	{
		for (Sound sound : sounds)
		{
			sound.dispose();
		}
	}

}
