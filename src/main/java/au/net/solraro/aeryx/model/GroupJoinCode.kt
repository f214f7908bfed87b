package au.net.solraro.aeryx.model

import java.io.ByteArrayOutputStream

/**
 * Binary + base32 self-contained encoding of a group invitation.
 *
 * **Wire format:**
 *
 * ```
 * ┌──────────┬────────┬─────────────┬──────────┬──────────┬────────┐
 * │ version  │ bit    │ psk         │ nameLen  │ name     │ crc16  │
 * │ 1 B      │ 1 B    │ 32 B        │ 1 B      │ ≤32 B    │ 2 B    │
 * └──────────┴────────┴─────────────┴──────────┴──────────┴────────┘
 * ```
 *
 * The CRC-16 (poly 0x1021, init 0xFFFF) covers everything before it and is
 * stored big-endian. The payload is base32-encoded and split into
 * `-`-separated groups of four characters during encode.
 * Decoder tolerates `-`, whitespace, and mixed case.
 */
object GroupJoinCode {

    /**
     * Decode rejects any other version, so changing this invalidates every code issued before.
     */
    private const val FORMAT_VERSION = 3
    const val MAX_NAME_BYTES: Int = 32

    private const val ALPHABET: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    /**
     * 35 bytes. With an empty name and the CRC, the shortest payload is 37 bytes, which encodes to
     * 60 base32 characters.
     */
    private const val HEADER_LENGTH: Int = 1 + 1 + GroupMembership.PSK_LENGTH + 1   // version + bit + psk + nameLen

    /**
     * Encode a group invitation. Returns `null` if inputs are structurally
     * invalid (bit out of range, PSK not 32 bytes). Names exceeding
     * [MAX_NAME_BYTES] are truncated rather than rejected.
     */
    fun encode(
        bit: Int,
        psk: ByteArray,
        name: String,
    ): String? {
        // Same bit range that decode and GroupMembership.fromJSON accept, so a code that encodes
        // also decodes.
        if (bit !in 0x10..0x1F) return null
        if (psk.size != GroupMembership.PSK_LENGTH) return null

        val nameBytes = name.toByteArray(Charsets.UTF_8)
        // Cuts by bytes, not characters, so the length byte always fits in 0..32; the cut backs
        // off to the start of a character, so no character is split.
        var cut = minOf(nameBytes.size, MAX_NAME_BYTES)
        while (cut < nameBytes.size && (nameBytes[cut].toInt() and 0xC0) == 0x80) cut--
        val truncatedNameBytes = nameBytes.copyOf(cut)

        val buffer = ByteArrayOutputStream()
        buffer.write(FORMAT_VERSION)
        buffer.write(bit)
        buffer.write(psk)
        buffer.write(truncatedNameBytes.size)
        buffer.write(truncatedNameBytes)

        // The CRC covers every byte written so far, from version through name.
        val region = buffer.toByteArray()
        val crc = crc16(region)
        // Big-endian: high byte first, matching decode.
        buffer.write((crc shr 8) and 0xFF)
        buffer.write(crc and 0xFF)
        val full = buffer.toByteArray()
        // No `=` padding. The longest payload, 69 bytes, becomes 111 characters in 28
        // dash-separated groups.
        return dashGroup(base32Encode(full))
    }

    /**
     * Parse a join code string into (bit, psk, name). Returns `null` on any
     * validation failure (bad checksum, version mismatch, malformed layout,
     * non-base32 input, etc.). Accepts `-` and whitespace as delimiters;
     * case-insensitive.
     */
    fun decode(code: String): Triple<Int, ByteArray, String>? {
        // Upper-casing first lets lower-case input match ALPHABET. Any character outside it,
        // including `=`, fails the decode.
        val stripped = code.uppercase()
            .filter { it != '-' && !it.isWhitespace() }
        val bytes = base32Decode(stripped) ?: return null
        // 37 bytes means header plus CRC with an empty name. Below that, the fixed-offset reads
        // that follow would be out of range.
        if (bytes.size < HEADER_LENGTH + 2) return null   // no room for crc + minimum fields

        val version = bytes[0].toInt() and 0xFF
        if (version != FORMAT_VERSION) return null

        val bit = bytes[1].toInt() and 0xFF
        if (bit !in 0x10..0x1F) return null

        // Bytes 2..33: the 32-byte PSK that follows version and bit.
        val psk = bytes.copyOfRange(2, 34)
        val nameLen = bytes[34].toInt() and 0xFF
        // Rejected rather than truncated, since encode never writes more than MAX_NAME_BYTES.
        if (nameLen > MAX_NAME_BYTES) return null

        // Expected total length = HEADER_LENGTH + nameLen + 2 (crc).
        if (bytes.size != HEADER_LENGTH + nameLen + 2) return null

        // The name bytes are only turned into a String here. The result is returned only if the
        // CRC below matches.
        val nameBytes = bytes.copyOfRange(HEADER_LENGTH, HEADER_LENGTH + nameLen)
        val name = String(nameBytes, Charsets.UTF_8)

        val crcHigh = bytes[HEADER_LENGTH + nameLen].toInt() and 0xFF
        val crcLow = bytes[HEADER_LENGTH + nameLen + 1].toInt() and 0xFF
        val gotCrc = (crcHigh shl 8) or crcLow
        // The CRC must be recomputed over the same region encode covered: everything before the
        // two CRC bytes.
        val region = bytes.copyOfRange(0, HEADER_LENGTH + nameLen)
        val wantCrc = crc16(region)
        if (gotCrc != wantCrc) return null

        return Triple(bit, psk, name)
    }

    // ── Internals ────────────────────────────────────────────────────────

    private fun crc16(data: ByteArray): Int {
        // CRC-16 with poly 0x1021 and init 0xFFFF, processed MSB-first with no final XOR.
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            for (i in 0 until 8) {
                crc = if ((crc and 0x8000) != 0) {
                    ((crc shl 1) and 0xFFFF) xor 0x1021
                } else {
                    (crc shl 1) and 0xFFFF
                }
            }
        }
        return crc and 0xFFFF
    }

    private fun dashGroup(s: String, group: Int = 4): String {
        val sb = StringBuilder()
        for ((index, ch) in s.withIndex()) {
            // Dashes go before every fourth character. "ABCDEFGHI" becomes "ABCD-EFGH-I".
            if (index > 0 && index % group == 0) sb.append('-')
            sb.append(ch)
        }
        return sb.toString()
    }

    private fun base32Encode(data: ByteArray): String {
        val out = StringBuilder()
        var buffer = 0
        var bitsInBuffer = 0
        for (b in data) {
            // Bits above the pending ones shift out of the Int over time. Only the low
            // bitsInBuffer bits are ever read, so they are masked off.
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bitsInBuffer += 8
            while (bitsInBuffer >= 5) {
                val idx = (buffer shr (bitsInBuffer - 5)) and 0x1F
                out.append(ALPHABET[idx])
                bitsInBuffer -= 5
            }
        }
        // Leftover bits are padded with zeros on the right. For example, 1 byte gives 8 bits,
        // which yields 2 characters with 2 pad bits.
        if (bitsInBuffer > 0) {
            val idx = (buffer shl (5 - bitsInBuffer)) and 0x1F
            out.append(ALPHABET[idx])
        }
        return out.toString()
    }

    private fun base32Decode(s: String): ByteArray? {
        var buffer = 0
        var bitsInBuffer = 0
        val out = ArrayList<Byte>()
        for (ch in s) {
            val v = ALPHABET.indexOf(ch)
            if (v < 0) return null
            buffer = (buffer shl 5) or v
            bitsInBuffer += 5
            // At most one byte can complete per 5-bit character. Trailing bits short of a byte,
            // the encoder's zero pad, are dropped.
            if (bitsInBuffer >= 8) {
                bitsInBuffer -= 8
                out.add(((buffer shr bitsInBuffer) and 0xFF).toByte())
            }
        }
        return out.toByteArray()
    }
}
