/*
 * Memory-maps a binary geocoding file and parses its records into an in-memory list once, during
 * construction. That list is never changed afterwards, and every query shares it. Name search,
 * nearest-address lookup and nearby-by-category queries all scan it linearly, converting hits to
 * GeocodingResult at the end.
 */
package au.net.solraro.aeryx.routing

import au.net.solraro.aeryx.model.GeoPoint
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

class GeocodingService @Throws(IOException::class) constructor(file: File) {

    private val buffer: MappedByteBuffer
    private val entries: List<Entry>

    data class Entry(
        val type: GeocodingResult.EntryType,
        val name: String,
        val nameLower: String,
        val detail: String,
        val lat: Double,
        val lon: Double,
    )

    val entryCount: Int get() = entries.size

    init {
        val raf = RandomAccessFile(file, "r")
        val channel = raf.channel
        val fileSize = channel.size()
        buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        // Closing the channel and file does not invalidate an established mapping, so buffer stays
        // readable.
        channel.close()
        raf.close()

        // Verify magic "AERG" (0x47524541 LE)
        if (fileSize < 12 || buffer.getInt(0) != 0x47524541 || buffer.get(4).toInt() != 1) {
            throw IllegalArgumentException("Not a valid .aerxg file")
        }

        val count = buffer.getInt(8)
        if (count < 0) {
            throw IllegalArgumentException("Not a valid .aerxg file")
        }
        // Each record needs at least 21 bytes (type, two lengths, two doubles).
        val capacity = minOf(count.toLong(), (fileSize - 12) / 21).toInt()
        val list = ArrayList<Entry>(capacity)
        var offset = 12

        // A truncated record is skipped; the next iteration resumes at the current offset.
        for (i in 0 until count) {
            if (offset + 1 > fileSize) break
            val typeRaw = buffer.get(offset).toInt() and 0xFF
            val type = GeocodingResult.EntryType.fromRaw(typeRaw)
            offset += 1

            if (offset + 2 > fileSize) continue
            val nameLen = buffer.getShort(offset).toInt() and 0xFFFF
            offset += 2
            if (offset + nameLen > fileSize) continue
            val name = readString(offset, nameLen)
            offset += nameLen

            if (offset + 2 > fileSize) continue
            val detailLen = buffer.getShort(offset).toInt() and 0xFFFF
            offset += 2
            if (offset + detailLen > fileSize) continue
            val detail = readString(offset, detailLen)
            offset += detailLen

            if (offset + 16 > fileSize) continue
            val lat = buffer.getDouble(offset)
            offset += 8
            val lon = buffer.getDouble(offset)
            offset += 8

            // Records with an empty name are dropped, so no query returns a nameless entry.
            if (name.isNotEmpty()) {
                list.add(Entry(type, name, name.lowercase(), detail, lat, lon))
            }
        }

        entries = list
    }

    /**
     * A bulk get uses the buffer position, so the position is moved to offset and then restored.
     * The other reads use absolute indexes and ignore it.
     */
    private fun readString(offset: Int, length: Int): String {
        val bytes = ByteArray(length)
        val oldPos = buffer.position()
        buffer.position(offset)
        buffer.get(bytes)
        buffer.position(oldPos)
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * Matches case-insensitively on trimmed input, listing prefix hits before substring hits, each
     * in file order. The scan stops at 3 × limit hits (60 for the default), so later entries are
     * never examined.
     */
    fun search(query: String, limit: Int = 20): List<GeocodingResult> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()

        val prefixMatches = mutableListOf<Entry>()
        val substringMatches = mutableListOf<Entry>()

        for (entry in entries) {
            when {
                entry.nameLower.startsWith(q) -> prefixMatches.add(entry)
                entry.nameLower.contains(q) -> substringMatches.add(entry)
            }
            if (prefixMatches.size + substringMatches.size >= limit * 3) break
        }

        return (prefixMatches + substringMatches).take(limit).map { it.toResult() }
    }

    /**
     * Considers only ADDRESS entries; the strict less-than keeps the earliest of equally near
     * ones. Returns null if there are none or the nearest is beyond maxDistance metres.
     */
    fun nearestAddress(coordinate: GeoPoint, maxDistance: Double): GeocodingResult? {
        var nearest: Entry? = null
        var nearestDist = Double.MAX_VALUE

        for (entry in entries) {
            if (entry.type != GeocodingResult.EntryType.ADDRESS) continue
            val d = distanceMeters(entry.lat, entry.lon, coordinate)
            if (d < nearestDist) {
                nearest = entry
                nearestDist = d
            }
        }

        if (nearest == null || nearestDist > maxDistance) return null
        return nearest.toResult()
    }

    /**
     * Sorts every entry of the requested types by approximate distance, with no distance cap.
     */
    fun nearby(types: Set<GeocodingResult.EntryType>, near: GeoPoint, count: Int = 10): List<GeocodingResult> {
        return entries
            .filter { it.type in types }
            .sortedBy { sqDist(it.lat, it.lon, near) }
            .take(count)
            .map { it.toResult() }
    }

    private fun Entry.toResult() = GeocodingResult(
        name = name,
        detail = detail,
        type = type,
        coordinate = GeoPoint(lat, lon),
    )

    /**
     * Flat-earth approximation: 111111 m per degree, with longitude scaled by the cosine of the
     * entry's latitude. At latitude -33.9, one degree of longitude is about 92,200 m.
     */
    private fun distanceMeters(lat: Double, lon: Double, point: GeoPoint): Double {
        val metersPerDegree = 111111.0
        val dLat = (point.lat - lat) * metersPerDegree
        val dLon = (point.lon - lon) * (Math.cos(Math.PI * lat / 180.0) * metersPerDegree)
        return Math.sqrt(dLat * dLat + dLon * dLon)
    }

    /**
     * Returns squared degrees, with longitude scaled by the cosine of the query's latitude. It is
     * used only to order nearby results and is never compared with metres.
     */
    private fun sqDist(lat: Double, lon: Double, point: GeoPoint): Double {
        val dLat = lat - point.lat
        val dLon = (lon - point.lon) * Math.cos(Math.PI * point.lat / 180.0)
        return dLat * dLat + dLon * dLon
    }
}
