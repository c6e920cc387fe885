package app.calmetec.dailylogic.games

import java.text.Normalizer

/** Strip combining accent marks so words fit the Latin keyboard. */
internal fun foldDiacritics(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")
