/*
 * Checks that SupportApp keeps its settings in the secure_prefs file with both keys and values
 * unreadable. Reading back through SupportApp, or through a new SecurePreferences, still gives the
 * original values. String, int and boolean values are covered. The test also covers removal with a
 * default, and change listeners that receive the plain key name.
 */
package com.gallatia.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.gallatia.support.util.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Every setting the app stores is encrypted, key and value. */
@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    private final SupportApp app = SupportApp.getInstance();

    @Test
    public void keysAndValuesAreUnreadableInTheFileAndReadBackUnchanged() {
        app.saveInSharedPrefs("hcpName", "Dr. Ear");
        app.saveInSharedPrefs("deviceCount", 7042);
        app.saveInSharedPrefs("hasAgreedTOS", true);

        Map<String, ?> file = app.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE).getAll();
        // Three saves give exactly three entries in the file, one for each setting.
        assertEquals(3, file.size());
        for (Map.Entry<String, ?> entry : file.entrySet()) {
            // Each stored key and value is matched against every plain name and value, so none of
            // them may appear even as part of a longer string. The key is passed as the failure
            // message.
            assertFalse(entry.getKey(), entry.getKey().matches(".*(hcpName|deviceCount|hasAgreedTOS).*"));
            assertFalse(entry.getValue().toString().matches(".*(Dr. Ear|7042|true).*"));
        }
        assertEquals("Dr. Ear", app.getFromSharedPrefs("hcpName"));
        assertEquals(7042, app.getFromSharedPrefs("deviceCount", 0));
        // Read without a default, the same int comes back as the text "7042".
        assertEquals("7042", app.getFromSharedPrefs("deviceCount"));
        assertEquals(true, app.getFromSharedPrefs("hasAgreedTOS", false));

        app.removeFromSharedPrefs("hcpName");
        // After removal, the given default "none" is returned in place of a value.
        assertEquals("none", app.getFromSharedPrefs("hcpName", "none"));
        // A new SecurePreferences on the same context decodes the int. Reading it back does not
        // need the instance that wrote it.
        assertEquals(7042, new SecurePreferences(app).getInt("deviceCount", 0));
    }

    @Test
    public void listenersGetPlainKeyNames() {
        final List<String> keys = new ArrayList<>();
        app.getSharedPreferences().registerOnSharedPreferenceChangeListener(
                (SharedPreferences prefs, String key) -> keys.add(key), true);

        app.saveInSharedPrefs("hcpPhone", "020 123 4567");
        // Idling the main looper runs the pending callbacks before the list of keys is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener sees only the plain name, once, even though the file holds that key in
        // encrypted form.
        assertEquals("[hcpPhone]", keys.toString());
    }
}
