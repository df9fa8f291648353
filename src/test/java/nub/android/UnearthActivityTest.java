package nub.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.util.Log;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unearth.Settings;

@RunWith(RobolectricTestRunner.class)
public class UnearthActivityTest {
    static {
        // Before UnearthActivity (an AndroidApplication) loads: its static initializer would
        // otherwise load libGDX's natives, which exist for no Arm machine.
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void onCreateLogsToAndroidAndHandsTheGameToLibgdx() throws Exception {
        // "create activity" is Verbose, below the default Info level: load settings with
        // logLevel=v the way the game does, from data/settings.ini through Gdx.files.
        File ini = File.createTempFile("settings", ".ini");
        ini.deleteOnExit();
        java.nio.file.Files.writeString(ini.toPath(), "[log]\nlogLevel=v\n");
        Gdx.files = mock(Files.class);
        when(Gdx.files.getFileHandle(eq("data/settings.ini"), any())).thenReturn(new FileHandle(ini));
        Settings.init();
        assertEquals('v', Settings.inst().logLevel);

        UnearthActivity activity = Robolectric.buildActivity(UnearthActivity.class).create().get();

        assertTrue(ShadowLog.getLogsForTag("unearth").stream()
                .anyMatch(item -> item.type == Log.VERBOSE && item.msg.equals("create activity")));
        assertSame(activity, Gdx.app);
    }
}
