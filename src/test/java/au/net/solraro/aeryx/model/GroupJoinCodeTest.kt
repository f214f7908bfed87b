/*
 * Checks that a group membership (bit, 32-byte key, name) survives a trip through a text join
 * code. It also checks that decoding rejects a one-character typo, a wrong version byte and any
 * bit outside 0x10..0x1F. The private code builder lays out the bytes without GroupJoinCode, so
 * decode is tested against a layout fixed here rather than against its own encoder. The same bit
 * range is checked against GroupMembership's JSON reader and AeryxPacket.encryptableBit.
 */
package au.net.solraro.aeryx.model

import java.math.BigInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupJoinCodeTest {
    /**
     * Fixed key so built codes are repeatable: byte i holds i*7 cut to a byte.
     */
    private val psk = ByteArray(32) { (it * 7).toByte() }

    // A code laid out by hand: version, bit, psk, name, CRC-16 (0x1021, init 0xFFFF), base32.
    private fun code(version: Int, bit: Int, name: String): String {
        // The name length takes one byte, so toByte keeps only its low 8 bits; the names used here
        // are all short.
        val body = byteArrayOf(version.toByte(), bit.toByte()) + psk + byteArrayOf(name.length.toByte()) + name.toByteArray()
        var crc = 0xFFFF
        for (b in body) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        // crc is never masked to 16 bits, but higher bits only move further up and never reach bit
        // 0x8000 or the two bytes written here. For "Crew" the body is 2+32+1+4 = 39 bytes, and
        // with the CRC it is 41.
        val bytes = body + byteArrayOf((crc shr 8).toByte(), crc.toByte())
        // Characters needed at 5 bits each, rounded up: 41 bytes = 328 bits gives (328+4)/5 = 66
        // characters, with 66*5-328 = 2 zero pad bits.
        val n = (bytes.size * 8 + 4) / 5
        // BigInteger(1, ...) reads the bytes as unsigned, and shiftLeft appends the pad bits.
        // padStart restores leading zero digits that toString(32) drops, and each radix-32 digit
        // then indexes the base32 alphabet.
        return BigInteger(1, bytes).shiftLeft(n * 5 - bytes.size * 8).toString(32).padStart(n, '0')
            .map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"[Character.digit(it, 32)] }.joinToString("")
    }

    @Test
    fun membershipTravelsAsJoinCode() {
        val group = GroupMembership(0x1C, "Gibb River crew", GroupMembership.generatePSK())
        val code = GroupJoinCode.encode(group.bit, group.psk, group.name)!!
        // Decoding a lowercased code shows that case is ignored.
        val (bit, psk, name) = GroupJoinCode.decode(code.lowercase())!!
        assertEquals(group, GroupMembership(bit, name, psk))
        // Swaps character 30 for a different letter, so the checksum must catch a single
        // substitution.
        val typo = code.substring(0, 30) + (if (code[30] == 'Q') 'R' else 'Q') + code.substring(31)
        assertNull(GroupJoinCode.decode(typo))
        assertEquals("Crew", GroupJoinCode.decode(code(3, 0x10, "Crew"))?.third)
        // Same layout but version 2: only version 3 is accepted.
        assertNull(GroupJoinCode.decode(code(2, 0x10, "Crew")))
    }

    @Test
    fun membershipBitsAre0x10To0x1F() {
        // Values on each side of both ends of the range.
        for ((bit, valid) in listOf(0x0F to false, 0x10 to true, 0x1F to true, 0x20 to false)) {
            // Reparses the JSON text so fromJSON reads parsed input rather than the object toJSON
            // built.
            val json = JSONObject(GroupMembership(bit, "g", psk).toJSON().toString())
            assertEquals(valid, GroupMembership.fromJSON(json) != null)
            assertEquals(valid, GroupJoinCode.encode(bit, psk, "g") != null)
            assertEquals(valid, GroupJoinCode.decode(code(3, bit, "g")) != null)
        }
        // Exactly one bit set, and it lies in 0x10..0x1F: that bit is returned.
        assertEquals(0x1F, AeryxPacket.encryptableBit(1u shl 0x1F))
        assertNull(AeryxPacket.encryptableBit(1u shl 0x0F))
        assertNull(AeryxPacket.encryptableBit((1u shl 0x10) or 1u)) // low half in use
        // Two group bits at once cannot pick one key, so null.
        assertNull(AeryxPacket.encryptableBit((1u shl 0x10) or (1u shl 0x11)))
    }
}
