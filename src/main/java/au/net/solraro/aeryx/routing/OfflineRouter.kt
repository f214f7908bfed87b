package au.net.solraro.aeryx.routing

import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.settings.RoutingHighwayClass
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.PriorityQueue
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Reads a v5 compiled .aerx file via a memory-mapped ByteBuffer and runs A* routing.
 *
 * File layout (v5) — all integers little-endian:
 *   Header (20 bytes):
 *     [0..3]   magic "AERX"
 *     [4]      version = 5
 *     [8..11]  nodeCount  UInt32
 *     [12..15] edgeCount  UInt32
 *     [16..19] nameCount  UInt32
 *
 *   Node table at byte 20 (nodeCount × 8 bytes):
 *     [0..3]   lat  Float32
 *     [4..7]   lon  Float32
 *
 *   CSR offsets at byte 20 + nodeCount×8 ((nodeCount+1) × 4 bytes):
 *     offsets[i] UInt32 — start of edge list for node i.
 *     edges for node i: indices offsets[i] … offsets[i+1]-1
 *
 *   Edge table at byte 20 + nodeCount×8 + (nodeCount+1)×4 (edgeCount × 16 bytes):
 *     [0..3]   toNodeID      UInt32
 *     [4..7]   distMeters    Float32
 *     [8..11]  nameID        UInt32  (0xFFFFFFFF = unnamed; matches index in name table)
 *     [12]     speedKmh      UInt8
 *     [14]     highwayClass  UInt8
 *
 *   Name table at byte 20 + nodeCount×8 + (nodeCount+1)×4 + edgeCount×16:
 *     Per entry: [len UInt16 LE] [UTF-8 bytes × len]
 *     Parsed into memory as names[]; reading stops at the first entry that runs past the end of the file.
 */
class OfflineRouter(
    file: File,
    val regionCode: String,
    val regionName: String
) {
    class LoadException(msg: String) : Exception(msg)

    private val nodeBase:    Int
    private val offsetBase:  Int
    private val edgeBase:    Int

    private val buffer: MappedByteBuffer
    val nodeCount: Int
    val edgeCount: Int

    // Sorted spatial grid: each Long = (gridKey.toLong() shl 32) or nodeIdx.toLong().
    // Built once at load time; used for O(log n) nearest-node lookup.
    // gridKey encodes (latBucket, lonBucket) at 0.01° resolution — see gridKeyInt.
    private val grid: LongArray

    // Road name table parsed from the file.
    // Index 0..N-1; retrieve with getEdgeNameID(e) to get the index for edge e.
    private val names: Array<String>

    init {
        val raf = RandomAccessFile(file, "r")
        val channel = raf.channel
        val size: Long
        try {
            size = channel.size()
            buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
        } finally {
            // The mapping stays valid after the channel and file are closed, so no handle is held
            // for the router's lifetime; both are closed when mapping fails too.
            channel.close()
            raf.close()
        }
        buffer.order(ByteOrder.LITTLE_ENDIAN)

        if (size < 20L) throw LoadException("File too small")
        val magic = buffer.getInt(0)
        // The magic is read as a little-endian Int, so this constant is the four header bytes in
        // file order.
        if (magic != 0x58524541) throw LoadException("Bad magic bytes — not a .aerx file")
        val version = buffer.get(4).toInt() and 0xFF
        if (version != EXPECTED_VERSION) throw LoadException(
            "Routing file is format version $version, but this app only reads version 5. " +
            "Update the app or re-download this region's data."
        )

        nodeCount = buffer.getInt(8)
        edgeCount = buffer.getInt(12)
        val nameCount = buffer.getInt(16)
        if (nodeCount < 0 || edgeCount < 0 || nameCount < 0)
            throw LoadException("Corrupt header (negative count)")
        // Offsets are computed in Long so a large nodeCount or edgeCount cannot overflow before
        // the size check; e.g. nodeCount 1000, edgeCount 3000 gives edgeBase 24024 and expects at
        // least 72024 bytes.
        val offsetBaseL = 20L         + nodeCount.toLong() * 8
        val edgeBaseL   = offsetBaseL + (nodeCount.toLong() + 1) * 4
        val expected    = edgeBaseL   + edgeCount.toLong() * 16
        if (size < expected)
            throw LoadException("File truncated (expected ${expected} B, got ${size} B)")
        nodeBase       = 20
        // The buffer is indexed by Int, so these narrowings assume the file fits in an
        // Int-addressable mapping.
        offsetBase     = offsetBaseL.toInt()
        edgeBase       = edgeBaseL.toInt()
        val nameBase   = expected.toInt()

        // Every edge range and edge target must stay inside the edge and node tables.
        for (i in 0..nodeCount) {
            val off = getOffset(i)
            if (off < 0 || off > edgeCount) throw LoadException("Corrupt edge offset table")
        }
        for (e in 0 until edgeCount) {
            val to = getEdgeTo(e)
            if (to < 0 || to >= nodeCount) throw LoadException("Corrupt edge table")
        }

        // Build sorted spatial grid for O(log n) nearest-node lookup.
        // Each entry packs (gridKey: Int) in the high 32 bits and (nodeIdx: Int) in the low 32 bits.
        // Sorting the LongArray by value is equivalent to sorting by (gridKey, nodeIdx).
        grid = LongArray(nodeCount) { i ->
            val key = gridKeyInt(nodeLat(i).toDouble(), nodeLon(i).toDouble()).toLong()
            (key shl 32) or (i.toLong() and 0xFFFF_FFFFL)
        }
        grid.sort()

        // Parse the name table into memory, stopping at the first truncated entry.
        val nameList = ArrayList<String>(minOf(nameCount.toLong(), (size - expected) / 2).toInt())
        var pos = nameBase
        for (n in 0 until nameCount) {
            // A truncated entry ends parsing, so names may hold fewer than nameCount entries and
            // later IDs resolve to null.
            if (pos.toLong() + 2 > size) break
            val start = pos + 2
            val len = buffer.getShort(pos).toInt() and 0xFFFF
            if (start.toLong() + len > size) break
            pos = start + len
            val bytes = ByteArray(len)
            // Read via absolute position without moving the main cursor.
            val saved = buffer.position()
            buffer.position(start)
            buffer.get(bytes)
            buffer.position(saved)
            nameList.add(String(bytes, Charsets.UTF_8))
        }
        names = nameList.toTypedArray()
    }

    // ── Edge accessors (direct buffer reads — no heap allocation) ──────────────
    // Edge entry size is 16 bytes: toNodeID at 0, distMeters at 4, nameID at 8, speedKmh at 12, highwayClass at 14.

    private fun getEdgeNameID(e: Int): Int = buffer.getInt(edgeBase + e * 16 + 8)
    private fun getEdgeTo(e: Int):    Int   = buffer.getInt(edgeBase + e * 16)
    private fun getEdgeDist(e: Int):  Float = buffer.getFloat(edgeBase + e * 16 + 4)
    private fun getEdgeSpeedKmh(e: Int): Int = buffer.get(edgeBase + e * 16 + 12).toInt() and 0xFF
    /** Road-class storage value; used as the bit index into the allowed-class mask. */
    private fun getEdgeHighwayClass(e: Int): Int = buffer.get(edgeBase + e * 16 + 14).toInt() and 0xFF

    // ── CSR accessors ──────────────────────────────────────────────────────────

    private fun getOffset(i: Int): Int = buffer.getInt(offsetBase + i * 4)

    private fun nodeLat(i: Int): Float = buffer.getFloat(nodeBase + i * 8)
    private fun nodeLon(i: Int): Float = buffer.getFloat(nodeBase + i * 8 + 4)

    // ── Flat-earth distance helpers ──

    private fun flatDist(lat1: Float, lon1: Float, lat2: Float, lon2: Float): Float {
        val dy = (lat2 - lat1) * 111_111f
        // Scales longitude by cos(mean latitude); e.g. at 60° a 0.01° longitude step is about 556
        // m instead of 1111 m.
        val dx = (lon2 - lon1) * 111_111f * cos(((lat1 + lat2) * 0.5 * Math.PI / 180.0).toFloat())
        return sqrt(dx * dx + dy * dy)
    }

    private fun heuristic(nodeA: Int, nodeB: Int): Float =
        flatDist(nodeLat(nodeA), nodeLon(nodeA), nodeLat(nodeB), nodeLon(nodeB))

    // ── 2D grid spatial index ──────────────────────────────────────────────────

    companion object {
        private const val EXPECTED_VERSION = 5
        private const val GRID_SCALE = 100.0

        // Packs a (latBucket, lonBucket) pair into a single Int for binary search.
        // latBucket range: -9000..9000 for lat -90°..90° at 0.01° resolution.
        // lonBucket range: -18000..17999 for lon -180°..180° at 0.01° resolution.
        // Shifting lonBucket by +18000 gives 0..35999, fits in 16 bits without overlap with lat.
        private fun gridKeyInt(lat: Double, lon: Double): Int = gridKeyIntFromComponents(
            (lat * GRID_SCALE).toInt(),
            (lon * GRID_SCALE).toInt()
        )

        // Latitude sits in the high 16 bits and longitude, offset to 0..35999, in the low 16 bits;
        // e.g. lat -33.87, lon 151.21 gives buckets -3387 and 15121, key (5613 shl 16) or 33121.
        private fun gridKeyIntFromComponents(latBucket: Int, lonBucket: Int): Int =
            ((latBucket + 9000) shl 16) or ((lonBucket + 18000) and 0xFFFF)
    }

    /**
     * Returns the index of the closest node that has at least one allowedClass edge.
     * Searches outward in rings of grid cells so the number of entries examined is bounded
     * by the local road density, not the total region size.
     *
     * When requiredBearing is non-null, two candidates are tracked simultaneously:
     *   - bestAnyDist/bestAnyNode: closest allowed-edge node regardless of direction
     *   - bestDirDist/bestDirNode: closest allowed-edge node that also has a direction-compatible edge
     * After the ring search, the directional match is only accepted if it is within
     * 3× the undirected distance (or 300 m, whichever is larger); otherwise the
     * nearest allowed-edge node is returned.
     */
    private fun nearestNode(
        point: GeoPoint,
        allowedMask: Int,
        requiredBearing: Double? = null
    ): Int? {
        // Truncation toward zero means both sides of the equator or prime meridian share bucket 0,
        // so that cell covers 0.02°.
        val latBucket = (point.lat * GRID_SCALE).toInt()
        val lonBucket = (point.lon * GRID_SCALE).toInt()
        val latF = point.lat.toFloat()
        val lonF = point.lon.toFloat()

        var bestAnyDist  = Float.MAX_VALUE
        var bestAnyNode  = -1
        var bestDirDist  = Float.MAX_VALUE
        var bestDirNode  = -1

        // Rings grow to radius 10 cells (about 0.1°); a point with no allowed node within that
        // square returns null.
        outer@ for (r in intArrayOf(1, 2, 5, 10)) {
            for (dLat in -r..r) {
                for (dLon in -r..r) {
                    val key = gridKeyIntFromComponents(latBucket + dLat, lonBucket + dLon)
                    // Binary search for the first grid entry with this key.
                    var idx = grid.binarySearch(key.toLong() shl 32)
                    if (idx < 0) idx = -(idx + 1)  // insertion point = first element ≥ search key
                    // Walk all entries that share this cell key (high 32 bits match).
                    while (idx < grid.size && (grid[idx] ushr 32).toInt() == key) {
                        val i = (grid[idx] and 0xFFFF_FFFFL).toInt()
                        if (hasAllowedEdge(i, allowedMask)) {
                            val d = flatDist(latF, lonF, nodeLat(i), nodeLon(i))
                            if (d < bestAnyDist) { bestAnyDist = d; bestAnyNode = i }
                            if (requiredBearing != null && d < bestDirDist &&
                                nodeHasCompatibleEdge(i, requiredBearing)) {
                                bestDirDist = d; bestDirNode = i
                            }
                        }
                        idx++
                    }
                }
            }
            // Stops only when both candidates exist, so a bearing request keeps widening the ring
            // until a compatible node is found or rings run out.
            if (bestAnyNode >= 0 && (requiredBearing == null || bestDirNode >= 0)) break@outer
        }

        if (bestAnyNode < 0) return null
        // Prefer the direction-compatible node only when it lies within
        // max(300 m, 3 × the nearest allowed-edge distance).
        if (requiredBearing != null && bestDirNode >= 0) {
            // E.g. nearest allowed node 50 m away gives a 300 m radius; at 200 m it gives 600 m.
            val directionRadius = maxOf(300.0, bestAnyDist * 3.0)
            if (bestDirDist <= directionRadius) return bestDirNode
        }
        return bestAnyNode
    }

    private fun hasAllowedEdge(nodeIdx: Int, allowedMask: Int): Boolean {
        val start = getOffset(nodeIdx)
        val end   = getOffset(nodeIdx + 1)
        if (start >= end) return false
        for (e in start until end) {
            val hc = getEdgeHighwayClass(e)
            // Classes with storage value 32 or more wrap the shift and test another bit, so mask
            // bits and class values must stay below 32.
            if ((allowedMask shr hc) and 1 != 0) return true
        }
        return false
    }

    // ── Direction helpers ──────────────────────────────────────────────────────

    private fun bearing(fromNode: Int, toNode: Int): Float {
        val lat1 = nodeLat(fromNode); val lon1 = nodeLon(fromNode)
        val lat2 = nodeLat(toNode);   val lon2 = nodeLon(toNode)
        val dLat = (lat2 - lat1) * 111_111f
        val dLon = (lon2 - lon1) * 111_111f * cos(((lat1 + lat2) * 0.5 * Math.PI / 180.0).toFloat())
        // atan2(east, north) gives a compass bearing: 0° north, 90° east.
        var ang = (atan2(dLon.toDouble(), dLat.toDouble()) * 180.0 / Math.PI).toFloat()
        if (ang < 0f) ang += 360f
        return ang
    }

    private fun angleDiff(b1: Double, b2: Double): Double {
        // E.g. bearings 350 and 10 give 340, folded to 20.
        var d = Math.abs(b1 - b2) % 360.0
        if (d > 180.0) d = 360.0 - d
        return d
    }

    /** True if any outgoing edge of [nodeIdx] points within 90° of [bearingDeg]. */
    private fun nodeHasCompatibleEdge(nodeIdx: Int, bearingDeg: Double): Boolean {
        val start = getOffset(nodeIdx)
        val end   = getOffset(nodeIdx + 1)
        if (start >= end) return false
        for (e in start until end) {
            if (angleDiff(bearing(nodeIdx, getEdgeTo(e)).toDouble(), bearingDeg) <= 90.0) return true
        }
        return false
    }

    // ── Name helpers ───────────────────────────────────────────────────────────

    private fun nameForEdge(e: Int): String? {
        val id = getEdgeNameID(e)
        // 0xFFFFFFFF reads as -1, the unnamed marker.
        if (id == -1 || id < 0 || id >= names.size) return null
        return names[id]
    }

    /**
     * Returns the first road name found on the edges of the node nearest to [pt],
     * searching the default-enabled road classes.
     * Returns null if no node is found or none of its edges is named.
     */
    fun nearestRoadName(pt: GeoPoint): String? {
        // Uses the default classes, not the caller's routing selection.
        val allClasses = RoutingHighwayClass.defaultEnabled.fold(0) { mask, hc -> mask or (1 shl hc.storageValue) }
        val node = nearestNode(pt, allowedMask = allClasses) ?: return null
        for (e in getOffset(node) until getOffset(node + 1))
            nameForEdge(e)?.let { return it }
        return null
    }

    // ── A* search ─────────────────────────────────────────────────────────────

    private fun aStar(startNode: Int, endNode: Int, allowedMask: Int): List<GeoPoint>? =
        aStarNodes(startNode, endNode, allowedMask)?.map(::coord)

    /** Returns the index of the edge from [fromNode] to [toNode], or null if there is none. */
    private fun edgeBetween(fromNode: Int, toNode: Int): Int? {
        for (e in getOffset(fromNode) until getOffset(fromNode + 1)) {
            if (getEdgeTo(e) == toNode) return e
        }
        return null
    }

    private fun aStarNodes(startNode: Int, endNode: Int, allowedMask: Int): IntArray? {
        // Entries are ordered only by f; ties between nodes have no defined order.
        class Node(val f: Float, val i: Int) : Comparable<Node> {
            override fun compareTo(other: Node): Int = f.compareTo(other.f)
        }

        // Returns a single-node path, which gives routeWithSpeeds an empty speed list.
        if (startNode == endNode) return intArrayOf(startNode)
        // Both arrays are sized by nodeCount per search, so each call allocates memory
        // proportional to the whole region.
        val gScore     = FloatArray(nodeCount) { Float.MAX_VALUE }
        val cameFrom   = IntArray(nodeCount) { -1 }
        val open       = PriorityQueue<Node>()
        gScore[startNode] = 0f
        open.add(Node(heuristic(startNode, endNode), startNode))
        while (open.isNotEmpty()) {
            val cur = open.poll()
            val i   = cur.i
            if (i == endNode) {
                val path = mutableListOf<Int>()
                var nd = endNode
                while (nd != -1) { path.add(nd); nd = cameFrom[nd]; }
                return path.reversed().toIntArray()
            }
            val g = gScore[i]
            // Skips stale queue entries left behind when a node's gScore was later lowered, since
            // nodes are re-added instead of updated.
            if (cur.f > g + heuristic(i, endNode)) continue
            val start = getOffset(i); val end = getOffset(i + 1)
            for (e in start until end) {
                val hc = getEdgeHighwayClass(e)
                if ((allowedMask shr hc) and 1 == 0) continue
                val j     = getEdgeTo(e)
                // The heuristic is straight-line metres and costs are edge metres, so the route
                // minimises distance, not travel time.
                val gc    = g + getEdgeDist(e)
                if (gc < gScore[j]) {
                    gScore[j] = gc; cameFrom[j] = i
                    open.add(Node(gc + heuristic(j, endNode), j))
                }
            }
        }
        return null
    }

    private fun coord(i: Int): GeoPoint = GeoPoint(lat = nodeLat(i).toDouble(), lon = nodeLon(i).toDouble())

    /**
     * Compute a route from [from] to [to] using enabled [allowedClasses].
     * [originEdgeBearing] and [destEdgeBearing] bias the choice of start and end nodes toward
     * nodes that have an edge within 90° of those compass directions.
     */
    fun route(
        from: GeoPoint,
        to: GeoPoint,
        originEdgeBearing: Double? = null,
        destEdgeBearing: Double? = null,
        allowedClasses: Set<RoutingHighwayClass> = RoutingHighwayClass.defaultEnabled
    ): List<GeoPoint>? {
        val allowedMask = allowedClasses.fold(0) { mask, hc -> mask or (1 shl hc.storageValue) }
        val s = nearestNode(from, allowedMask, originEdgeBearing) ?: return null
        val t = nearestNode(to,   allowedMask, destEdgeBearing)   ?: return null
        return aStar(s, t, allowedMask)
    }

    /**
     * Like [route] but also returns the per-segment speeds (km/h) from the edge data.
     * The second list has one entry per segment (path size - 1); 0 where no connecting edge is found.
     */
    fun routeWithSpeeds(
        from: GeoPoint,
        to: GeoPoint,
        originEdgeBearing: Double? = null,
        destEdgeBearing: Double? = null,
        allowedClasses: Set<RoutingHighwayClass> = RoutingHighwayClass.defaultEnabled
    ): Pair<List<GeoPoint>, List<Int>>? {
        val allowedMask = allowedClasses.fold(0) { mask, hc -> mask or (1 shl hc.storageValue) }
        val s = nearestNode(from, allowedMask, originEdgeBearing) ?: return null
        val t = nearestNode(to,   allowedMask, destEdgeBearing)   ?: return null
        val nodes = aStarNodes(s, t, allowedMask) ?: return null
        val path  = nodes.map(::coord)
        val speeds = (0 until nodes.size - 1).map { i ->
            val e = edgeBetween(nodes[i], nodes[i + 1]) ?: return@map 0
            getEdgeSpeedKmh(e)
        }
        return Pair(path, speeds)
    }
}
