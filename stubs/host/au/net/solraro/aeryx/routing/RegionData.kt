// Stand-in region data: writes one region's release files into a folder as the release host would
// hold them (osm-data/<code>.aerx and .aerxg, tile-regions/<code>.geojson), in the formats that
// OfflineRouter (.aerx v5), GeocodingService (.aerxg v1) and RegionManager's tile download read.
// A few streets by the Hobart waterfront, and a few addresses and places of each kind.
package au.net.solraro.aeryx.routing

import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.routing.GeocodingResult.EntryType
import au.net.solraro.aeryx.settings.RoutingHighwayClass
import au.net.solraro.aeryx.settings.RoutingHighwayClass.*
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

object RegionData {
    const val CODE = "tas"

    /** Street corners: 0 NW, 1 NE, 2 SE, 3 between 0 and 2, 4 a lane's end 200 m north of 0. */
    val nodes = listOf(
        GeoPoint(-42.8800, 147.3200), GeoPoint(-42.8800, 147.3300), GeoPoint(-42.8900, 147.3300),
        GeoPoint(-42.8850, 147.3250), GeoPoint(-42.8782, 147.3200),
    )

    class Street(val name: String, val highwayClass: RoutingHighwayClass, val speedKmh: Int, vararg val path: Int)

    val streets = listOf(
        Street("Main Road", MAJOR, 60, 0, 1),
        Street("Hill Street", LOCAL, 50, 1, 2),
        Street("Park Track", TRACK, 20, 0, 3, 2),
        Street("Quay Lane", SERVICE, 40, 0, 4),
    )

    val places = listOf(
        GeocodingResult("Hobart", "Tasmania", EntryType.CITY, GeoPoint(-42.8821, 147.3272)),
        GeocodingResult("Kingston", "Tasmania", EntryType.TOWN, GeoPoint(-42.9760, 147.3080)),
        GeocodingResult("Battery Point", "Hobart", EntryType.SUBURB, GeoPoint(-42.8890, 147.3330)),
        GeocodingResult("Snug", "Tasmania", EntryType.VILLAGE, GeoPoint(-43.0700, 147.2560)),
        GeocodingResult("Mount Nelson", "Hobart", EntryType.LOCALITY, GeoPoint(-42.9200, 147.3200)),
        GeocodingResult("Main Road", "Hobart", EntryType.STREET, GeoPoint(-42.8800, 147.3250)),
        GeocodingResult("Harbour Fuel", "Main Road", EntryType.FUEL, GeoPoint(-42.8803, 147.3290)),
        GeocodingResult("Quay Cafe", "Quay Lane", EntryType.FOOD, GeoPoint(-42.8790, 147.3202)),
        GeocodingResult("Hill Street Inn", "Hill Street", EntryType.ACCOMMODATION, GeoPoint(-42.8850, 147.3302)),
        GeocodingResult("Park Lookout", "Park Track", EntryType.POI, GeoPoint(-42.8851, 147.3248)),
        GeocodingResult("1 Main Road", "Hobart", EntryType.ADDRESS, GeoPoint(-42.8802, 147.3201)),
        GeocodingResult("2 Hill Street", "Hobart", EntryType.ADDRESS, GeoPoint(-42.8899, 147.3302)),
        GeocodingResult("5 Quay Lane", "Hobart", EntryType.ADDRESS, GeoPoint(-42.8785, 147.3199)),
    )

    /** Tile boxes (west, south, east, north) the map's offline packs are made from. */
    val tileBoxes = listOf(doubleArrayOf(147.31, -42.90, 147.325, -42.87), doubleArrayOf(147.325, -42.90, 147.34, -42.87))

    fun write(root: File) {
        File(root, "osm-data").mkdirs()
        File(root, "tile-regions").mkdirs()
        File(root, "osm-data/$CODE.aerx").writeBytes(router())
        File(root, "osm-data/$CODE.aerxg").writeBytes(geocoder())
        File(root, "tile-regions/$CODE.geojson").writeText(tiles())
    }

    private fun buffer(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    private fun router(): ByteArray {
        val names = streets.map { it.name.toByteArray() }
        // Each street runs both ways; edges are grouped by the node they leave (CSR).
        class Edge(val from: Int, val to: Int, val name: Int, val street: Street)
        val edges = streets.flatMapIndexed { n, s ->
            s.path.toList().zipWithNext().flatMap { (a, b) -> listOf(Edge(a, b, n, s), Edge(b, a, n, s)) }
        }.sortedBy { it.from }
        val out = buffer(20 + nodes.size * 8 + (nodes.size + 1) * 4 + edges.size * 16 + names.sumOf { 2 + it.size })
        out.put("AERX".toByteArray()).put(5).put(ByteArray(3)).putInt(nodes.size).putInt(edges.size).putInt(names.size)
        nodes.forEach { out.putFloat(it.lat.toFloat()).putFloat(it.lon.toFloat()) }
        for (i in 0..nodes.size) out.putInt(edges.count { it.from < i })
        edges.forEach {
            out.putInt(it.to).putFloat(nodes[it.from].distanceTo(nodes[it.to]).toFloat()).putInt(it.name)
                .put(it.street.speedKmh.toByte()).put(0).put(it.street.highwayClass.storageValue.toByte()).put(0)
        }
        names.forEach { out.putShort(it.size.toShort()).put(it) }
        return out.array()
    }

    private fun geocoder(): ByteArray {
        val records = places.map { p ->
            val name = p.name.toByteArray(); val detail = p.detail.toByteArray()
            buffer(1 + 2 + name.size + 2 + detail.size + 16).put(p.type.rawValue.toByte())
                .putShort(name.size.toShort()).put(name).putShort(detail.size.toShort()).put(detail)
                .putDouble(p.coordinate.lat).putDouble(p.coordinate.lon).array()
        }
        val out = buffer(12 + records.sumOf { it.size })
        out.put("AERG".toByteArray()).put(1).put(ByteArray(3)).putInt(records.size)
        records.forEach { out.put(it) }
        return out.array()
    }

    private fun tiles() = tileBoxes.joinToString(",", """{"type":"FeatureCollection","features":[""", "]}") { (w, s, e, n) ->
        """{"type":"Feature","properties":{},"geometry":{"type":"Polygon","coordinates":[[[$w,$s],[$e,$s],[$e,$n],[$w,$n],[$w,$s]]]}}"""
    }
}
