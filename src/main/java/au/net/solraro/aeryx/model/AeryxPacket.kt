/*
 * Builds and reads the byte packets of a mesh protocol, and encrypts packet payloads and cloud
 * strings with AES-GCM. Every packet starts with a 17-byte big-endian header written by
 * writeHeader: version, type, source device ID, a 16-bit sequence number, group ID, destination ID
 * and a one-byte payload length. The make* builders size a buffer, write that header with the next
 * Counter value and fill the payload, and the parse* readers check version and type and then read
 * the same offsets back. Packet encryption rebuilds the header around a ciphertext payload whose
 * nonce comes from the header's device ID, sequence and type, so those fields must be final before
 * encrypting. Cloud helpers return Base64 strings that use either that derived nonce or a random
 * nonce stored in front, and debugJson renders any packet as one JSON object for logs.
 */
package au.net.solraro.aeryx.model

import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AeryxPacket {

    /**
     * Written as byte 0 of every header, and each parser returns null unless byte 0 equals it.
     */
    const val PROTOCOL_VERSION: Byte = 3

    /**
     * The header is version(1) type(1) deviceID(4) seq(2) groupID(4) destinationID(4)
     * payloadLen(1), so 1+1+4+2+4+4+1 = 17.
     */
    const val HEADER_SIZE = 17

    /**
     * AES-GCM appends this many tag bytes to its output, so an encrypted payload is always 16
     * bytes longer than its plaintext.
     */
    const val GCM_TAG_LENGTH = 16
    /**
     * The same tag length in bits, as GCMParameterSpec takes it; it must stay 8 × GCM_TAG_LENGTH.
     */
    private const val GCM_TAG_LENGTH_BITS = 128

    // Type bytes mixed into the nonce of cloud-relayed strings.
    private const val CLOUD_CRUMB_TYPE: Byte = 126
    /**
     * Both lie outside the type bytes the make* builders write, so for the same device ID and seq
     * a cloud nonce differs from the nonce of a built packet.
     */
    private const val CLOUD_MESSAGE_TYPE: Byte = 127

    /**
     * Sequence source handed to every make* call; each packet built with the same Counter takes
     * the next value, so one Counter should serve one sender.
     */
    class Counter(private var value: UShort = 0u) {
        fun next(): UShort {
            val n = value
            // UShort + 1u yields a UInt, so 65535 becomes 65536 and toUShort() wraps it to 0.
            value = (value + 1u).toUShort()
            return n
        }
        /**
         * Returns the value the next packet will carry without consuming it.
         */
        fun peek(): UShort = value
    }

    // ----- Encode -----

    fun makeGPSPos(
        srcID: UInt, seq: Counter, groupID: UInt,
        lat: Double, lon: Double, speedCms: Int, headingDeg: Double,
        altitudeM: Short, hdop: Double, fixType: Int, gpsSource: Int,
        hAccM: Int? = null,
    ): ByteArray {
        // lat(4) lon(4) speed(2) heading(2) altitude(2) hdop(1) fixType(1) gpsSource(1) hAcc(1),
        // the layout writeGpsPosPayload fills; the destination is written as 0.
        val payloadLen = 18
        val buf = ByteArray(HEADER_SIZE + payloadLen)
        buf.writeHeader(1, srcID, seq.next(), groupID, 0u, payloadLen) // GPS_POS
        buf.writeGpsPosPayload(HEADER_SIZE, lat, lon, speedCms, headingDeg, altitudeM, hdop, fixType, gpsSource, hAccM)
        return buf
    }

    fun makePeerInfo(
        srcID: UInt, seq: Counter, groupID: UInt, displayName: String, icon: UByte = 0u,
    ): ByteArray {
        // The payload is icon(1) followed by the name bytes with no length prefix, so readers take
        // the name length from payloadLen; e.g. "Ana" gives 3 bytes and payloadLen 4, and an empty
        // name gives payloadLen 1.
        val nameBytes = displayName.toByteArray(Charsets.UTF_8).take(16)
        val payloadLen = 1 + nameBytes.size
        val buf = ByteArray(HEADER_SIZE + payloadLen)
        buf.writeHeader(2, srcID, seq.next(), groupID, 0u, payloadLen) // PEER_INFO
        var p = HEADER_SIZE
        buf[p++] = icon.toByte()
        for (b in nameBytes) buf[p++] = b
        return buf
    }

    fun makeIdentify(srcID: UInt, seq: Counter, groupID: UInt, dstID: UInt) =
        makeHeaderOnlyPacket(3, srcID, seq, groupID, dstID) // IDENTIFY

    fun makeIdentifyStop(srcID: UInt, seq: Counter, groupID: UInt, dstID: UInt) =
        makeHeaderOnlyPacket(4, srcID, seq, groupID, dstID) // IDENTIFY_STOP

    /**
     * Header-only packets have payloadLen 0 and carry their meaning in the type byte and dstID;
     * IDENTIFY, IDENTIFY_STOP and FACTORY_RESET are built here.
     */
    private fun makeHeaderOnlyPacket(
        type: Byte, srcID: UInt, counter: Counter, groupID: UInt, dstID: UInt,
    ): ByteArray {
        val buf = ByteArray(HEADER_SIZE)
        buf.writeHeader(type, srcID, counter.next(), groupID, dstID, 0)
        return buf
    }

    fun makeModuleGroupKey(
        srcID: UInt, seq: Counter, groupID: UInt, targetID: UInt, bitIndex: Int, psk: ByteArray,
    ): ByteArray {
        // The payload is bitIndex(1), key length(1) and then the key bytes copied as given; e.g. a
        // 16-byte key gives payloadLen 18.
        val payloadLen = 2 + psk.size
        val buf = ByteArray(HEADER_SIZE + payloadLen)
        buf.writeHeader(12, srcID, seq.next(), groupID, targetID, payloadLen) // MODULE_GROUP_KEY
        val p = HEADER_SIZE
        buf[p]     = bitIndex.toByte()
        buf[p + 1] = psk.size.toByte()
        psk.copyInto(buf, p + 2)
        return buf
    }

    fun makeFactoryReset(srcID: UInt, seq: Counter, groupID: UInt, dstID: UInt) =
        makeHeaderOnlyPacket(18, srcID, seq, groupID, dstID) // FACTORY_RESET

    fun makeGPSCorrectionClaim(srcID: UInt, seq: Counter, groupID: UInt): ByteArray {
        // Header-only broadcast: destination 0 and no payload.
        val buf = ByteArray(HEADER_SIZE)
        buf.writeHeader(19, srcID, seq.next(), groupID, 0u, 0) // GPS_CORRECTION_CLAIM
        return buf
    }

    fun makePhoneGPSSubmit(
        srcID: UInt, seq: Counter, groupID: UInt,
        lat: Double, lon: Double, speedCms: Int, headingDeg: Double,
        altitudeM: Short, hdop: Double, fixType: Int, hAccM: Int,
    ): ByteArray {
        // Uses the same 18-byte layout as GPS_POS under type 20; hAccM can't be null here, so byte
        // 17 holds hAccM clamped to 0..255.
        val buf = ByteArray(HEADER_SIZE + 18)
        buf.writeHeader(20, srcID, seq.next(), groupID, 0u, 18) // PHONE_GPS_SUBMIT
        // gpsSource is always 1 for phone-submitted fixes.
        buf.writeGpsPosPayload(HEADER_SIZE, lat, lon, speedCms, headingDeg, altitudeM, hdop, fixType, 1, hAccM)
        return buf
    }

    fun makeInternetStatus(srcID: UInt, seq: Counter, groupID: UInt, hasInternet: Boolean): ByteArray {
        val buf = ByteArray(HEADER_SIZE + 1)
        buf.writeHeader(10, srcID, seq.next(), groupID, 0u, 1) // INTERNET_STATUS
        // A single payload byte; debugJson reads any nonzero value as true.
        buf[HEADER_SIZE] = if (hasInternet) 1 else 0
        return buf
    }

    // Names are cut to 16 bytes. Entries that would take the payload past the 255 bytes its
    // length byte holds are left out.
    fun makeConfigBroadcast(
        srcID: UInt, seq: Counter, groupID: UInt, dstID: UInt, panID: UShort, setterID: UInt,
        names: Map<UInt, String>,
        icons: Map<UInt, UByte> = emptyMap(),
    ): ByteArray {
        // Entries are gathered first because the entry count and payloadLen must be known before
        // the header is written.
        val namePayload = mutableListOf<Byte>()
        var nEntries = 0
        for ((devID, name) in names) {
            val nameBytes = name.toByteArray(Charsets.UTF_8).take(16)
            // The running size (7 fixed bytes + entries so far + this entry's 6-byte prefix + its
            // name) is checked before adding. With 16-byte names each entry takes 22 bytes, so 7 +
            // 11×22 = 249 fits and a twelfth ends the loop. The break drops every later entry, and
            // which entries survive follows the map's iteration order.
            if (2 + 4 + 1 + namePayload.size + 6 + nameBytes.size > 255) break
            // Each entry is devID(4, big-endian), icon(1, 0 when icons has no entry), name
            // length(1) and the name bytes.
            nEntries++
            namePayload += listOf<Byte>(
                (devID shr 24 and 0xFFu).toByte(),
                (devID shr 16 and 0xFFu).toByte(),
                (devID shr 8  and 0xFFu).toByte(),
                (devID and 0xFFu).toByte(),
                icons[devID]?.toByte() ?: 0.toByte(),
                nameBytes.size.toByte(),
            )
            namePayload += nameBytes
        }
        // Body: panID(2) + setter(4) + nEntries(1) + entries
        val payloadLen = 2 + 4 + 1 + namePayload.size
        val buf = ByteArray(HEADER_SIZE + payloadLen)
        buf.writeHeader(17, srcID, seq.next(), groupID, dstID, payloadLen) // CONFIG_BROADCAST
        var p = HEADER_SIZE
        // panID goes first and setterID follows; debugJson reports setterID as new_group.
        buf.putU16(p, panID); p += 2
        buf[p++] = (setterID shr 24 and 0xFFu).toByte()
        buf[p++] = (setterID shr 16 and 0xFFu).toByte()
        buf[p++] = (setterID shr 8  and 0xFFu).toByte()
        buf[p++] = (setterID and 0xFFu).toByte()
        // nEntries stays below 256 because each entry takes at least 6 bytes inside the 255-byte
        // limit, which allows at most (255 − 7) / 6 = 41 entries.
        buf[p++] = nEntries.toByte()
        for (b in namePayload) buf[p++] = b
        return buf
    }

    fun makeTextMsg(srcID: UInt, seq: Counter, groupID: UInt, dstID: UInt, text: String): ByteArray {
        // Keeps the first 200 UTF-8 bytes, which leaves room under 255 for the 16-byte tag that
        // encryptPacketPayload adds.
        val bytes = text.toByteArray(Charsets.UTF_8).take(200)
        val buf = ByteArray(HEADER_SIZE + bytes.size)
        buf.writeHeader(7, srcID, seq.next(), groupID, dstID, bytes.size) // TEXT_MSG
        var p = HEADER_SIZE
        for (b in bytes) buf[p++] = b
        return buf
    }

    /**
     * Fixed-point encoding: degrees ×1e7 as signed 32-bit, heading in tenths of a degree, hdop in
     * tenths clamped to a byte, and horizontal accuracy in metres with 255 meaning unknown.
     */
    private fun ByteArray.writeGpsPosPayload(
        off: Int, lat: Double, lon: Double, speedCms: Int, headingDeg: Double,
        altitudeM: Short, hdop: Double, fixType: Int, gpsSource: Int, hAccM: Int?,
    ) {
        // toInt() truncates toward zero; e.g. 12.5 becomes 125000000, and ±180 gives at most
        // 1.8e9, which is still below 2^31.
        val latE7 = (lat * 1e7).toInt()
        val lonE7 = (lon * 1e7).toInt()
        // Tenths of a degree modulo 3600, so 359.95° gives 3599 and 360.0° gives 0.
        val heading = ((headingDeg * 10).toInt() % 3600).toShort()
        // e.g. hdop 1.25 gives 12, which decodes as 1.2; values from 25.5 upward saturate at 255.
        val hdopByte = (10.0 * hdop).toInt().coerceAtLeast(0).coerceAtMost(255).toByte()
        // The two's-complement bit pattern is written byte by byte, and i32 in parseGPSPos
        // restores the sign.
        this[off]     = (latE7 ushr 24 and 0xFF).toByte()
        this[off + 1] = (latE7 ushr 16 and 0xFF).toByte()
        this[off + 2] = (latE7 ushr 8  and 0xFF).toByte()
        this[off + 3] = (latE7 and 0xFF).toByte()
        this[off + 4] = (lonE7 ushr 24 and 0xFF).toByte()
        this[off + 5] = (lonE7 ushr 16 and 0xFF).toByte()
        this[off + 6] = (lonE7 ushr 8  and 0xFF).toByte()
        this[off + 7] = (lonE7 and 0xFF).toByte()
        putU16(off + 8, speedCms.toUShort())
        putU16(off + 10, heading.toUShort())
        // High then low byte of the signed altitude; e.g. -5 is written FF FB, and i16 turns it
        // back into -5.
        this[off + 12] = ((altitudeM.toInt() and 0xFFFF) shr 8 and 0xFF).toByte()
        this[off + 13] = (altitudeM.toInt() and 0xFF).toByte()
        this[off + 14] = hdopByte
        this[off + 15] = fixType.toByte()
        this[off + 16] = gpsSource.toByte()
        // null is written as 255, which parseGPSPos turns back into null.
        this[off + 17] = (hAccM?.coerceIn(0, 255) ?: 255).toByte()
    }

    // ----- Decode -----

    data class GPSPos(
        val deviceID: UInt, val seq: Int, val groupID: UInt = 0u,
        val lat: Double, val lon: Double, val speedCms: Int,
        val headingDeg: Double, val altitudeM: Short,
        val hdop: Double, val fixType: Int,
        val gpsSource: Int, val hAccM: Int? = null, val timestampMs: Long? = null,
    )

    data class PeerInfo(val deviceID: UInt, val groupID: UInt, val icon: UByte, val displayName: String)
    data class TextMsg(val senderID: UInt, val groupID: UInt, val destinationID: UInt, val seq: UShort, val text: String)
    data class ModuleHello(val deviceID: UInt, val icon: UByte, val displayName: String)

    /**
     * lat and lon default to null, and parseModuleRoster never fills them.
     */
    data class RosterEntry(
        val deviceID: UInt, val groupID: UInt, val hasInternet: Boolean,
        val lat: Double? = null, val lon: Double? = null,
    )

    fun parseGPSPos(data: ByteArray): GPSPos? {
        /**
         * Needs 17 payload bytes in the array, so a payload without the accuracy byte is still
         * accepted; the header's payloadLen is not consulted, and timestampMs is left null.
         */
        if (data.size < HEADER_SIZE + 17 || data[0] != PROTOCOL_VERSION || data[1] != 1.toByte()) return null
        val b = HEADER_SIZE
        /**
         * 255 means unknown on both paths, so an accuracy of 255 m also reads back as null.
         */
        val hAccRaw = if (data.size >= HEADER_SIZE + 18) data[b + 17].toInt() and 0xFF else 255
        return GPSPos(
            deviceID   = headerDeviceID(data),
            seq        = headerSeq(data).toInt(),
            groupID    = headerGroupID(data),
            lat        = data.i32(b)      / 1e7,
            lon        = data.i32(b + 4)  / 1e7,
            speedCms   = data.u16(b + 8).toInt(),
            headingDeg = data.u16(b + 10).toInt() / 10.0,
            altitudeM  = data.i16(b + 12),
            hdop       = (data[b + 14].toInt() and 0xFF) / 10.0,
            fixType    = data[b + 15].toInt() and 0xFF,
            gpsSource  = data[b + 16].toInt() and 0xFF,
            hAccM      = if (hAccRaw == 255) null else hAccRaw,
        )
    }

    fun parsePeerInfo(data: ByteArray): PeerInfo? {
        if (data.size < HEADER_SIZE || data[0] != PROTOCOL_VERSION || data[1] != 2.toByte()) return null
        // Uses payloadLen capped at the bytes actually present, so a short array yields a shorter
        // name instead of an exception; an empty payload gives icon 0 and an empty name.
        val n = minOf(headerPayloadLen(data), data.size - HEADER_SIZE)
        if (n < 1) return PeerInfo(headerDeviceID(data), headerGroupID(data), 0u, "")
        val icon = data[HEADER_SIZE].toUByte()
        val nameLen = n - 1
        val name = if (nameLen > 0) String(data, HEADER_SIZE + 1, nameLen, Charsets.UTF_8) else ""
        return PeerInfo(headerDeviceID(data), headerGroupID(data), icon, name)
    }

    fun parseTextMsg(data: ByteArray): TextMsg? {
        if (data.size < HEADER_SIZE || data[0] != PROTOCOL_VERSION || data[1] != 7.toByte()) return null
        // Applies the same length cap as parsePeerInfo, and the whole payload is the text.
        val textLen = minOf(headerPayloadLen(data), data.size - HEADER_SIZE)
        val text = if (textLen > 0) String(data, HEADER_SIZE, textLen, Charsets.UTF_8) else ""
        return TextMsg(headerDeviceID(data), headerGroupID(data), headerDestID(data), headerSeq(data), text)
    }

    /**
     * Type 8 uses the PEER_INFO payload layout (icon, then name) but carries no group ID in the
     * result.
     */
    fun parseModuleHello(data: ByteArray): ModuleHello? {
        if (data.size < HEADER_SIZE || data[0] != PROTOCOL_VERSION || data[1] != 8.toByte()) return null
        val n = minOf(headerPayloadLen(data), data.size - HEADER_SIZE)
        if (n < 1) return ModuleHello(headerDeviceID(data), 0u, "")
        val icon = data[HEADER_SIZE].toUByte()
        val nameLen = n - 1
        val name = if (nameLen > 0) String(data, HEADER_SIZE + 1, nameLen, Charsets.UTF_8) else ""
        return ModuleHello(headerDeviceID(data), icon, name)
    }

    fun parseModuleRoster(data: ByteArray): List<RosterEntry>? {
        if (data.size < HEADER_SIZE || data[0] != PROTOCOL_VERSION || data[1] != 11.toByte()) return null
        val entrySize = 9 // devID(4) + groupID(4) + hasInternet(1)
        // Integer division drops a trailing partial entry; e.g. 20 usable bytes give 2 entries and
        // 2 leftover bytes.
        val count = (minOf(headerPayloadLen(data), data.size - HEADER_SIZE)) / entrySize
        return (0 until count).map { i ->
            val b = HEADER_SIZE + i * entrySize
            RosterEntry(data.u32(b), data.u32(b + 4), data[b + 8] != 0.toByte())
        }
    }

    // Returns the ID of the disconnected peer.
    fun parsePeerDisconnect(data: ByteArray): UInt? {
        // Requires 4 payload bytes in the array, and the header's payloadLen is not checked.
        if (data.size < HEADER_SIZE + 4 || data[0] != PROTOCOL_VERSION || data[1] != 9.toByte()) return null
        return data.u32(HEADER_SIZE)
    }

    // Bit index of the single tier bit in the upper half of an encryptable group ID, or null.
    fun encryptableBit(groupID: UInt): Int? {
        // An encryptable ID has a zero lower half and exactly one bit set in the upper half; e.g.
        // 0x00040000 gives 18, while 0x00040001 and 0x00060000 give null.
        val base = groupID and 0xFFFFu
        if (base != 0u) return null
        val tier = groupID and 0xFFFFu.inv()
        // tier and (tier - 1) clears the lowest set bit, so the result is zero only when exactly
        // one bit is set.
        if (tier == 0u || (tier and (tier - 1u)) != 0u) return null
        // toInt() keeps the bit pattern, so 0x80000000 still counts 31 trailing zeros.
        return Integer.numberOfTrailingZeros(tier.toInt())
    }

    /**
     * These offsets must match writeHeader: deviceID at 2, seq at 6, groupID at 8, destinationID
     * at 12 and payloadLen at 16.
     */
    private fun headerDeviceID(packet: ByteArray) = packet.u32(2)
    private fun headerSeq(packet: ByteArray)      = packet.u16(6)
    fun headerGroupID(data: ByteArray): UInt      = data.u32(8)
    private fun headerDestID(packet: ByteArray)   = packet.u32(12)
    /**
     * Read as unsigned, so a length byte of 0xC8 means 200 rather than -56.
     */
    private fun headerPayloadLen(packet: ByteArray) = packet[16].toInt() and 0xFF

    // ----- Packet payload encryption -----

    // nonce: 12 bytes AES-GCM IV = devID(4) + seq(2) + type(1) + 5×0x00
    private fun gcmNonce(deviceID: UInt, seq: UShort, type: Byte): ByteArray =
        ByteArray(12).also { n ->
            n[0] = (deviceID shr 24 and 0xFFu).toByte()
            n[1] = (deviceID shr 16 and 0xFFu).toByte()
            n[2] = (deviceID shr  8 and 0xFFu).toByte()
            n[3] = (deviceID        and 0xFFu).toByte()
            n[4] = (seq.toInt() shr 8 and 0xFF).toByte()
            n[5] = (seq.toInt() and 0xFF).toByte()
            // Bytes 7 to 11 stay zero from ByteArray(12). Because only deviceID, seq and type form
            // the nonce, encrypt and decrypt agree only while those three header fields are
            // unchanged between them.
            n[6] = type
        }

    // Decrypts the payload in place of the header's payload; returns a new packet with the plaintext payload.
    fun decryptPacketPayload(packet: ByteArray, psk: ByteArray): ByteArray? {
        // PSK_LENGTH comes from GroupMembership; a key of any other length returns null before a
        // Cipher is created.
        if (packet.size < HEADER_SIZE || psk.size != GroupMembership.PSK_LENGTH) return null
        val type = packet[1]
        val deviceID = headerDeviceID(packet)
        val seq = headerSeq(packet)
        val groupID = headerGroupID(packet)
        val destID = headerDestID(packet)
        val payloadLen = headerPayloadLen(packet)
        // A payload shorter than the tag can't be GCM output, so it is rejected without trying to
        // decrypt.
        if (payloadLen < GCM_TAG_LENGTH) return null
        val end = payloadLen + HEADER_SIZE
        if (packet.size < end) return null
        val ciphertext = packet.copyOfRange(HEADER_SIZE, end)
        // Any cipher failure becomes null, including a tag mismatch from a wrong key or a changed
        // deviceID, seq or type.
        val plain = try {
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.DECRYPT_MODE, SecretKeySpec(psk, "AES"),
                   GCMParameterSpec(GCM_TAG_LENGTH_BITS, gcmNonce(deviceID, seq, type)))
            c.doFinal(ciphertext)
        } catch (_: Exception) { null }
        // Plaintext is 16 bytes shorter than the ciphertext; e.g. payloadLen 34 decrypts to an
        // 18-byte GPS payload.
        if (plain == null || plain.size > 255) return null
        val out = ByteArray(plain.size + HEADER_SIZE)
        // The header is rebuilt with the plaintext length, and groupID and destination are copied
        // over as received.
        out.writeHeader(type, deviceID, seq, groupID, destID, plain.size)
        plain.copyInto(out, HEADER_SIZE)
        return out
    }

    // Encrypts the payload; returns a new packet whose payload is ciphertext plus GCM tag.
    fun encryptPacketPayload(packet: ByteArray, psk: ByteArray): ByteArray? {
        if (packet.size < HEADER_SIZE || psk.size != GroupMembership.PSK_LENGTH) return null
        val type = packet[1]
        val deviceID = headerDeviceID(packet)
        val seq = headerSeq(packet)
        val groupID = headerGroupID(packet)
        val destID = headerDestID(packet)
        val payloadLen = headerPayloadLen(packet)
        // Bytes after the declared payload are left out of the encrypted output.
        val end = payloadLen + HEADER_SIZE
        if (packet.size < end) return null
        val plain = packet.copyOfRange(HEADER_SIZE, end)
        val ciphertext = try {
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(psk, "AES"),
                   GCMParameterSpec(GCM_TAG_LENGTH_BITS, gcmNonce(deviceID, seq, type)))
            c.doFinal(plain)
        } catch (_: Exception) { null }
        // The output is plaintext + 16 bytes, so plaintexts over 239 bytes return null; e.g. a
        // 200-byte text becomes a 216-byte payload.
        if (ciphertext == null || ciphertext.size > 255) return null
        val out = ByteArray(ciphertext.size + HEADER_SIZE)
        out.writeHeader(type, deviceID, seq, groupID, destID, ciphertext.size)
        ciphertext.copyInto(out, HEADER_SIZE)
        return out
    }

    // ----- Cloud encryption -----

    // Cloud strings: Base64(ciphertext || GCM tag), nonce derived from device ID, seq and type.
    private fun decryptCloudString(
        base64Payload: String, psk: ByteArray, deviceID: UInt, seq: UShort, type: Byte,
    ): String? {
        if (psk.size != GroupMembership.PSK_LENGTH) return null
        // Malformed Base64 returns null instead of throwing.
        val combined = try { Base64.getDecoder().decode(base64Payload) } catch (_: Exception) { return null }
        // Needs at least one byte past the tag, so a 16-byte blob, which is what an empty string
        // encrypts to, is rejected.
        if (combined.size <= GCM_TAG_LENGTH) return null
        val plaintext = try {
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.DECRYPT_MODE, SecretKeySpec(psk, "AES"),
                   GCMParameterSpec(GCM_TAG_LENGTH_BITS, gcmNonce(deviceID, seq, type)))
            c.doFinal(combined)
        } catch (_: Exception) { return null }
        return String(plaintext, Charsets.UTF_8)
    }

    private fun encryptCloudString(
        text: String, psk: ByteArray, deviceID: UInt, seq: UShort, type: Byte,
    ): String? {
        // The Base64 output holds only ciphertext and tag; the reader rebuilds the nonce from the
        // same deviceID, seq and type.
        if (psk.size != GroupMembership.PSK_LENGTH) return null
        val plaintext = text.toByteArray(Charsets.UTF_8)
        val ciphertextAndTag = try {
            val ac = Cipher.getInstance("AES/GCM/NoPadding")
            ac.init(Cipher.ENCRYPT_MODE, SecretKeySpec(psk, "AES"),
                    GCMParameterSpec(GCM_TAG_LENGTH_BITS, gcmNonce(deviceID, seq, type)))
            ac.doFinal(plaintext)
        } catch (_: Exception) { return null }
        return Base64.getEncoder().encodeToString(ciphertextAndTag)
    }

    // Cleartext: "<lat>,<lon>,<thirdValue>,<fourthValue>".
    fun encryptCloudCrumb(
        lat: Double, lon: Double, thirdValue: Int, fourthValue: Int,
        psk: ByteArray, deviceID: UInt, seq: UShort,
    ): String? =
        encryptCloudString("$lat,$lon,$thirdValue,$fourthValue", psk, deviceID, seq, CLOUD_CRUMB_TYPE)

    // Returns the four crumb values, or null on error.
    fun decryptCloudCrumb(base64Payload: String, psk: ByteArray, deviceID: UInt, seq: UShort): DoubleArray? {
        // The third and fourth values come back as doubles even though encryptCloudCrumb writes
        // Ints; e.g. "1.5,2.5,10,3" gives [1.5, 2.5, 10.0, 3.0].
        val str = decryptCloudString(base64Payload, psk, deviceID, seq, CLOUD_CRUMB_TYPE) ?: return null
        val parts = str.split(",")
        // Exactly four comma-separated fields are required.
        if (parts.size != 4) return null
        return try {
            doubleArrayOf(parts[0].toDouble(), parts[1].toDouble(), parts[2].toDouble(), parts[3].toDouble())
        } catch (_: NumberFormatException) { null }
    }

    /**
     * Uses the same derived-nonce scheme as crumbs with type 127, so a crumb and a message sent
     * with equal seq still get different nonces.
     */
    fun encryptCloudMessage(text: String, psk: ByteArray, deviceID: UInt, seq: UShort): String? =
        encryptCloudString(text, psk, deviceID, seq, CLOUD_MESSAGE_TYPE)

    fun decryptCloudMessage(base64Payload: String, psk: ByteArray, deviceID: UInt, seq: UShort): String? =
        decryptCloudString(base64Payload, psk, deviceID, seq, CLOUD_MESSAGE_TYPE)

    // Position blobs: Base64(nonce(12) || ciphertext || GCM tag).

    // Encrypt lat,lon. nonce = 12 random bytes prepended to output.
    fun encryptCloudPosition(lat: Double, lon: Double, psk: ByteArray): String? {
        if (psk.size != GroupMembership.PSK_LENGTH) return null
        val plaintext = "$lat,$lon".toByteArray(Charsets.UTF_8)
        // A fresh random nonce is drawn on each call, so the same position encrypts differently
        // each time and no seq is needed.
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val ciphertextAndTag = try {
            val ac = Cipher.getInstance("AES/GCM/NoPadding")
            ac.init(Cipher.ENCRYPT_MODE, SecretKeySpec(psk, "AES"),
                    GCMParameterSpec(GCM_TAG_LENGTH_BITS, nonce))
            ac.doFinal(plaintext)
        } catch (_: Exception) { return null }
        // The layout is nonce(12) then ciphertext+tag, which decryptCloudPosition splits at byte
        // 12.
        val combined = ByteArray(nonce.size + ciphertextAndTag.size)
        nonce.copyInto(combined, 0)
        ciphertextAndTag.copyInto(combined, nonce.size)
        return Base64.getEncoder().encodeToString(combined)
    }

    // Decrypt a Base64 cloud payload. Returns lat/lon doubles, or null on auth-tag mismatch.
    fun decryptCloudPosition(base64Payload: String, psk: ByteArray): DoubleArray? {
        if (psk.size != GroupMembership.PSK_LENGTH) return null
        val combined = try { Base64.getDecoder().decode(base64Payload) } catch (_: Exception) { return null }
        // Needs more than nonce plus tag, so at least 29 bytes after Base64 decoding.
        if (combined.size <= 12 + GCM_TAG_LENGTH) return null
        val nonce = combined.copyOf(12)
        val ciphertextAndTag = combined.copyOfRange(12, combined.size)
        val plaintext = try {
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.DECRYPT_MODE, SecretKeySpec(psk, "AES"),
                   GCMParameterSpec(GCM_TAG_LENGTH_BITS, nonce))
            c.doFinal(ciphertextAndTag)
        } catch (_: Exception) { return null }
        val parts = String(plaintext, Charsets.UTF_8).split(",")
        // Exactly two numbers are required, so a last-known blob that carries a name has three
        // fields and returns null here.
        if (parts.size != 2) return null
        return try {
            doubleArrayOf(parts[0].toDouble(), parts[1].toDouble())
        } catch (_: NumberFormatException) { null }
    }

    // Encrypt "lat,lon,name" with the name cut to 16 bytes.
    fun encryptLastKnownPosition(lat: Double, lon: Double, name: String, psk: ByteArray): String? {
        if (psk.size != GroupMembership.PSK_LENGTH) return null
        val nameBytes = name.toByteArray(Charsets.UTF_8)
        // The name is cut to its first 16 UTF-8 bytes and then decoded back to a String before
        // being joined into the plaintext.
        val shortName = String(nameBytes, 0, minOf(16, nameBytes.size), Charsets.UTF_8)
        val plaintext = "$lat,$lon,$shortName".toByteArray(Charsets.UTF_8)
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val ctag = try {
            val ac = Cipher.getInstance("AES/GCM/NoPadding")
            ac.init(Cipher.ENCRYPT_MODE, SecretKeySpec(psk, "AES"), GCMParameterSpec(GCM_TAG_LENGTH_BITS, nonce))
            ac.doFinal(plaintext)
        } catch (_: Exception) { return null }
        // nonce + ctag joins the two arrays, giving the same nonce-first layout as
        // encryptCloudPosition.
        return Base64.getEncoder().encodeToString(nonce + ctag)
    }

    data class LastKnownPosition(val lat: Double, val lon: Double, val name: String)

    fun decryptLastKnownPosition(base64Payload: String, psk: ByteArray): LastKnownPosition? {
        if (psk.size != GroupMembership.PSK_LENGTH) return null
        val combined = try { Base64.getDecoder().decode(base64Payload) } catch (_: Exception) { return null }
        if (combined.size <= 12 + GCM_TAG_LENGTH) return null
        val nonce = combined.copyOf(12)
        val ctag  = combined.copyOfRange(12, combined.size)
        val plain = try {
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.DECRYPT_MODE, SecretKeySpec(psk, "AES"), GCMParameterSpec(GCM_TAG_LENGTH_BITS, nonce))
            c.doFinal(ctag)
        } catch (_: Exception) { return null }
        /**
         * limit = 3 keeps commas inside the name; e.g. "1.0,2.0,A,B" gives the name "A,B", and a
         * two-field plaintext gives an empty name, so position blobs decode here too.
         */
        val parts = String(plain, Charsets.UTF_8).split(",", limit = 3)
        if (parts.size < 2) return null
        val lat  = parts[0].toDoubleOrNull() ?: return null
        val lon  = parts[1].toDoubleOrNull() ?: return null
        val name = if (parts.size >= 3) parts[2] else ""
        return LastKnownPosition(lat, lon, name)
    }

    // ----- Debug -----

    private fun jsonEscape(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"")
        .replace(Regex("[\\x00-\\x1F]")) { "\\u%04x".format(it.value[0].code) }

    // JSON snippet describing a decoded packet.
    fun debugJson(dir: String, data: ByteArray): String {
        // A packet shorter than a header reports only its direction and length.
        if (data.size < HEADER_SIZE) {
            return """{"dir":"$dir","error":"short_packet","len":${data.size}}"""
        }
        val type = data[1].toInt() and 0xFF
        val payloadLen = headerPayloadLen(data)

        val sb = StringBuilder()
        val name = packetTypeName(type)
        sb.append("""{"dir":"$dir","type":"$name","type_id":$type,"ver":${data[0].toInt() and 0xFF},""")
        // toLong() turns the UInt into a number that String.format can print as eight hex digits.
        sb.append("\"src\":\"0x%08X\",".format(headerDeviceID(data).toLong()))
        sb.append("\"seq\":${headerSeq(data)},")
        sb.append("\"group\":\"0x%08X\",".format(headerGroupID(data).toLong()))
        sb.append("\"dest\":\"0x%08X\",".format(headerDestID(data).toLong()))
        sb.append("\"len\":$payloadLen")
        // When the header claims more payload than arrived, only the header fields are reported.
        if (data.size < HEADER_SIZE + payloadLen) {
            sb.append(",\"error\":\"payload_truncated\"")
            sb.append("}")
            return sb.toString()
        }

        val groupID = headerGroupID(data)

        when (type) {
            1 -> { // GPS_POS
                // Payloads in encryptable groups would be ciphertext, so they are flagged instead
                // of decoded.
                if (encryptableBit(groupID) != null) {
                    sb.append(",\"encrypted\":true")
                } else {
                    val pos = parseGPSPos(data)
                    if (pos != null) {
                        sb.append(",\"lat\":${pos.lat},\"lon\":${pos.lon}")
                    }
                }
            }
            2, 8 -> { // PEER_INFO; MODULE_HELLO shares its payload layout but is never encrypted
                if (type == 2 && encryptableBit(groupID) != null) {
                    sb.append(",\"encrypted\":true")
                } else {
                    val n = minOf(payloadLen, data.size - HEADER_SIZE)
                    if (n >= 1) {
                        val icon = data[HEADER_SIZE].toInt() and 0xFF
                        val nameText = if (n > 1) String(data, HEADER_SIZE + 1, n - 1, Charsets.UTF_8) else ""
                        sb.append(",\"icon\":$icon,\"name\":\"${jsonEscape(nameText)}\"")
                    }
                }
            }
            7 -> { // TEXT_MSG
                if (encryptableBit(groupID) != null) {
                    sb.append(",\"encrypted\":true")
                } else {
                    val n = minOf(payloadLen, data.size - HEADER_SIZE)
                    if (n > 0) {
                        val text = String(data, HEADER_SIZE, n, Charsets.UTF_8)
                        sb.append(",\"text\":\"${jsonEscape(text)}\"")
                    }
                }
            }
            10 -> { // INTERNET_STATUS
                // The earlier truncation check guarantees that this byte is present once
                // payloadLen is at least 1.
                if (payloadLen >= 1) {
                    sb.append(",\"has_internet\":${data[HEADER_SIZE] != 0.toByte()}")
                }
            }
            11 -> { // MODULE_ROSTER
                val entries = parseModuleRoster(data)
                if (entries != null) {
                    val arr = entries.joinToString(",") {
                        "{\"peer\":\"0x%08X\",\"group\":\"0x%08X\",\"net\":${it.hasInternet}}".format(
                            it.deviceID.toLong(),
                            it.groupID.toLong(),
                        )
                    }
                    sb.append(",\"roster\":[$arr]")
                }
            }
            12 -> { // MODULE_GROUP_KEY
                // Only the bit index and the key length are logged, never the key bytes.
                if (payloadLen >= 2) {
                    val bit = data[HEADER_SIZE].toInt() and 0xFF
                    val klen = data[HEADER_SIZE + 1].toInt() and 0xFF
                    sb.append(",\"bit\":$bit,\"key_len\":$klen")
                }
            }
            9 -> { // PEER_DISCONNECT
                if (payloadLen >= 4) {
                    val disc = data.u32(HEADER_SIZE)
                    sb.append(",\"disconnected_peer\":\"0x%08X\"".format(disc.toLong()))
                }
            }
            17 -> { // CONFIG_BROADCAST
                // 7 = panID(2) + setter(4) + count(1).
                if (payloadLen >= 7) {
                    val panID  = data.u16(HEADER_SIZE)
                    val setter = data.u32(HEADER_SIZE + 2)
                    val nEntries = data[HEADER_SIZE + 6].toInt() and 0xFF
                    sb.append(""","pan":"0x%04X","new_group":"0x%08X","name_count":%d"""
                            .format(panID.toInt(), setter.toLong(), nEntries))
                    val entries = mutableListOf<String>()
                    var pos = HEADER_SIZE + 7
                    val packetEnd = HEADER_SIZE + payloadLen
                    for (i in 0 until nEntries) {
                        // Stops at the first entry whose 6-byte prefix or name would run past the
                        // payload, or whose name is longer than the 16 bytes the builder allows;
                        // entries before it are still listed.
                        if (pos + 6 > packetEnd) break
                        val devID = data.u32(pos); pos += 4
                        val icon  = data[pos].toInt() and 0xFF; pos++
                        val nameLen = data[pos].toInt() and 0xFF; pos++
                        if (pos + nameLen > packetEnd || nameLen > 16) break
                        val devName = if (nameLen > 0) String(data, pos, nameLen, Charsets.UTF_8) else ""
                        pos += nameLen
                        entries.add("""{"id":"0x%08X","icon":$icon,"name":"%s"}"""
                            .format(devID.toLong(), jsonEscape(devName)))
                    }
                    sb.append(""","entries":[${entries.joinToString(",")}]""")
                }
            }
            18 -> {} // FACTORY_RESET
            3, 4 -> {} // IDENTIFY, IDENTIFY_STOP
            else -> {
                // Prints at most the first 32 payload bytes as hex. GPS_CORRECTION_CLAIM and
                // PHONE_GPS_SUBMIT also end up here, so a phone fix shows as its 18 raw bytes.
                val n = minOf(payloadLen, data.size - HEADER_SIZE, 32)
                if (n > 0) {
                    val hex = (0 until n).joinToString("") { "%02X".format(data[HEADER_SIZE + it]) }
                    sb.append(",\"payload_hex\":\"").append(hex).append("\"")
                }
            }
        }
        sb.append("}")
        return sb.toString()
    }

    // ----- Big-endian packers for the Aeryx wire format -----

    private fun ByteArray.u16(off: Int): UShort =
        (((this[off].toInt() and 0xFF) shl 8) or (this[off + 1].toInt() and 0xFF)).toUShort()

    /**
     * Assembled in an Int and reinterpreted, so a leading byte of 0x80 or above still gives the
     * full unsigned value.
     */
    private fun ByteArray.u32(off: Int): UInt =
        (((this[off].toInt() and 0xFF) shl 24) or
        ((this[off + 1].toInt() and 0xFF) shl 16) or
        ((this[off + 2].toInt() and 0xFF) shl 8) or
         (this[off + 3].toInt() and 0xFF)).toUInt()

    /**
     * The same bytes as u32 kept as a signed Int, so negative lat and lon decode as negative.
     */
    private fun ByteArray.i32(off: Int): Int =
        ((this[off].toInt() and 0xFF) shl 24) or
        ((this[off + 1].toInt() and 0xFF) shl 16) or
        ((this[off + 2].toInt() and 0xFF) shl 8) or
         (this[off + 3].toInt() and 0xFF)

    /**
     * toShort() keeps the low 16 bits as two's complement, so FF FB gives -5.
     */
    private fun ByteArray.i16(off: Int): Short =
        (((this[off].toInt() and 0xFF) shl 8) or (this[off + 1].toInt() and 0xFF)).toShort()

    private fun ByteArray.putU16(off: Int, v: UShort) {
        this[off]     = (v.toInt() shr 8 and 0xFF).toByte()
        this[off + 1] = (v.toInt() and 0xFF).toByte()
    }

    /**
     * Big-endian, the byte order that u32 reads back.
     */
    private fun ByteArray.putU32(off: Int, v: UInt) {
        this[off]     = (v shr 24 and 0xFFu).toByte()
        this[off + 1] = (v shr 16 and 0xFFu).toByte()
        this[off + 2] = (v shr  8 and 0xFFu).toByte()
        this[off + 3] = (v        and 0xFFu).toByte()
    }

    /**
     * Only the low 8 bits of payloadLen are stored, so the byte matches the payload size only up
     * to 255 bytes; parsers read it back as unsigned.
     */
    private fun ByteArray.writeHeader(
        type: Byte, deviceID: UInt, seq: UShort, groupID: UInt, destinationID: UInt, payloadLen: Int,
    ) {
        this[0] = PROTOCOL_VERSION
        this[1] = type
        putU32(2, deviceID)
        putU16(6, seq)
        putU32(8, groupID)
        putU32(12, destinationID)
        this[16] = payloadLen.toByte()
    }

    /**
     * Type numbers shared by the builders, parsers and debugJson; 5, 6 and 13 to 16 have no name
     * and print as UNKNOWN.
     */
    private fun packetTypeName(type: Int): String = when (type) {
        1  -> "GPS_POS"
        2  -> "PEER_INFO"
        3  -> "IDENTIFY"
        4  -> "IDENTIFY_STOP"
        7  -> "TEXT_MSG"
        8  -> "MODULE_HELLO"
        9  -> "PEER_DISCONNECT"
        10 -> "INTERNET_STATUS"
        11 -> "MODULE_ROSTER"
        12 -> "MODULE_GROUP_KEY"
        17 -> "CONFIG_BROADCAST"
        18 -> "FACTORY_RESET"
        19 -> "GPS_CORRECTION_CLAIM"
        20 -> "PHONE_GPS_SUBMIT"
        else -> "UNKNOWN"
    }

    // Sum of the upper-cased character codes, truncated to 16 bits.
    fun panIDFromGroupName(name: String): UShort {
        // e.g. "ab" becomes "AB", and 65 + 66 gives 131. Locale.ROOT makes the upper-casing the
        // same on every device, so names that differ only in case give the same panID.
        var hash = 0
        for (ch in name.uppercase(Locale.ROOT).toCharArray()) {
            hash += ch.code
        }
        return (hash and 0xFFFF).toUShort()
    }
}
