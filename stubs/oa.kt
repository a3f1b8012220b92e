/* Stand-in for a preferences edit lambda under this build's name. */
package oa

import app.flow.bridge.coroutines.SuspendBlock
import kotlin.coroutines.Continuation
import p0.b_2
import p0.d_2

/** The edit that sets `key` to `value`, null removing it. */
class k_2(key: d_2, value: Any?, completion: Continuation<Any?>?, variant: Int) :
    SuspendBlock(completion, { (it as b_2).set(key, value) })
