/*
 * Checks that Game's handlers for the PlayMusic and StopMusic events act on the same Music object.
 * Every Music that Gdx.audio hands out is recorded as a mock under its file name, so the test can
 * verify calls on the one made for boss.mp3.
 */
package unearth;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.events.EventType;
import unearth.events.args.EmptyEventArgs;
import unearth.events.args.PlayMusicArgs;

public class GameEventHandlersTest {

    private GameFixture fixture;
    private final Map<String, Music> music = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.created();
        // Replaces the fixture's newMusic stub. Only games created after this line fill the map,
        // which is why createGame runs again below.
        when(Gdx.audio.newMusic(any(FileHandle.class))).thenAnswer(call -> {
            Music m = mock(Music.class);
            music.put(call.<FileHandle>getArgument(0).name(), m);
            return m;
        });
        fixture.createGame(); // its playlist built with the music mocks above
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void stopMusicStopsTheMusicPlayMusicStarted() {
        Game.events().raise(EventType.PlayMusic, new PlayMusicArgs("boss.mp3"));
        // If no Music was ever made for boss.mp3, music.get returns null and Mockito's verify
        // fails on it rather than passing.
        verify(music.get("boss.mp3")).play();

        Game.events().raise(EventType.StopMusic, new EmptyEventArgs());

        verify(music.get("boss.mp3")).stop();
    }
}
