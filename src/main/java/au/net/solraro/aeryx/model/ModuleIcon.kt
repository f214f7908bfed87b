package au.net.solraro.aeryx.model

/**
 * Curated icon set: 50 main emojis plus bonus icons, each identified by a single byte
 * index (1–50 = main grid, 100 = bonus Cowboy).
 */
object ModuleIcon {

    /** Emoji string keyed by its icon byte. */
    data class Entry(val index: UByte, val emoji: String, val label: String)

    /** The 50 main grid icons, in index order. */
    val all: List<Entry> = listOf(
        Entry(1u, "\uD83D\uDC34", "Horse"),
        Entry(2u, "\uD83C\uDFCD\uFE0F", "Motorcycle"),
        Entry(3u, "\uD83D\uDE99", "Car / 4x4"),
        Entry(4u, "\u2B50", "Star"),
        Entry(5u, "\uD83D\uDEA9", "Flag"),
        Entry(6u, "\uD83C\uDFE0", "Home / base camp"),
        Entry(7u, "\uD83D\uDE8D", "Bus"),
        Entry(8u, "\uD83D\uDE91", "Ambulance"),
        Entry(9u, "\uD83D\uDE94", "Police Car"),
        Entry(10u, "\uD83D\uDE96", "Taxi"),
        Entry(11u, "\uD83D\uDEFB", "Pickup Truck"),
        Entry(12u, "\uD83D\uDE9C", "Tractor"),
        Entry(13u, "\uD83C\uDFCE", "Race Car"),
        Entry(14u, "\uD83D\uDEF5", "Scooter"),
        Entry(15u, "\uD83D\uDEFA", "Auto Rickshaw"),
        Entry(16u, "\uD83D\uDEB2", "Bicycle"),
        Entry(17u, "\uD83D\uDEFC", "Roller Skate"),
        Entry(18u, "\uD83D\uDEE9", "Small Plane"),
        Entry(19u, "\uD83D\uDE81", "Helicopter"),
        Entry(20u, "\uD83D\uDE80", "Rocket"),
        Entry(21u, "\uD83D\uDEF8", "UFO"),
        Entry(22u, "\uD83C\uDF83", "Jack-o'-Lantern"),
        Entry(23u, "\uD83E\uDDF8", "Teddy Bear"),
        Entry(24u, "\uD83E\uDE86", "Nesting Dolls"),
        Entry(25u, "\u2660", "Spade"),
        Entry(26u, "\u2665", "Heart Suit"),
        Entry(27u, "\u2666", "Diamond Suit"),
        Entry(28u, "\u2663", "Club Suit"),
        Entry(29u, "\u26D1", "Rescue Helmet"),
        Entry(30u, "\uD83E\uDDE2", "Cap"),
        Entry(31u, "\uD83D\uDCCD", "Pin"),
        Entry(32u, "\uD83E\uDE83", "Boomerang"),
        Entry(33u, "\uD83D\uDDFF", "Moai"),
        Entry(34u, "\uD83D\uDD31", "Trident"),
        Entry(35u, "\uD83C\uDDE6\uD83C\uDDFA", "Australia"),
        Entry(36u, "\uD83E\uDD76", "Cold Face"),
        Entry(37u, "\uD83E\uDD2E", "Vomiting Face"),
        Entry(38u, "\uD83D\uDE37", "Medical Mask"),
        Entry(39u, "\uD83D\uDE35\u200D\uD83D\uDCAB", "Dizzy Face"),
        Entry(40u, "\uD83D\uDC80", "Skull"),
        Entry(41u, "\u2620", "Skull & Crossbones"),
        Entry(42u, "\uD83D\uDCA9", "Pile of Poo"),
        Entry(43u, "\uD83E\uDD21", "Clown"),
        Entry(44u, "\uD83D\uDC79", "Ogre"),
        Entry(45u, "\uD83D\uDC7A", "Goblin"),
        Entry(46u, "\uD83D\uDC7B", "Ghost"),
        Entry(47u, "\uD83D\uDC7D", "Alien"),
        Entry(48u, "\uD83D\uDC7E", "Alien Monster"),
        Entry(49u, "\uD83E\uDD16", "Robot"),
        Entry(50u, "\uD83D\uDCA6", "Sweat Droplets"),
    )

    /** Bonus icons outside the main grid. */
    val bonus: List<Entry> = listOf(
        Entry(100u, "\uD83E\uDD20", "Cowboy"),
    )

    /** Lookup table covering both main and bonus icons. */
    val everyIcon: List<Entry> = all + bonus

    /** Resolve an icon index to its emoji string, or null if unknown. */
    fun emoji(index: UByte): String? = everyIcon.firstOrNull { it.index == index }?.emoji
}
