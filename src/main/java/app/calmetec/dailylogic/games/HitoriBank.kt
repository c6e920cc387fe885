/*
 * Stores Hitori puzzles as compact strings keyed by board size and turns them into clue grids with
 * sets of shaded cells on request. `bank` parses every entry for a size on each call. `has`
 * reports whether a size has at least four entries, so size 7 (an empty list) and any unlisted
 * size both report false. Parsing needs both sides of each bar to hold exactly n×n characters.
 */
package app.calmetec.dailylogic.games

/** Hitori boards by size. Each entry = `rows|blacks`: `rows` = N×N digit string read row by row,
 *  `blacks` = N×N "0"/"1" where 1 = a shaded cell. */
object HitoriBank {
    /**
     * Each side of the bar must be exactly n×n characters long for its key; a shorter side makes
     * parse index past its end.
     */
    private val raw: Map<Int, List<String>> = mapOf(
        5 to listOf(
            "2144141325321425443512543|0101000000010100010100000",
            "3215421315334251442345231|0000001001100100010000000",
            "2243132114512141354231335|0100000010010010000010010",
            "5213453531153253443514253|0000010010000010101010000",
            "4513214344311432151354221|0000001010001010100000010",
            "4523233454115433144554321|0000110100010000001000000",
            "4552234231551345134211443|0100100010100000000001010",
            "4352313454253545123132411|0100000001000100100000101",
        ),
        6 to listOf(
            "144353315364421561642133221463534246|010001000100001010000001010010001000",
            "462235324514551523136221211456343122|000100000001010100100010001000100010",
            "654231311541665513535152216455112365|000000010001100100001010000001010000",
            "234551335124251453346652425361613145|100010010000000010100100001001000100",
            "133425316443554633621354255166435661|010000000101010010000000001010000100",
            "625534422651164265242163431516353412|000100010000000010001000100010001000",
            "146553234162253642361656365431525334|000010100000000001010100100000001010",
            "352166416325341256544651653421235443|010001000010100000010010000001010100",
        ),
        7 to emptyList(),
    )

    fun has(n: Int) = (raw[n]?.size ?: 0) >= 4
    fun bank(n: Int): List<Entry> = (raw[n] ?: emptyList()).map { parse(it, n) }

    data class Entry(val clues: List<List<Int>>, val blacks: Set<Int>)

    /**
     * Cell (r, c) maps to the flat index r*n+c. For n=5, cell (1,2) is index 7, which is both the
     * clue position and the value stored in blacks.
     */
    private fun parse(s: String, n: Int): Entry {
        val (g, b) = s.split("|")
        val clues = ArrayList<List<Int>>(n)
        val blacks = HashSet<Int>()
        for (r in 0 until n) {
            val row = ArrayList<Int>(n)
            for (c in 0 until n) {
                val i = r * n + c
                // Subtracting '0' turns a digit character into its number, e.g. '4' becomes 4.
                row.add(g[i] - '0')
                if (b[i] == '1') blacks.add(i)
            }
            clues.add(row)
        }
        return Entry(clues, blacks)
    }
}
