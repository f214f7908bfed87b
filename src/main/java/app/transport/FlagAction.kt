/*
 * FlagAction is a zero-argument function whose constructor fixes its kind. Kind 0 stores the flag
 * on an i callback and then runs that callback's c if present. Kind 1 calls b on a q_2 only when
 * the flag is true. Kind 2 invokes the stored function only when the flag is true.
 */
package app.transport

import b.s_2
import kotlin.jvm.internal.Lambda
import z0.q_2

class FlagAction : Lambda<Any?>, () -> Any? {

    val kind: Int
    val target: Any?
    val enabled: Boolean

    override operator fun invoke(): Any? = when (kind) {
        0 -> {
            val callback: s_2 = target as i
            // The flag is stored before c runs, so that function already sees the new value.
            callback.a = enabled
            val onEnabledChanged = callback.c
            if (onEnabledChanged != null) {
                (onEnabledChanged as () -> Any?).invoke()
            }
            Unit
        }
        1 -> {
            val a = enabled
            when (a) {
                true -> {
                    val q = target as q_2
                    q.b()
                }
                else -> {}
            }
            Unit
        }
        else -> {
            val a = enabled
            val b = target as () -> Any?
            when (a) {
                true -> b.invoke()
                else -> {}
            }
            Unit
        }
    }

    constructor(a: () -> Any?, b: Boolean) : super(0) {
        kind = 2
        enabled = b
        target = a
    }

    constructor(a: Boolean, b: q_2) : super(0) {
        kind = 1
        enabled = a
        target = b
    }

    constructor(a: i, b: Boolean) : super(0) {
        kind = 0
        enabled = b
        target = a
    }
}
