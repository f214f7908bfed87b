/*
 * ComposableLambda is a two-argument function that takes a composer as its first argument and
 * ignores the second. Depending on the constructor used, it forwards the stored enabled flag,
 * target and flags to k1.c_2.a or to j0_2.f.
 */
package app.transport

import app.coroutine.u0_2
import kotlin.jvm.internal.Lambda
import x.j0_2

class ComposableLambda : Lambda<Any?>, (Any?, Any?) -> Any? {

    val kind: Int
    val target: Any?
    val enabled: Boolean
    val flags: Int

    constructor(enabledValue: Boolean, content: () -> Any?, flagsValue: Int) : super(2) {
        kind = 0
        enabled = enabledValue
        target = content
        flags = flagsValue
    }

    constructor(state: u0_2, enabledValue: Boolean, flagsValue: Int) : super(2) {
        kind = 1
        target = state
        enabled = enabledValue
        flags = flagsValue
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as i0.m_2
        return when (kind) {
            0 -> {
                val content = target as () -> Any?
                val changed = i0.d_2.W(flags or 0x1)
                k1.c_2.a(enabled, content, composer, changed)
                Unit
            }
            else -> {
                val state = target as u0_2
                val changed = i0.d_2.W(flags or 0x1)
                j0_2.f(state, enabled, composer, changed)
                Unit
            }
        }
    }
}
