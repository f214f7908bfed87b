/*
 * Checks AeryxPacket's builders, parsers and payload encryption. overTheAir encrypts a built
 * packet with the test key, requires that the bytes changed and that a freshly generated key fails
 * to decrypt them, then parses the decrypted bytes, so each round trip also shows the key is
 * needed. The other tests cover truncated packets, a changed byte 0 and the config broadcast's
 * length byte.
 */
package au.net.solraro.aeryx.model

import au.net.solraro.aeryx.model.AeryxPacket.HEADER_SIZE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AeryxPacketTest {
    /**
     * Only bit 0x13 is set, which encryptableBit must report.
     */
    private val group = 1u shl 0x13
    private val psk = GroupMembership.generatePSK()

    // As the manager sends (encryptIfNeeded) and receives (decryptIfNeeded, then the parser).
    private fun <T> overTheAir(packet: ByteArray, parse: (ByteArray) -> T?): T? {
        val sent = AeryxPacket.encryptPacketPayload(packet, psk)!!
        assertNotEquals(packet.toList(), sent.toList())
        assertNull(AeryxPacket.decryptPacketPayload(sent, GroupMembership.generatePSK()))
        return parse(AeryxPacket.decryptPacketPayload(sent, psk)!!)
    }

    @Test
    fun eachTypeTravelsEncryptedInItsGroup() {
        assertEquals(0x13, AeryxPacket.encryptableBit(group))
        // The counter starts at 7 and each built packet takes the next number: GPS 7, peer info 8,
        // text 9.
        val seq = AeryxPacket.Counter(7u)
        val gps = AeryxPacket.makeGPSPos(0xA1B2C3D4u, seq, group, -33.5, 151.25, 1250, 271.5, -12, 1.5, 3, 0, 6)
        assertEquals(
            AeryxPacket.GPSPos(0xA1B2C3D4u, 7, group, -33.5, 151.25, 1250, 271.5, -12, 1.5, 3, 0, 6),
            overTheAir(gps, AeryxPacket::parseGPSPos),
        )
        val info = AeryxPacket.makePeerInfo(0xA1B2C3D4u, seq, group, "Ute ✓", 42u)
        assertEquals(AeryxPacket.PeerInfo(0xA1B2C3D4u, group, 42u, "Ute ✓"), overTheAir(info, AeryxPacket::parsePeerInfo))
        val text = AeryxPacket.makeTextMsg(0xA1B2C3D4u, seq, group, 0x0102u, "At the creek crossing")
        assertEquals(
            AeryxPacket.TextMsg(0xA1B2C3D4u, group, 0x0102u, 9u, "At the creek crossing"),
            overTheAir(text, AeryxPacket::parseTextMsg),
        )
    }

    @Test
    fun packetLengthTypeAndVersionChecks() {
        val gps = AeryxPacket.makeGPSPos(5u, AeryxPacket.Counter(), 0u, 1.0, 2.0, 0, 0.0, 0, 1.0, 3, 0, 9)
        // Dropping the last byte still parses, only without accuracy; dropping two fails.
        assertNull(AeryxPacket.parseGPSPos(gps.copyOf(gps.size - 1))!!.hAccM) // accuracy byte is optional
        assertNull(AeryxPacket.parseGPSPos(gps.copyOf(gps.size - 2)))
        assertNull(AeryxPacket.parseTextMsg(gps))
        val text = AeryxPacket.makeTextMsg(5u, AeryxPacket.Counter(), 0u, 0u, "hello")
        // A text cut to the header plus three bytes parses as its first three characters.
        assertEquals("hel", AeryxPacket.parseTextMsg(text.copyOf(HEADER_SIZE + 3))!!.text)
        assertNull(AeryxPacket.decryptPacketPayload(text, psk)) // payload shorter than a GCM tag
        val sent = AeryxPacket.encryptPacketPayload(text, psk)!!
        assertNull(AeryxPacket.decryptPacketPayload(sent.copyOf(sent.size - 1), psk))
        // Changing byte 0 to 2 makes both parsers refuse the packet.
        text[0] = 2
        gps[0] = 2
        assertNull(AeryxPacket.parseTextMsg(text))
        assertNull(AeryxPacket.parseGPSPos(gps))
    }

    @Test
    fun configBroadcastKeepsItsPayloadWithinTheLengthByte() {
        // Twenty entries of 22 bytes make 440, more than one length byte can hold.
        val names = (1u..20u).associateWith { "Long module name $it" } // each entry 6 + 16 bytes
        val packet = AeryxPacket.makeConfigBroadcast(5u, AeryxPacket.Counter(), 0u, 0u, 0xCAFEu, 9u, names)
        // The length byte at index 16 equals what actually follows the header.
        assertEquals(packet.size - HEADER_SIZE, packet[16].toInt() and 0xFF)
        assertEquals(11, packet[HEADER_SIZE + 6].toInt())
    }
}
