/*
 * IdSupplier is a zero-argument function that returns a fresh random UUID string for kind 0 and
 * null for any other kind. The companion holds one shared instance per kind.
 */
package app.transport

import java.util.UUID
import kotlin.jvm.internal.Lambda

class IdSupplier(
    arity: Int,
    val kind: Int,
) : Lambda<Any?>(arity), () -> Any? {

    override
    fun invoke(): Any? = when (kind) {
        0 -> UUID.randomUUID().toString()
        1 -> null
        else -> null
    }

    companion object {

        @JvmField
        val NULL_SUPPLIER = IdSupplier(0, 1)

        @JvmField
        val UUID_SUPPLIER = IdSupplier(0, 0)

        /**
         * Kind 2 takes the else branch, so this instance also returns null.
         */
        @JvmField
        val EMPTY_SUPPLIER = IdSupplier(0, 2)
    }
}
