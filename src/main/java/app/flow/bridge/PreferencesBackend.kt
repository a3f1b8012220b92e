package app.flow.bridge

import androidx.datastore.core.DataStoreImpl
import androidx.datastore.preferences.core.Preferences
import app.flow.bridge.coroutines.call
import kotlinx.coroutines.coroutineScope

/** Reads and writes preferences in a DataStore. */
class PreferencesBackend(@JvmField val dataStore: DataStoreImpl) {
    /** The value stored under `key`, or `defaultValue` when it is unset. */
    suspend fun read(key: Preferences.Key, defaultValue: Any?): Any? =
        coroutineScope { CoroutineTask(this@PreferencesBackend, key, defaultValue, null).call(this) }

    /** Stores `value` under `key`; null removes the key. */
    suspend fun write(key: Preferences.Key, value: Long?) {
        coroutineScope { CoroutineTask(this@PreferencesBackend, key, value, null).call(this) }
    }
}
