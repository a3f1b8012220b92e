/* Stand-in for androidx DataStore's preferences, which the registries here do not serve: a small working map. */
package androidx.datastore.preferences.core

import androidx.datastore.core.DataStoreImpl
import app.flow.bridge.coroutines.SuspendBlock
import app.flow.bridge.coroutines.call
import app.flow.bridge.coroutines.start
import kotlin.coroutines.Continuation

/** Preferences: `get(key)` reads a value; edits `set` keys on a `copy()`. */
class Preferences(private val values: MutableMap<Key, Any> = HashMap()) {
    /** A preference key, equal by name. */
    data class Key(val name: String)

    operator fun get(key: Key): Any? = values[key]

    /** Sets `key` to `value`; null removes it. */
    fun set(key: Key, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun copy() = Preferences(HashMap(values))

    override fun equals(other: Any?) = other is Preferences && other.values == values

    override fun hashCode() = values.hashCode()
}

/** One updateData whose transform applies `edit` to a copy of the preferences. */
fun edit(store: DataStoreImpl, edit: (Any?, Any?) -> Any?, c: Continuation<Any?>?): Any? =
    start(c) { store.updateData(SuspendBlock(null) { (it as Preferences).copy().also { prefs -> edit.call(prefs) } }) }

/** The edit that sets `key` to `value`, null removing it. */
class SetPreference(key: Preferences.Key, value: Any?, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { (it as Preferences).set(key, value) })
