package app.calmetec.dailylogic.model

class SplitMix64(seed: ULong) {
    private var state: ULong = seed

    fun next(): ULong {
        // ULong arithmetic wraps modulo 2^64, which this mixing relies on.
        state += 0x9e3779b97f4a7c15uL // wrapping add, as &+= in Swift
        var z = state
        z = (z xor (z shr 30)) * 0xbf58476d1ce4e5b9uL // wrapping multiply, as &* in Swift
        z = (z xor (z shr 27)) * 0x94d049bb133111ebuL // wrapping multiply, as &* in Swift
        return z xor (z shr 31)
    }

    /** Random integer in [0, bound), taken as next() modulo bound. */
    fun nextInt(bound: Int): Int {
        // bound must be > 0; mod by bound directly.
        val bound64 = bound.toULong()
        // Plain modulo is slightly biased when bound does not divide 2^64; a non-positive bound
        // wraps to a huge ULong or throws on zero.
        return (next() % bound64).toInt()
    }

    /**
     * Unbiased uniform random ULong in [0, upperBound) via Lemire's nearly-divisionless
     * rejection sampling.
     */
    fun nextUpperBound(upperBound: ULong): ULong {
        require(upperBound != 0uL)
        var random = next()
        var result = mulHigh(random, upperBound)
        // The low 64 bits of random * upperBound; only when they fall below 2^64 mod upperBound is
        // the sample rejected.
        var l = random * upperBound
        if (l < upperBound) {
            // Equals 2^64 mod upperBound; computed only on the rare path to avoid a division.
            val t = (0uL - upperBound) % upperBound
            while (l < t) {
                random = next()
                result = mulHigh(random, upperBound)
                l = random * upperBound
            }
        }
        return result
    }

    // High 64 bits of the 128-bit product a * b by schoolbook 32-bit limb decomposition.
    private fun mulHigh(a: ULong, b: ULong): ULong {
        val aLo = a and 0xFFFFFFFFuL
        val aHi = a shr 32
        val bLo = b and 0xFFFFFFFFuL
        val bHi = b shr 32
        val t0 = aLo * bLo
        val k = t0 shr 32
        val t1 = aHi * bLo + k
        val k1 = t1 and 0xFFFFFFFFuL
        val t2 = aLo * bHi + k1
        // Carries from both middle partial products are folded in, so no bits of the 128-bit
        // product are lost.
        return aHi * bHi + (t1 shr 32) + (t2 shr 32)
    }

    /** Uniform random integer in [lo, hi). */
    fun intIn(lo: Int, hiExclusive: Int): Int = nextUpperBound((hiExclusive - lo).toULong()).toInt() + lo

    /** Uniform random integer in [lo, hi] (inclusive upper bound). */
    fun intInClosed(lo: Int, hiInclusive: Int): Int = nextUpperBound((hiInclusive - lo + 1).toULong()).toInt() + lo
}
