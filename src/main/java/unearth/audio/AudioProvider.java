package unearth.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Hashtable;

import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthException;
import unearth.sprites.Sprite;

/**
 * Preloads sound effects, loads unknown names on first play, and cycles through the gameplay music
 * tracks.
 */
public class AudioProvider
{
	/**
	 * Multiplied by each profile's volume factor; for example, 4 * 0.1 gives a base volume of 0.4.
	 */
	public static final float EFFECTS_VOLUME = 4;
	public static final String THEME_MUSIC = "theme/Unfinished Space.mp3";
	
	private static final float MUSIC_VOLUME = 0.4f;
	/**
	 * Sounds at or beyond this distance from the camera are not played. Volume falls linearly to
	 * zero towards it.
	 */
	private static final float SOUND_DISTANCE = 960;

	private final Hashtable<String, SoundProfile> sounds = new Hashtable<>();

	private Music music;
	private ArrayList<Music> musicList = new ArrayList<Music>();
	/**
	 * Index into musicList; it wraps to 0 when it reaches the list size.
	 */
	private int musicTrack = 0;

	/**
	 * Creates the audio provider.
	 * 
	 * @throws UnearthException
	 */
	public AudioProvider() throws UnearthException
	{
		// A count of 6 loads player/walk1 to player/walk6, one of which is picked per play.
		add(new Mp3SoundProfile("player/walk", 6, 0.17f));
		add(new Mp3SoundProfile("player/land", 1, 0.1f));
		add(new Mp3SoundProfile("player/death", 1, 0.2f));

		add(new Mp3SoundProfile("world/doorClose", 1, 1f));
		add(new Mp3SoundProfile("world/doorOpen", 1, 1f));
		add(new Mp3SoundProfile("world/floorSwitchDown", 1, 1f));
		add(new Mp3SoundProfile("world/floorSwitchUp", 1, 1f));
		add(new Mp3SoundProfile("world/key", 1, 1f));
		add(new Mp3SoundProfile("world/teleport", 1, 1f));
		add(new Mp3SoundProfile("world/wallButton", 1, 1f));

		add(new Mp3SoundProfile("niblet/free", 1, 0.1f));
		add(new Mp3SoundProfile("robot/activate", 1, 0.1f));
		
		// Every file in this folder becomes a track, and tracks are played in list order.
		FileHandle musicDir = Gdx.files.internal("data/audio/music/gameplay");
		
		for (FileHandle entry : musicDir.list())
		{
			musicList.add(Gdx.audio.newMusic(entry));
		}
	}

	private void add(SoundProfile sound)
	{
		sounds.put(sound.getName(), sound);
	}

	/**
	 * Plays the background music.
	 */
	public void playMusic()
	{
		if (Settings.inst().enableMusic && musicList.size() > 0)
		{
			// setMusicTrack can leave the index past the end, so wrap it before playing.
			if (musicTrack >= musicList.size())
			{
				musicTrack = 0;
			}
			
			playMusicTrack(musicTrack);
		}
	}

	/**
	 * Plays the specified music.
	 * 
	 * @param name The name of the music to play
	 */
	public void playMusic(String name)
	{
		// Stops the current playlist track before starting a separate looping track. The index can
		// be past the end after setMusicTrack, and the folder can be empty.
		Music currentTrack = musicList.isEmpty() ? null : musicList.get(musicTrack % musicList.size());
		
		if (currentTrack != null && currentTrack.isPlaying())
		{
			Log.d("music: stopping track " + musicTrack);
			
			currentTrack.stop();
		}
		
		if (music != null && music.isPlaying())
		{
			music.stop();
			music.dispose();
		}
		
		music = Gdx.audio.newMusic(Gdx.files.internal("data/audio/music/" + name));
		music.setVolume(MUSIC_VOLUME);
		music.setLooping(true);
		music.play();
	}
	
	/**
	 * Stops the music started by playMusic(String); the playlist goes on at the next update.
	 */
	public void stopMusic()
	{
		if (music != null)
		{
			music.stop();
			music.dispose();
			
			music = null;
		}
	}
	
	private void playMusicTrack(int track)
	{
		// Stops a track started by playMusic(String) so it does not overlap the playlist.
		stopMusic();
		
		Music playlistTrack = musicList.get(track);
		
		// Avoids restarting a track that is already playing.
		if (playlistTrack.isPlaying())
		{
			Log.w("music: skipping, already playing track %d", track);
			
			return;
		}
		
		Log.d("music: playing track %d", track);

		playlistTrack.setVolume(MUSIC_VOLUME);
		playlistTrack.play();
	}

	/**
	 * Plays the specified sound with a volume factor determined by how far the specified source sprite is from the camera.
	 * 
	 * @param name The name of the sound to play
	 * @param sourceSprite The source sprite to use for determining sound volume
	 * @param loop Whether to loop the sound (currently ignored)
	 * @throws UnearthException Propagates the exception thrown, if any, by {@link #play(String, float, boolean)}
	 */
	public void play(String name, Sprite sourceSprite, boolean loop) throws UnearthException
	{
		Vector3 cameraPos = Game.getInst().getCamera().getWorldPos();
		float distance = cameraPos.dst(sourceSprite.getWorldPos());

		Log.v("sound: %s distance: %f", name, distance);

		if (distance < SOUND_DISTANCE)
		{
			// At 240 of 960 units the factor is 1 - 0.25 = 0.75.
			play(name, 1 - (distance / SOUND_DISTANCE), loop);
		}
		else
		{
			Log.d("sound: not playing %s, too far away", name);
		}
	}

	/**
	 * Plays the specified sound, loading it first if it is not known yet.
	 * 
	 * @param name The name of the sound to play
	 * @param volumeFactor The factor to use to measure the volume of the sound
	 * @param loop Whether to loop the sound (currently ignored)
	 */
	public void play(String name, float volumeFactor, boolean loop) throws UnearthException
	{
		SoundProfile sound;
		
		if (!sounds.containsKey(name))
		{
			// A name that was not preloaded is loaded here with a neutral factor of 1, so each play
			// applies only its own volume factor.
			sound = new Mp3SoundProfile(name, 1, 1f);
			add(sound);
		}
		else
		{
			sound = sounds.get(name);
		}
		
		sound.play(volumeFactor);
	}

	/**
	 * Stops all currently playing sounds.
	 */
	public void stop()
	{
		for (SoundProfile sound : sounds.values())
		{
			sound.stop();
		}
	}

	/**
	 * Stops the specified sound.
	 * 
	 * @param name The name of the sound to stop
	 */
	public void stop(String name)
	{
		// Throws NullPointerException for a name that was never added.
		sounds.get(name).stop();
	}

	/**
	 * Updates the audio.
	 */
	public void update()
	{
		if (Settings.inst().enableMusic && musicList.size() > 0)
		{
			// As in playMusic(String), an index past the end is taken round the list.
			Music current = musicList.get(musicTrack % musicList.size());
			
			// When a track has finished, the next one starts, wrapping back to the first.
			if (!current.isPlaying())
			{
				current.stop();
				
				musicTrack++;
				
				if (musicTrack >= musicList.size())
				{
					musicTrack = 0;
				}
				
				playMusicTrack(musicTrack);
			}
		}
	}

	public int getMusicTrack()
	{
		return musicTrack;
	}

	public void setMusicTrack(int musicTrack)
	{
		this.musicTrack = musicTrack;
	}
}
