package au.net.solraro.aeryx.model

import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

/**
 * A group membership — bit index + human name + shared pre-shared
 * key. [toJSON] / [fromJSON] here are plain serializers.
 */
data class GroupMembership(
    /** Channel bit position — 0x10..0x1F valid. */
    val bit: Int,
    /** User-provided name, free-form UTF-8. Can be empty. */
    val name: String,
    /** Pre-shared key, [PSK_LENGTH] bytes. */
    val psk: ByteArray,
) {
    /** SHA-256 of [psk] as lowercase hex. Same PSK always produces the
     *  same fingerprint. */
    val fingerprint: String
        get() {
            // A new MessageDigest is fetched per call, so the getter holds no shared state.
            val digest = MessageDigest.getInstance("SHA-256").digest(psk)
            return digest.joinToString("") { "%02x".format(it) }
        }

    /**
     * Equality compares PSK bytes by value, not by reference — Kotlin
     * data classes use reference equality for arrays by default which
     * would silently break list-equality checks.
     */
    override fun equals(other: Any?): Boolean {
        // `name` takes part in equality but not in hashCode. Equal objects still hash equally
        // because bit and psk match.
        if (other !is GroupMembership) return false
        return bit == other.bit &&
            name == other.name &&
            psk.contentEquals(other.psk)
    }

    override fun hashCode(): Int {
        var result = bit
        // contentHashCode matches the contentEquals used in equals, so equal memberships land in
        // the same hash bucket.
        result = 31 * result + psk.contentHashCode()
        return result
    }

    fun toJSON(): JSONObject = JSONObject().apply {
        put("bit", bit)
        put("name", name)
        // Uppercase hex, two characters per byte: 64 characters for a 32-byte PSK. fromJSON reads
        // either case through toInt(16).
        put("psk", psk.joinToString("") { "%02X".format(it) })
    }

    companion object {
        const val PSK_LENGTH: Int = 32

        /**
         * Parse one membership from JSONObject. Returns null on shape
         * mismatch, invalid bit, or malformed PSK hex — so callers
         * can filter a list with `mapNotNull`.
         */
        fun fromJSON(obj: JSONObject): GroupMembership? {
            // A missing or non-numeric "bit" becomes -1 and fails the range check below.
            val bit = obj.optInt("bit", -1)
            val pskHex = obj.optString("psk", "")
            if (bit !in 0x10..0x1F) return null
            // Exactly two hex characters per byte are required. Any other length is rejected
            // before parsing.
            if (pskHex.length != PSK_LENGTH * 2) return null
            val pskBytes = try {
                ByteArray(PSK_LENGTH) { i ->
                    pskHex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
                }
            } catch (_: Throwable) {
                return null
            }
            return GroupMembership(
                bit = bit,
                name = obj.optString("name", ""),
                psk = pskBytes,
            )
        }

        /** Serialize a list of memberships as one JSON array string. */
        fun listToJSON(list: List<GroupMembership>): String {
            val array = JSONArray(list.map { it.toJSON() })
            return array.toString()
        }

        /**
         * Parse a saved JSON array back into memberships. Silently
         * drops entries that [fromJSON] rejects; any other parse
         * failure yields an empty list.
         */
        fun listFromJSON(json: String): List<GroupMembership> {
            return try {
                // Input that is not a JSON array, or an element that is not an object, throws here
                // or at getJSONObject. Either way the whole call yields an empty list.
                val array = JSONArray(json)
                val out = mutableListOf<GroupMembership>()
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    fromJSON(obj)?.let { out.add(it) }
                }
                out
            } catch (_: Throwable) {
                emptyList()
            }
        }

        /**
         * Generate a fresh 32-byte PSK using the CSPRNG.
         */
        fun generatePSK(): ByteArray {
            val psk = ByteArray(PSK_LENGTH)
            // SecureRandom fills all 32 bytes. Each call makes a fresh instance.
            SecureRandom().nextBytes(psk)
            return psk
        }
    }
}
