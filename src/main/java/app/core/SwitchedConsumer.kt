/*
 * A one-argument callback that casts its argument to r0_2 and passes it, with target and two
 * zeros, to an r0_2 routine chosen by kind. Kinds 0 and 1 call d, kind 2 calls g, kind 4 has its
 * own path, and every other kind calls f.
 */
package app.core

import kotlin.jvm.internal.Lambda

import q1.r0_2
import q1.s0_2

import n2.k_2

import k1.c_2

class SwitchedConsumer(val target: s0_2, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(scopeObj: Any?) {
        when (kind) {
            0 -> r0_2.d(scopeObj as r0_2, target, 0, 0)
            1 -> r0_2.d(scopeObj as r0_2, target, 0, 0)
            2 -> r0_2.g(scopeObj as r0_2, target, 0, 0)
            3 -> r0_2.f(scopeObj as r0_2, target, 0, 0)
            4 -> {
                val fling = scopeObj as r0_2
                val decay = k_2.Ltr
                // The offset is c_2.c(fling.c() - target.d, 0) only when fling.b() is not k_2.Ltr
                // and fling.c() is nonzero; otherwise it is 0L. In both paths r0_2.a runs before
                // target.k0.
                if (fling.b() != decay && fling.c() != 0) {
                    val axis = c_2.c(fling.c() - target.d, 0)
                    r0_2.a(fling, target)
                    target.k0(n2.h_2.c(axis, target.h), 0.0f, null)
                } else {
                    r0_2.a(fling, target)
                    target.k0(n2.h_2.c(0L, target.h), 0.0f, null)
                }
            }
            5 -> r0_2.f(scopeObj as r0_2, target, 0, 0)
            6 -> r0_2.f(scopeObj as r0_2, target, 0, 0)
            7 -> r0_2.f(scopeObj as r0_2, target, 0, 0)
            8 -> r0_2.f(scopeObj as r0_2, target, 0, 0)
            else -> r0_2.f(scopeObj as r0_2, target, 0, 0)
        }
    }
}
