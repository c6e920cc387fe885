package app.calmetec.dailylogic.model

// Shuffles here are driven by a seeded generator so that the same seed always
// produces the same result, unlike the system RNG
// (e.g. Collections.shuffle()/shuffled() with no arguments).

/**
 * In-place Fisher–Yates shuffle (Durstenfeld variant), driven by a seeded [SplitMix64].
 */
fun <T> MutableList<T>.shuffleSwift(rng: SplitMix64) {
    val lastIndex = size - 1
    // Lists of size 0 or 1 have nothing to swap and consume no random values.
    if (lastIndex < 1) return
    var current = 0
    var remaining = lastIndex
    while (remaining > 0) {
        // j is an offset in [0, remaining], so current + j stays within [current, lastIndex]; each
        // step draws exactly one nextUpperBound result, keeping the sequence reproducible per
        // seed.
        val j = rng.nextUpperBound((remaining + 1).toULong()).toInt()
        val tmp = this[current]
        this[current] = this[current + j]
        this[current + j] = tmp
        current++
        remaining--
    }
}

/**
 * Returns a shuffled copy, driven by a seeded [SplitMix64]. Deterministic for a given seed.
 */
fun <T> List<T>.shuffledSwift(rng: SplitMix64): List<T> {
    val copy = toMutableList()
    copy.shuffleSwift(rng)
    return copy
}

/**
 * FNV-1a 64-bit hash — a stable string hash used to turn a seed string into a numeric
 * seed for [SplitMix64]. The same input always produces the same output.
 */
fun fnv1a(s: String): Long {
    var hash = 0xcbf29ce484222325uL // FNV-1a 64-bit offset basis
    for (byte in s.toByteArray(Charsets.UTF_8)) {
        // Sign-extension is avoided by going through UByte, so bytes 0x80–0xFF are XORed as
        // 128–255.
        hash = hash xor (byte.toUByte().toULong() and 0xFFuL)
        hash *= 0x100000001b3uL // FNV-1a 64-bit prime
    }
    // Reinterprets the 64 bits; the result may be negative.
    return hash.toLong()
}
