/* Stand-in for androidx DataStore's preferences, which the registries here do not serve: a small working map. */
package p0

/** A preference key, equal by name. */
data class d_2(val name: String)

/** Preferences: `c(key)` reads a value; edits `set` keys on a `copy()`. */
class b_2(private val values: MutableMap<d_2, Any> = HashMap()) {
    fun c(key: d_2): Any? = values[key]

    /** Sets `key` to `value`; null removes it. */
    fun set(key: d_2, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun copy() = b_2(HashMap(values))

    override fun equals(other: Any?) = other is b_2 && other.values == values

    override fun hashCode() = values.hashCode()
}
