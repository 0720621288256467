/*
 * Keeps string, boolean and long values in a JSON object in memory. The object is read from the
 * file once, at construction, and written back by save on a single background thread. Puts change
 * only memory and return the instance for chaining, and nothing reaches disk until a save task
 * runs. Getters return the default when a key is absent, is not a primitive, or holds another
 * type. Reads and writes of the file both lock on the class, so no instance reads a file while any
 * instance is writing.
 */
package com.dralatec.android.ads

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File
import java.io.FileReader
import java.util.concurrent.Executors

class CachedPreferences(private val file: File) {

    /**
     * One thread runs saves one at a time, in the order they were submitted.
     */
    private val threadPool = Executors.newSingleThreadExecutor()
    private val gson = Gson()

    /**
     * Filled during construction, so creating an instance blocks on file I/O.
     */
    private var data: JsonObject = loadFile()

    private fun loadFile(): JsonObject {
        synchronized(CachedPreferences::class.java) {
            if (file.exists()) {
                return try {
                    // fromJson returns null for an empty file, hence the fallback to an empty
                    // object.
                    FileReader(file).use { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    JsonObject()
                }
            }
            return JsonObject()
        }
    }

    @Synchronized
    fun putString(key: String, value: String): CachedPreferences {
        data.addProperty(key, value)
        return this
    }

    @Synchronized
    fun putBoolean(key: String, value: Boolean): CachedPreferences {
        data.addProperty(key, value)
        return this
    }

    @Synchronized
    fun putLong(key: String, value: Long): CachedPreferences {
        data.addProperty(key, value)
        return this
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return if (data.has(key)) {
            val primitive = data.get(key)
            if (primitive is JsonPrimitive) {
                // A stored string such as "true" is not a boolean here, so the default is
                // returned.
                if (primitive.isBoolean) {
                    primitive.asBoolean
                } else {
                    defaultValue
                }
            } else {
                defaultValue
            }
        } else {
            defaultValue
        }
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return if (data.has(key)) {
            val primitive = data.get(key)
            if (primitive is JsonPrimitive) {
                if (primitive.isString) {
                    primitive.asString
                } else {
                    defaultValue
                }
            } else {
                defaultValue
            }
        } else {
            defaultValue
        }
    }

    fun getLong(key: String, defaultValue: Long = 0): Long {
        return if (data.has(key)) {
            val primitive = data.get(key)
            if (primitive is JsonPrimitive) {
                if (primitive.isNumber) {
                    // asLong drops any fraction, so a stored 2.9 reads back as 2.
                    primitive.asLong
                } else {
                    defaultValue
                }
            } else {
                defaultValue
            }
        } else {
            defaultValue
        }
    }

    fun save() {
        threadPool.submit {
            synchronized(CachedPreferences::class.java) {
                // Serialized when the task runs, so puts made after save() but before then are
                // written too. Puts lock the instance, so none changes data while it is serialized.
                file.writeText(synchronized(this@CachedPreferences) { gson.toJson(data) })
            }
        }
    }
}
