package app.calmetec.dailylogic.model

/** Time text: 65 seconds gives "1:05"; an hour or more gives "1:01:05". */
fun dlTime(seconds: Int): String {
    // Negative input clamps to 0 and reads "0:00".
    val s = maxOf(0, seconds)
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    // Minutes are zero-padded only when an hour part is shown: 605 s gives "10:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
}
