/*
 * A zero-argument callback whose invoke runs one behaviour chosen by the kind code fixed at
 * construction, casting the single payload to the type that branch expects. The secondary
 * constructors choose the kind from their argument types, so callers cannot pair a payload with
 * the wrong kind. Each branch returns its own result (a value, Unit, true or false, or null) or
 * throws. The branches share no state except the payload. A payload that does not match its kind
 * fails the cast with ClassCastException.
 */
package app.core

import app.core.j_2

import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.g1_2
import androidx.lifecycle.v0_2
import androidx.room.SharedSQLiteStatement

import app.coroutine.y0_2

import b1.q_2
import b1.r_2

import f0.b2_2
import f0.n6_2

import f3.i0_2

import h1.b0_2

import i0.a1_2
import i0.l1_2
import i0.p0_2
import i0.q0_2
import i0.s1_2
import i0.w1_2

import i9.k_2

import j.y_2

import java.io.File
import java.security.cert.X509Certificate
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.jvm.internal.Lambda

import m.d1_2

import n.u_2

import p.e1_2

import s1.f0_2

import t1.j1_2
import t1.l2_2

import u0.p_2

import y7.m_2

import z0.w_2

class SwitchedLambda(val kind: Int, val payload: Any?) : Lambda<Any?>(0), () -> Any? {

    /**
     * Uses kind 7 and keeps only the b2_2, so the l2_2 is not stored; branch 7 invokes the b2_2
     * and returns true.
     */
    constructor(b2_: b2_2, l2_: l2_2) : this(7, b2_)
    /**
     * Uses kind 17 and keeps the q_2; the Long is not stored.
     */
    constructor(q_: q_2, value: Long) : this(17, q_)
    /**
     * Uses kind 6. Branch 6 calls the function and expects its result to be a List.
     */
    constructor(a_: () -> Any?) : this(6, a_)

    override fun invoke(): Any? {
        return when (kind) {
            // Clears node.A first, then calls s1.f_2.p, o and n on the node in that order, and
            // returns true.
            0 -> {
                val node = payload as j_2
                node.A = null
                s1.f_2.p(node)
                s1.f_2.o(node)
                s1.f_2.n(node)
                true
            }
            1 -> v0_2.g(payload as g1_2)
            2 -> (payload as SharedSQLiteStatement).createNewStatement()
            3 -> {
                val holder = payload as e0.a_2
                val state = holder.m
                // Flips the Boolean held in holder.m; any non-Boolean value fails the cast.
                state.value = !(state.value as Boolean)
                Unit
            }
            4 -> {
                s1.f_2.n(payload as e0.b_2)
                Unit
            }
            5 -> payload as List<*>
            6 -> {
                try {
                    (payload as () -> Any?).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    // A peer that cannot be verified gives an empty list instead of an exception.
                    // Other exceptions still propagate, and a result that is not a List fails the
                    // cast.
                    emptyList<Any>()
                }
            }
            7 -> {
                (payload as b2_2).invoke()
                true
            }
            8 -> (payload as n2.b_2).B(125)
            9 -> {
                val holder = payload as n6_2
                holder.m.value as Boolean
                Unit
            }
            10 -> {
                val file = payload as File
                // Removes the file's absolute path from i0_2.c while holding the lock on i0_2.d,
                // so other code that locks the same object never sees a half-finished removal.
                synchronized(i0_2.d) { i0_2.c.remove(file.getAbsolutePath()) }
                Unit
            }
            11 -> {
                val holder = payload as b0_2
                // Advances the counter only when holder.k matches it. With k = 3 and g() = 3 the
                // counter becomes 4. A second call with the same k then does nothing, because g()
                // is now 4.
                if (holder.k == holder.h.g()) {
                    holder.h.h(holder.h.g() + 1)
                }
                Unit
            }
            12 -> {
                val owner = payload as a7.f_2
                val view = owner.e as android.view.View
                // Returns the input-method service from the view's context; the cast fails if
                // owner.e is not a View.
                view.getContext().getSystemService("input_method") as InputMethodManager
            }
            13 -> {
                val textInput = payload as h2.b0_2
                // Creates a connection over textInput.a with fullEditor set to false.
                BaseInputConnection(textInput.a, false)
            }
            14 -> {
                val pending = payload as l1_2
                val iterable = pending.a
                val builder = y_2(iterable.size)
                val it = iterable.iterator()
                while (it.hasNext()) {
                    val keyInfo = it.next() as q0_2
                    // Groups the items of pending.a by key. The key is a paired with b through
                    // p0_2 when b is non-null, and a alone otherwise.
                    val key = keyInfo.b?.let { objectKey -> p0_2(keyInfo.a, objectKey) } ?: keyInfo.a
                    // A negative index means the key is absent, and its bitwise inverse is the
                    // slot to write; for example, -3 gives slot 2.
                    val index = builder.d(key)
                    val existing = if (index < 0) null else builder.c[index]
                    // The first item for a key is stored alone, and the second turns the value
                    // into a list through m_2.v. Once the value is a MutableList, later items are
                    // appended to it in place.
                    val newValue = if (existing == null) {
                        keyInfo
                    } else if (existing is MutableList<*>) {
                        val list = existing as MutableList<Any?>
                        list.add(keyInfo)
                        list
                    } else {
                        val list = m_2.v(existing, keyInfo)
                        list
                    }
                    if (index < 0) {
                        val insertionPoint = index.inv()
                        builder.b[insertionPoint] = key
                        builder.c[insertionPoint] = newValue
                    } else {
                        builder.c[index] = newValue
                    }
                }
                // Wraps the filled builder in a1_2 and returns it.
                a1_2(builder)
            }
            15 -> {
                val recomposer = payload as w1_2
                // Takes the waiting continuation under the recomposer.b lock. If the state is at
                // or below ShuttingDown, it throws a CancellationException whose cause is
                // recomposer.d.
                val awaiter = synchronized(recomposer.b) {
                    val continuation = recomposer.t()
                    if (recomposer.r.value <= s1_2.ShuttingDown) {
                        throw CancellationException("Recomposer shutdown; frame clock awaiter will never resume").apply { initCause(recomposer.d) }
                    }
                    continuation
                }
                // Resumes after the synchronized block exits, so the resumed code never runs while
                // the lock is held. A null awaiter means nothing is resumed.
                awaiter?.resumeWith(Result.success(Unit))
                Unit
            }
            16 -> {
                val source = payload as k_2
                // Throws NullPointerException when source.e is null; every element of a() must be
                // an X509Certificate or the cast fails.
                source.e!!.a().map { it as X509Certificate }
            }
            17 -> {
                payload as r_2
                throw NullPointerException()
            }
            18 -> {
                val produceFile = payload as y0_2
                val file = produceFile.invoke() as File
                // Only a name that u0 maps to preferences_pb is accepted, and its absolute file is
                // returned; any other name throws IllegalStateException, with the file in the
                // message.
                val extension = t8.h_2.u0(file.getName(), "")
                if (extension == "preferences_pb") {
                    file.getAbsoluteFile()
                } else {
                    throw IllegalStateException("File extension for file: $file does not match required " +
                            "extension for Preferences file: preferences_pb")
                }
            }
            19 -> (payload as l1.d_2).c
            20 -> (payload as l1.g_2).G0()
            21 -> {
                val sizeState = (payload as l2.b_2).e
                // Returns null only when the stored a equals the constant or a1.f_2.e accepts it;
                // every other value reaches the throw.
                if ((sizeState.value as a1.f_2).a != 9205357640488583168L && !a1.f_2.e((sizeState.value as a1.f_2).a)) {
                    (sizeState.value as a1.f_2).a
                    throw NullPointerException()
                }
                null
            }
            22 -> {
                val scope = payload as u8.v_2
                m.d_2.k(scope.l())
            }
            23 -> (payload as d1_2).b()
            24 -> {
                val node = payload as n.e_2
                node.x.invoke()
                true
            }
            25 -> {
                val node = payload as u_2
                // K is optional: when it is null nothing runs, but the branch still returns true.
                node.K?.invoke()
                true
            }
            26 -> {
                val owner = payload as n.c0
                val direction = z0.k_2.i
                // First look at the node itself and its delegates
                var current: p_2? = owner.d
                var stack: k0.d_2<p_2>? = null
                while (current != null) {
                    if (current is w_2) {
                        // A w_2 with G0().a false goes to z0.f_2.i with direction; otherwise the
                        // result is z0.f_2.B, and null becomes false.
                        if (!current.G0().a) {
                            return z0.f_2.i(current, 7, direction)
                        }
                        return z0.f_2.B(current, 7) ?: false
                    }
                    var count = 0
                    if ((current.f and 0x400) != 0 && current is s1.n_2) {
                        var child = current.r
                        while (child != null) {
                            if ((child.f and 0x400) != 0) {
                                count++
                                if (count == 1) {
                                    current = child
                                } else {
                                    if (stack == null) stack = k0.d_2(arrayOfNulls<p_2>(16))
                                    if (current != null) {
                                        stack.b(current)
                                        current = null
                                    }
                                    stack.b(child)
                                }
                            }
                            child = child.i_2
                        }
                        if (count == 1) {
                            continue
                        }
                    }
                    current = s1.f_2.f(stack)
                }
                // Then walk the children
                val root = owner.d
                // Second phase: the children are walked only on an attached node; otherwise it
                // throws.
                if (!root.p_3) throw IllegalStateException("visitChildren called on an unattached node")
                val branches = k0.d_2(arrayOfNulls<p_2>(16))
                val firstChild = root.i_2
                // With no first child, s1.f_2.b seeds the branch stack from root; otherwise the
                // first child is pushed.
                if (firstChild == null) {
                    s1.f_2.b(branches, root)
                } else {
                    branches.b(firstChild)
                }
                while (branches.l()) {
                    var curNode: p_2? = branches.n(branches.f - 1)
                    // When g lacks bit 0x400, the node's siblings are not scanned, and s1.f_2.b
                    // pushes onward from it instead.
                    if ((curNode!!.g and 0x400) == 0) {
                        s1.f_2.b(branches, curNode)
                        continue
                    }
                    while (curNode != null) {
                        // Only the first sibling whose f has bit 0x400 gets the same delegate
                        // search. The break then returns to the branch stack, even if that search
                        // found no w_2.
                        if ((curNode.f and 0x400) != 0) {
                            var stack2: k0.d_2<p_2>? = null
                            var remaining: p_2? = curNode
                            while (remaining != null) {
                                if (remaining is w_2) {
                                    if (remaining.G0().a) {
                                        return z0.f_2.B(remaining, 7) ?: false
                                    }
                                    return z0.f_2.i(remaining, 7, direction)
                                }
                                if ((remaining.f and 0x400) != 0 && remaining is s1.n_2) {
                                    var child = remaining.r
                                    var count = 0
                                    while (child != null) {
                                        if ((child.f and 0x400) != 0) {
                                            count++
                                            if (count == 1) {
                                                remaining = child
                                            } else {
                                                if (stack2 == null) stack2 = k0.d_2(arrayOfNulls<p_2>(16))
                                                if (remaining != null) {
                                                    stack2.b(remaining)
                                                    remaining = null
                                                }
                                                stack2.b(child)
                                            }
                                        }
                                        child = child.i_2
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                remaining = s1.f_2.f(stack2)
                            }
                            break
                        }
                        curNode = curNode.i_2
                    }
                }
                // No w_2 was reached in either phase.
                false
            }
            27 -> {
                val node = payload as e1_2
                // The result of s1.f_2.i for j1_2.f must be an n2.b_2. node.E.a is then set to
                // m.v_2 wrapping l.h_2 of it.
                val focusManager = s1.f_2.i(node, j1_2.f) as n2.b_2
                node.E.a = m.v_2(l.h_2(focusManager))
                Unit
            }
            28 -> {
                val state = (payload as q1.a1_2).a()
                val layoutNode = state.d
                // Runs only when state.q differs from d.f of the layout node's p(). It then marks
                // every entry of state.i with d = true, and calls f0_2.T unless layoutNode.C.d is
                // set.
                if (state.q != (layoutNode.p() as k0.a_2<*>).d.f) {
                    state.i.entries.forEach { it.value.d = true }
                    if (!layoutNode.C.d) {
                        f0_2.T(layoutNode, false, 7)
                    }
                }
                Unit
            }
            else -> {
                val holder = payload as r0.b_2
                // A null g throws IllegalArgumentException; otherwise the result of holder.d.b for
                // the holder and value is returned.
                val value = holder.g ?: throw IllegalArgumentException("Value should be initialized")
                holder.d.b(holder, value)
            }
        }
    }
}
