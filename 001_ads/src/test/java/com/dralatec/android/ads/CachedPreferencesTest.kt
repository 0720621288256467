/*
 * Robolectric tests of CachedPreferences on a JSON file in a temporary folder. One test checks
 * that reading a value as another type gives the default, and that save writes a file that a new
 * instance reads back. The other checks that a file which doesn't parse gives an empty store.
 */
package com.dralatec.android.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CachedPreferencesTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun valuesKeepTheirTypesAndASavedFileIsReadBack() {
        val file = File(folder.root, "preferences.json")
        val preferences = CachedPreferences(file)
            .putString("string", "true")
            .putBoolean("boolean", true)
            .putLong("long", 42L)

        // The String "true" read as a Boolean gives false, and a Boolean read as a Long gives the
        // default of 7.
        assertFalse(preferences.getBoolean("string"))
        assertEquals(7L, preferences.getLong("boolean", 7L))
        assertNull(preferences.getString("long"))

        preferences.save()
        // The file may be written after save returns, so the test waits for it.
        waitFor { file.exists() }
        val reread = CachedPreferences(file)
        assertEquals("true", reread.getString("string"))
        assertTrue(reread.getBoolean("boolean"))
        assertEquals(42L, reread.getLong("long"))
    }

    @Test
    fun corruptFileStartsEmpty() {
        val file = File(folder.root, "preferences.json")
        file.writeText("{\"long\": 3, oops")

        // The broken JSON is dropped as a whole, so even "long" gives the default of 5.
        assertEquals(5L, CachedPreferences(file).getLong("long", 5L))
    }
}
