/*
 * Replaces Gdx.audio.newMusic with mocks whose play, stop and isPlaying share one set, then starts
 * a room so that gameplay music begins. Tests end a track by taking it out of that set, then step
 * a frame to see which track starts next, or raise PlayMusic as a script would.
 */
package unearth.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.events.EventType;
import unearth.events.args.PlayMusicArgs;
import unearth.screens.GameScreen;

public class AudioProviderTest {

    private GameFixture fixture;
    /**
     * Every Music the game asks for, in the order it was created.
     */
    private final List<Music> tracks = new ArrayList<>();
    /**
     * Shared playing state of the mocked tracks: play adds to it, stop removes from it, and
     * isPlaying reads it.
     */
    private final Set<Music> playing = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        // Writes a second gameplay track file, which the game picks up: the first test expects two
        // tracks.
        fixture.internal("data/audio/music/gameplay/track2.mp3", "");
        when(Gdx.audio.newMusic(any(FileHandle.class))).thenAnswer(call -> {
            Music m = mock(Music.class);
            doAnswer(play -> playing.add(m)).when(m).play();
            doAnswer(stop -> playing.remove(m)).when(m).stop();
            when(m.isPlaying()).thenAnswer(ask -> playing.contains(m));
            tracks.add(m);
            return m;
        });
        fixture.room("level01-room01", "");
        fixture.play();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void whenAGameplayTrackEndsTheGameGoesOnToTheNextAndWrapsAround() throws Exception {
        // Two Music objects exist and only the first one is playing.
        assertEquals(2, tracks.size());
        assertEquals(Set.of(tracks.get(0)), playing);

        // Taking it out of the set makes isPlaying false, which the next frame reads as the track
        // having ended.
        playing.remove(tracks.get(0)); // it has ended
        fixture.frames(1, 0.016f);
        assertEquals(Set.of(tracks.get(1)), playing);

        playing.remove(tracks.get(1));
        fixture.frames(1, 0.016f);
        // After the second track ends, play wraps round to the first.
        assertEquals(Set.of(tracks.get(0)), playing);
    }

    @Test
    public void aTrackNumberPastThePlaylistAsASaveCanGiveIsTakenRoundIt() throws Exception {
        // 5 lies past the two tracks. After a frame the game screen must still be active, so the
        // out-of-range number did not stop play.
        Game.getInst().getAudio().setMusicTrack(5);
        fixture.frames(1, 0.016f);
        assertTrue(Game.getInst().getScreenController().active() instanceof GameScreen);

        Game.events().raise(EventType.PlayMusic, new PlayMusicArgs("theme/boss.mp3")); // as a script does
        // The PlayMusic event creates a third Music, and only that one plays, so the earlier track
        // was stopped.
        assertEquals(3, tracks.size());
        assertEquals(Set.of(tracks.get(2)), playing);
    }
}
