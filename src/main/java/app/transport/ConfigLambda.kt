/*
 * ConfigLambda is a one-argument function whose kind selects one of four jobs over five stored
 * values: registering a result callback under a key, attaching and configuring a popup, drawing a
 * cursor line, or copying values into a state object. The secondary constructor fixes kind 1 and
 * reorders its arguments, so the tag lands in label and the properties in options.
 */
package app.transport

import android.graphics.Paint
import b1.s0_2
import b2.l0_2
import h2.r_2
import h2.x_2
import i0.b1_2
import kotlin.jvm.internal.Lambda
import r2.u_2
import t1.j1_2
import t1.r2_2
import x.o0_2
import x.v0_2
import y7.y_2

class ConfigLambda(
    val owner: Any?,
    val source: Any?,
    val label: Any?,
    val options: Any?,
    val extra: Any?,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    constructor(
        popup: u_2,
        onDismiss: () -> Any?,
        properties: r2.y_2,
        tag: String,
        direction: n2.k_2,
    ) : this(popup, onDismiss, tag, properties, direction, 1)

    override
    /**
     * p1 is used only by kinds 2 and 3; kinds 0 and 1 work purely from the stored values.
     */
    fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val holder = owner as a_2
            val registry = source as e.i
            val key = label as String
            val contract = options as f.b_2
            val onResult = extra as b1_2
            val callback = ActionRunner(0, onResult)
            val pendingResults = registry.g
            // d(key) runs on the key before the new contract-and-callback entry is stored.
            registry.d(key)
            registry.e_3.put(key, e.e_2(contract, callback))
            val parsedResults = registry.f
            // A result already waiting under the key in registry.f or registry.g is delivered at
            // once and removed, so each stored result reaches the callback at most once.
            if (parsedResults.containsKey(key)) {
                val parsed = parsedResults.get(key)
                parsedResults.remove(key)
                callback.a(parsed)
            }
            val result = y_2.d(key, pendingResults) as e.a_2?
            if (result != null) {
                pendingResults.remove(key)
                val resultCode = result.d
                callback.a(contract.c(result.e, resultCode))
            }
            // holder.a is set before holder is handed to c_2(0, ...), which becomes the return
            // value.
            holder.a = e.h_2(registry, key, contract, 1)
            c_2(0, holder)
        }
        1 -> {
            val popup = owner as u_2
            // The popup is added to q with layout r before k receives the dismiss callback,
            // properties, tag and direction.
            popup.q.addView(popup, popup.r)
            popup.k(source as () -> Any?, options as r2.y_2, label as String, extra as n2.k_2)
            c_2(5, popup)
        }
        2 -> {
            val scope = p1 as s1.h0_2
            scope.c()
            val drawScope = scope.d
            val alpha = (owner as z.h_2).b.g()
            // When alpha is exactly 0 nothing is drawn, and the paint is neither created nor
            // changed.
            if (alpha != 0.0f) {
                val offsetMapping = source as r_2
                val selection = (label as x_2).b
                // forces class initialization
                l0_2.c
                // The upper 32 bits of the packed selection are used; e.g. 0x0000000500000009
                // gives 5, which offsetMapping.b then maps.
                val offset = offsetMapping.b((selection shr 32).toInt())
                val layoutResult = (options as o0_2).d()
                // Without a layout result the cursor falls back to an all-zero rectangle.
                val cursorRect = if (layoutResult != null) {
                    layoutResult.a.c(offset)
                } else {
                    a1.d_2(0.0f, 0.0f, 0.0f, 0.0f)
                }
                val width = scope.B(v0_2.a)
                val halfWidth = width / 2
                // keeps the cursor line fully inside the drawing area
                var x = cursorRect.a + halfWidth
                // maxX is applied first and the halfWidth floor second, so the floor wins when
                // both conflict. For example, width 4, a1.f_2.d result 100 and rect left 99 give x
                // = 101, which is clamped to 98.
                val maxX = a1.f_2.d(drawScope.b()) - halfWidth
                if (x > maxX) {
                    x = maxX
                }
                val cursorX = if (!(x < halfWidth)) x else halfWidth
                val start = m9.d_2.e(cursorX, cursorRect.b)
                val end = m9.d_2.e(cursorX, cursorRect.d)
                val brush = extra as s0_2
                val canvas = drawScope.d.c
                var paint = drawScope.g
                // The paint is created once with o(1) and cached on drawScope.g for later draws.
                if (paint == null) {
                    paint = b1.l0_2.g()
                    paint.o(1)
                    drawScope.g = paint
                }
                val nativePaint = paint.c as Paint
                brush.a(alpha, drawScope.b(), paint)
                // Each property is written only when it differs from the wanted value, so repeated
                // draws leave an already configured paint untouched.
                if (paint.e != null) {
                    paint.i(null)
                }
                if (paint.b != 3) {
                    paint.g(3)
                }
                if (nativePaint.strokeWidth != width) {
                    paint.n(width)
                }
                if (nativePaint.strokeMiter != 4.0f) {
                    nativePaint.strokeMiter = 4.0f
                }
                if (paint.d() != 0) {
                    paint.l(0)
                }
                if (paint.e() != 0) {
                    paint.m(0)
                }
                if (!nativePaint.isFilterBitmap) {
                    paint.j(1)
                }
                canvas.o(start, end, paint)
            }
            Unit
        }
        else -> {
            // When node is null, e, f and g are cleared to null instead of keeping stale values.
            val state = p1 as z.s_2
            val textValue = owner as x_2
            val node = (source as z.c_2).a
            val imeConfig = label as h2.m_2
            val actions = options as g_2
            val onChange = extra as (Any?) -> Any?
            state.h = textValue
            state.i_2 = imeConfig
            state.c = actions
            state.d = onChange
            state.e = if (node != null) node.r else null
            state.f = if (node != null) node.s else null
            state.g = if (node != null) s1.f_2.i(node, j1_2.q) as r2_2 else null
            Unit
        }
    }
}
