/*
 * Builds Settings from the internal file data/settings.ini. Each key in every section is matched
 * by reflection to the public Settings field of the same name and parsed by that field's type;
 * section names play no part. Without the file, defaults are returned.
 */
package unearth;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class SettingsReader {
    public Settings read() throws InvalidFileFormatException, IOException, IllegalArgumentException, IllegalAccessException, SecurityException,
            NoSuchFieldException, UnearthException, NoSuchMethodException, InvocationTargetException {
        FileHandle file = Gdx.files.getFileHandle("data/settings.ini", Files.FileType.Internal);
        Settings settings;

        if (!file.exists()) {
            Log.i("no settings.ini file, using defaults");
            settings = new Settings();
        } else {
            Ini ini = new Ini(file.read());
            Class<Settings> settingsClass = Settings.class;
            settings = new Settings();

            for (String sectionName : ini.keySet()) {
                Profile.Section section = ini.get(sectionName);
                for (String option : section.keySet()) {
                    // An unknown key throws NoSuchFieldException and aborts the whole read.
                    Field field = settingsClass.getField(option);
                    String text = section.get(option);
                    Object value;

                    if (field.getType() == boolean.class) {
                        // Only "true", in any case, gives true; for example "yes" gives false.
                        value = text.toLowerCase().equals("true");
                    } else if (field.getType() == int.class) {
                        // A non-numeric value throws NumberFormatException.
                        value = Integer.parseInt(text);
                    } else if (field.getType() == char.class) {
                        // Takes only the first character, for example "debug" gives 'd'; an empty
                        // value throws.
                        value = text.charAt(0);
                    } else if (field.getType().isEnum()) {
                        // special case for enum
                        Method valueOf = field.getType().getMethod("valueOf", String.class);
                        // valueOf needs the exact constant name and throws for anything else.
                        value = valueOf.invoke(null, text);
                    } else { // some other basic type will work (String)
                        value = text;
                    }

                    if (value != null) {
                        field.set(settings, value);
                    }
                }
            }
        }

        return settings;
    }
}
