package app.calmetec.dailylogic.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/// Lightweight French localization.
object DLLoc {
    // Saved language choice ("fr" / "en") wins; otherwise follow the device language.
    val isFrench: Boolean
        get() {
            // Read on every access, so a language change in Prefs takes effect on the next string
            // built, without a restart. Any saved value other than "fr" or "en", including none,
            // falls back to the device language.
            val saved = Prefs.getString("dl.lang")
            // Only the primary language subtag is checked, so any French regional locale counts as
            // French, while every other language gets English.
            return if (saved == "fr") true else if (saved == "en") false
            else Locale.getDefault().language.startsWith("fr")
        }

    /**
     * Unlike yearlyPer, the per-month amount here is fixed text in both languages and is not
     * computed from a store price. It follows the same separator layout as yearlyPer.
     */
    val yearlyPerFallback: String
        get() = if (isFrench) "par an \u00B7 2,50 \$/mois" else "per year \u00B7 \$2.50/mo"

    /**
     * The formatter's locale follows isFrench rather than the device, so French day names are
     * lower case and are capitalised here. Locale.ROOT keeps that capitalisation independent of
     * the device's case rules.
     */
    fun weekday(date: Date): String = fmt(date, "EEEE").replaceFirstChar { it.uppercase(Locale.ROOT) }
    /**
     * French puts the day before the month ("3 mars") and English puts the month first ("March
     * 3"). Both use the same formatter locale choice as weekday.
     */
    fun monthDay(date: Date): String = fmt(date, if (isFrench) "d MMMM" else "MMMM d")
    /**
     * Capitalised for the same reason as weekday, since French month names come back in lower
     * case.
     */
    fun month(date: Date): String = fmt(date, "MMMM").replaceFirstChar { it.uppercase(Locale.ROOT) }

    /**
     * The number comes from DailySeed.dailyNumber, so both languages show the same count for the
     * same day.
     */
    fun dailyHash(): String = if (isFrench) "\u00C9nigme #${DailySeed.dailyNumber}" else "Daily #${DailySeed.dailyNumber}"
    /**
     * Built on dailyHash, so a language switch changes both halves of the string together.
     */
    fun dailyHashDiff(d: Difficulty): String = "${dailyHash()} \u00B7 ${d.localizedName}"
    /**
     * The name is passed through t first, so it must be the English key from fr. A name with no
     * entry is shown unchanged.
     */
    fun winSubtitle(name: String): String = "${t(name)} \u00B7 ${dailyHash()}"
    fun solvedIn(time: String): String = if (isFrench) "R\u00E9solu en $time" else "Solved in $time"
    /**
     * Zero gets its own wording instead of "0 games", and one takes the singular. Negative counts
     * fall through to the plural branch with the number shown as given.
     */
    fun playsLeft(n: Int): String = if (isFrench) {
        when (n) {
            0 -> "Plus de jeux gratuits aujourd\u2019hui"
            1 -> "1 jeu restant aujourd\u2019hui"
            else -> "$n jeux restants aujourd\u2019hui"
        }
    } else {
        // Same three cases as the French branch, so both languages treat zero, one and more the
        // same way.
        when (n) {
            0 -> "No free games left today"
            1 -> "1 game left today"
            else -> "$n games left today"
        }
    }

    /**
     * Neither count is pluralised here, so the text stays plural even when bonus or minutes is 1.
     */
    fun happyHourSub(bonus: Int, minutes: Int): String =
        if (isFrench) "+$bonus parties offertes \u00B7 $minutes min restantes" else "+$bonus free games \u00B7 $minutes min left"

    fun wordWas(word: String): String = if (isFrench) "Le mot \u00E9tait $word" else "The word was $word"
    /**
     * attempt and of are shown as given, with no check that attempt is within 1..of.
     */
    fun wordStatus(letters: Int, attempt: Int, of: Int): String =
        if (isFrench) "Mot de $letters lettres \u00B7 essai $attempt/$of" else "$letters-letter word \u00B7 guess $attempt/$of"
    /**
     * The French text uses French quotation marks with a space inside them, around the button
     * label.
     */
    fun wordHint(letters: Int): String =
        if (isFrench) "Tape n'importe quel mot de $letters lettres, puis \u00AB V\u00E9rifier \u00BB." else "Type any $letters-letter word, then tap Check."
    /**
     * Only the French text changes for left == 1. The English side always reads "left", which
     * works for any count.
     */
    fun usesOnePlay(left: Int): String =
        if (isFrench) "Utilise 1 partie \u00B7 $left restante${if (left == 1) "" else "s"} aujourd\u2019hui" else "Uses 1 play \u00B7 $left left today"
    /**
     * Exactly 1 takes the singular. Every other value, including 0, gets the plural form.
     */
    fun daysValue(n: Int): String = if (isFrench) (if (n == 1) "1 jour" else "$n jours") else (if (n == 1) "1 day" else "$n days")
    fun statsHeroSub(best: Int): String = if (isFrench) "jours d\u2019affil\u00E9e \u00B7 record $best" else "day streak \u00B7 best $best"
    /**
     * French typography puts a non-breaking space before the percent sign, so "Top 5 %" never
     * wraps between the number and the sign. English has no space.
     */
    fun topPercent(p: Int): String = if (isFrench) "Top $p\u00A0%" else "Top $p%"
    /**
     * The hint part only tells one hint from none, so usedHint cannot show more than "1 hint". The
     * streak is always plural, even for 1.
     */
    fun shareLine(time: String, streak: Int, usedHint: Boolean): String =
        if (isFrench) "$time \u00B7 s\u00E9rie de $streak jours \u00B7 ${if (usedHint) "1 indice" else "sans indice"}"
        else "$time \u00B7 $streak-day streak \u00B7 ${if (usedHint) "1 hint" else "no hints"}"
    /**
     * Solved is always shown. Hints and errors are added only when positive, each with its own
     * separator, so zero counts leave nothing behind. For example, (3, 0, 1) gives "3 solved · 1
     * error".
     */
    fun gameRowDetail(solved: Int, hints: Int, errors: Int): String {
        // English "solved" does not change with the count. French adds an "s" for every count
        // except 1, including 0.
        var s = if (isFrench) "$solved r\u00E9solu${if (solved == 1) "" else "s"}" else "$solved solved"
        // The plural "s" is added after the language-specific word, so the suffix rule is the same
        // in both languages.
        if (hints > 0) s += "${if (isFrench) " \u00B7 $hints indice" else " \u00B7 $hints hint"}${if (hints == 1) "" else "s"}"
        if (errors > 0) s += "${if (isFrench) " \u00B7 $errors erreur" else " \u00B7 $errors error"}${if (errors == 1) "" else "s"}"
        return s
    }

    /**
     * Unlike gameRowDetail, no solved count is given, and with no hints and no errors the result
     * is an empty string. Joining the parts means there is no leading separator. For example, (2,
     * 1) gives "2 hints · 1 error".
     */
    fun solveDetail(hints: Int, errors: Int): String {
        val parts = mutableListOf<String>()
        if (hints > 0) parts.add("$hints ${if (isFrench) "indice" else "hint"}${if (hints == 1) "" else "s"}")
        if (errors > 0) parts.add("$errors ${if (isFrench) "erreur" else "error"}${if (errors == 1) "" else "s"}")
        return parts.joinToString(" \u00B7 ")
    }
    /**
     * The solved word is always plural here, even for 0 or 1. The average part appears only when
     * avg is non-null, and an avg of 0 is still shown.
     */
    fun gameRowStat(solved: Int, avg: Int?): String =
        if (isFrench) "$solved r\u00E9solus${if (avg != null) " \u00B7 moy. ${dlTime(avg)}" else ""}"
        else "$solved solved${if (avg != null) " \u00B7 avg ${dlTime(avg)}" else ""}"
    /**
     * perMonth is put in as given, so it should already carry its currency and number format, for
     * example "$2.50" giving "per year · $2.50/mo".
     */
    fun yearlyPer(perMonth: String): String = if (isFrench) "par an \u00B7 $perMonth/mois" else "per year \u00B7 $perMonth/mo"
    fun statusMoves(n: Int): String = if (isFrench) "Coups $n" else "Moves $n"
    fun statusMovesBest(n: Int, best: Int): String =
        if (isFrench) "Coups $n \u00B7 Record $best" else "Moves $n \u00B7 Best $best"
    fun statusMinesLeft(n: Int): String = if (isFrench) "Mines restantes $n" else "Mines left $n"
    fun statusRound(i: Int, of: Int): String = if (isFrench) "Manche $i sur $of" else "Round $i of $of"
    fun statusGuess(n: Int): String = if (isFrench) "Essai $n" else "Guess $n"
    fun statusQuestion(i: Int, of: Int): String = if (isFrench) "Question $i sur $of" else "Question $i of $of"

    /**
     * A new formatter is made on each call, so the locale tracks the current isFrench value and no
     * formatter instance is shared between callers. Locale.FRANCE and Locale.US are fixed, so
     * regional variants of either language are not followed.
     */
    private fun fmt(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, if (isFrench) Locale.FRANCE else Locale.US).format(date)

    /**
     * In English the key is the displayed text itself, so call sites pass the exact English
     * string, including line breaks and punctuation.
     */
    fun t(en: String): String {
        if (!isFrench) return en
        // A missing French entry falls back to the English text rather than failing, so new
        // strings show in English until they are added to fr. Because mapOf keeps the last pair
        // for a repeated key, the later entries in fr decide what a duplicated English string
        // shows in French.
        return fr[en] ?: en
    }

    // English UI text mapped to its French translation.
    val fr = mapOf(
        "One puzzle.\nEvery day." to "Une \u00E9nigme.\nChaque jour.",
        "Keep your\nstreak alive." to "Garde ta\ns\u00E9rie en vie.",
        "Want more?\nShare it." to "Envie de plus ?\nPartage.",
        "A fresh logic puzzle lands each morning. Five minutes of pure thinking \u2014 no feeds, no noise." to
            "Une nouvelle \u00E9nigme chaque matin. Cinq minutes de r\u00E9flexion pure \u2014 sans fil d\u2019actu, sans bruit.",
        "Solve daily to grow your streak. Miss a day and it resets \u2014 gentle pressure, real habit." to
            "R\u00E9sous chaque jour pour faire grandir ta s\u00E9rie. Un jour manqu\u00E9 et elle repart \u00E0 z\u00E9ro \u2014 douce pression, vraie habitude.",
        "Two free puzzles a day. Share your result or beat a 20-second challenge for +1 each \u2014 or go unlimited with Logic+." to
            "Deux \u00E9nigmes gratuites par jour. Partage ton r\u00E9sultat ou r\u00E9ussis un d\u00E9fi de 20 secondes pour +1 chacun \u2014 ou passe en illimit\u00E9 avec Logic+.",
        "Continue" to "Continuer", "Start solving" to "Commencer",
        "4-day streak" to "S\u00E9rie de 4 jours", "+1 today" to "+1 auj.", "+1 daily" to "+1/jour", "Unlimited" to "Illimit\u00E9",
        "Play today\u2019s puzzle" to "Jouer l\u2019\u00E9nigme du jour", "Share result" to "Partager le r\u00E9sultat",
        "Unlimited puzzles" to "\u00C9nigmes illimit\u00E9es", "Logic+ member" to "Membre Logic+",
        "Share or invite to unlock more" to "Partage ou invite pour d\u00E9bloquer",
        "Share, rate or beat a challenge for more" to "Partage, note ou rel\u00E8ve un d\u00E9fi pour plus",
        "Get more" to "Plus", "All puzzles" to "Tous les jeux",
        "Every puzzle,\nevery day" to "Chaque \u00E9nigme,\nchaque jour", "Free" to "Gratuit",
        "Today" to "Aujourd\u2019hui", "Check" to "V\u00E9rifier", "Hint" to "Indice", "Not solved yet" to "Pas encore r\u00E9solu",
        "Solved!" to "R\u00E9solu !", "Time" to "Temps", "Streak" to "S\u00E9rie",
        "Share \u00B7 unlock +1 puzzle" to "Partager \u00B7 +1 \u00E9nigme",
        "Play again" to "Rejouer", "Back home" to "Retour \u00E0 l\u2019accueil",
        "Every puzzle, every day \u2014 no limits" to "Chaque \u00E9nigme, chaque jour \u2014 sans limite",
        "Full archive of past dailies" to "Toutes les \u00E9nigmes pass\u00E9es",
        "Streak freeze when life happens" to "Gel de s\u00E9rie quand la vie s\u2019en m\u00EAle",
        "No sharing required, ever" to "Jamais besoin de partager",
        "Think without limits." to "Pensez sans limites.",
        "Start 7-day free trial" to "Essai gratuit de 7 jours",
        "Cancel anytime \u00B7 Restore purchase" to "Annulable \u00E0 tout moment \u00B7 Restaurer",
        "Save 50%" to "\u221250 %", "Terms of Use" to "Conditions d\u2019utilisation", "Privacy Policy" to "Confidentialit\u00E9",
        "Yearly" to "Annuel", "Monthly" to "Mensuel", "per month" to "par mois",
        "Store unavailable \u2014 run from Xcode" to "Boutique indisponible \u2014 lancez depuis Xcode",
        "Nothing to restore" to "Rien \u00E0 restaurer", "solved" to "r\u00E9solus", "avg time" to "temps moy.",
        "shares" to "partages", "By game" to "Par jeu", "Solve puzzles to build your stats" to "R\u00E9sous des \u00E9nigmes pour voir tes stats",
        "best" to "record", "Get more puzzles" to "Plus d\u2019\u00E9nigmes",
        "You get 1 free puzzle a day. Unlock extra plays for today:" to "Une \u00E9nigme gratuite par jour. D\u00E9bloque des parties pour aujourd\u2019hui :",
        "Share your result" to "Partage ton r\u00E9sultat", "Post today\u2019s grid anywhere" to "Publie ta grille du jour",
        "Share" to "Partager", "Invite a friend" to "Inviter un ami", "+1 every day" to "+1 chaque jour",
        "They join, you both get more" to "S\u2019il rejoint, vous gagnez tous les deux", "Invite" to "Inviter",
        "or" to "ou", "Go unlimited with Logic+" to "Passe en illimit\u00E9 avec Logic+",
        "\u2713 Done" to "\u2713 Fait", "App Settings" to "R\u00E9glages", "App Icon" to "Ic\u00F4ne",
        "Haptic feedback" to "Retour haptique", "Sound effects" to "Effets sonores",
        "Membership" to "Abonnement", "Restore purchases" to "Restaurer les achats",
        "Replay intro" to "Revoir l\u2019intro", "Rate Daily Logic" to "Noter Daily Logic", "Restore" to "Restaurer",
        "Restoring\u2026" to "Restauration\u2026", "Replay" to "Revoir", "Upgrade" to "Passer Plus",
        "Language" to "Langue",
        "\u25D0 System" to "\u25D0 Syst\u00E8me", "Purchases restored" to "Achats restaur\u00E9s",
        "+1 puzzle unlocked for today" to "+1 \u00E9nigme d\u00E9bloqu\u00E9e aujourd\u2019hui",
        "Invite sent \u00B7 +1 puzzle every day" to "Invitation envoy\u00E9e \u00B7 +1 \u00E9nigme/jour",
        "Welcome to Logic+" to "Bienvenue dans Logic+", "Difficulty" to "Difficult\u00E9",
        "Start puzzle" to "Commencer", "Counts toward your streak" to "Compte pour ta s\u00E9rie",
        "Uses 1 extra play" to "Utilise 1 partie bonus", "Included with Logic+" to "Inclus avec Logic+",
        "Free first try \u2014 on the house" to "Premier essai offert \u2728",
        "Medium unlocks at a 14-day streak \u00B7 or Logic+" to "Le Moyen se d\u00E9bloque \u00E0 14 jours de s\u00E9rie \u00B7 ou Logic+",
        "Happy hour" to "Happy hour", "Happy hour \uD83C\uDF89" to "Happy hour \uD83C\uDF89",
        "2 free games for 1 hour \u2014 open the app now!" to "2 jeux gratuits pendant 1h \u2014 ouvre l\u2019app maintenant !",
        "How to play" to "Comment jouer", "Easy" to "Facile", "Medium" to "Moyen", "Hard" to "Difficile",
        "What comes next?" to "Quelle est la suite ?", "Crack the secret code" to "Devine le code secret",
        "Done!" to "Termin\u00E9 !", "Fill" to "Remplir", "Mark \u00D7" to "Marquer \u00D7", "Dig" to "Creuser",
        "Restart" to "Rejouer", "Regents" to "Reines", "Patterns" to "Motifs", "Minefield" to "D\u00E9mineur",
        "Towers" to "Tours", "Lights Out" to "Extinction", "Slide" to "Taquin", "Codebreaker" to "Code secret",
        "Skyline" to "Gratte-ciel",
        "Quick Math" to "Calcul rapide", "Equations" to "\u00C9quations", "Numbers" to "Chiffres", "Binary" to "Binaire",
        "Picture" to "Image", "Series" to "S\u00E9ries", "Deduction" to "D\u00E9duction", "Moves" to "D\u00E9placements",
        "Toggle" to "Bascule", "Order" to "Ordre", "Guess" to "D\u00E9duction", "Compare" to "Comparaison",
        "Views" to "Perspective", "Math" to "Calcul",
        "Classic 9\u00D79 placement" to "Placement classique 9\u00D79", "Balance the 0s and 1s" to "\u00C9quilibre les 0 et les 1",
        "Reveal the hidden image" to "R\u00E9v\u00E8le l\u2019image cach\u00E9e", "One crown per region" to "Une couronne par r\u00E9gion",
        "Complete the sequence" to "Compl\u00E8te la suite", "Flag every hidden mine" to "Marque toutes les mines",
        "Restack in fewest moves" to "Reconstruis en un minimum de coups", "Switch every light off" to "\u00C9teins toutes les lumi\u00E8res",
        "Restore the number order" to "Remets les nombres dans l\u2019ordre", "Mind the inequalities" to "Respecte les in\u00E9galit\u00E9s",
        "Count visible towers" to "Compte les tours visibles", "Race through the sums" to "Encha\u00EEne les calculs",
        "Find the missing piece" to "Trouve l\u2019\u00E9l\u00E9ment manquant",
        "Fill the 9\u00D79 grid so every row, column and 3\u00D73 box contains the digits 1\u20139 exactly once. Tap a cell, then tap a digit \u2014 tap the same digit again to erase." to
            "Remplis la grille 9\u00D79 pour que chaque ligne, colonne et bloc 3\u00D73 contienne les chiffres 1 \u00E0 9 une seule fois. Touche une case, puis un chiffre \u2014 retouche le m\u00EAme chiffre pour effacer.",
        "Fill the grid with 0s and 1s. Each row and column holds exactly as many 0s as 1s, and three identical digits may never touch in a line." to
            "Remplis la grille de 0 et de 1. Chaque ligne et colonne compte autant de 0 que de 1, et trois chiffres identiques ne se touchent jamais sur une ligne.",
        "The clues give the runs of filled cells in each row and column, in order. Fill cells or mark them with \u00D7 to reveal the hidden picture." to
            "Les indices donnent les s\u00E9ries de cases pleines de chaque ligne et colonne, dans l\u2019ordre. Remplis les cases ou marque-les d\u2019un \u00D7 pour r\u00E9v\u00E9ler l\u2019image cach\u00E9e.",
        "Place one crown in every row, column and colored region. Crowns may never touch \u2014 not even diagonally. Use \u00D7 marks to rule out cells." to
            "Place une couronne par ligne, colonne et r\u00E9gion color\u00E9e. Les couronnes ne se touchent jamais \u2014 m\u00EAme en diagonale. Utilise les \u00D7 pour \u00E9liminer des cases.",
        "Read the row of shapes, find the logic, and pick what comes next. Answer every round to win." to
            "Observe la suite de formes, trouve la logique et choisis la suivante. R\u00E9ponds \u00E0 chaque manche pour gagner.",
        "Numbers tell how many mines touch that cell. Dig every safe cell \u2014 or flag all the mines. Your first dig is always safe." to
            "Les nombres indiquent combien de mines touchent la case. Creuse toutes les cases s\u00FBres \u2014 ou marque toutes les mines. Ton premier creusage est toujours s\u00FBr.",
        "Move the whole tower to the rightmost peg. One disk at a time, and a larger disk may never rest on a smaller one." to
            "D\u00E9place toute la tour sur le pic de droite. Un disque \u00E0 la fois, et un grand disque ne repose jamais sur un plus petit.",
        "Tapping a light toggles it and its four neighbors. Find the right taps to turn every light off." to
            "Toucher une lumi\u00E8re la bascule, ainsi que ses quatre voisines. Trouve les bons appuis pour tout \u00E9teindre.",
        "Slide tiles into the empty space to put the numbers back in order, reading left to right, top to bottom." to
            "Fais glisser les tuiles vers la case vide pour remettre les nombres dans l\u2019ordre, de gauche \u00E0 droite et de haut en bas.",
        "Build a guess and check it. A filled pin means right color in the right spot; a hollow pin means right color, wrong spot. Crack the code." to
            "Compose une proposition et valide-la. Un pion plein = bonne couleur bien plac\u00E9e ; un pion creux = bonne couleur mal plac\u00E9e. Perce le code.",
        "Fill the grid so no number repeats in any row or column, while respecting every < and > sign between cells." to
            "Remplis la grille sans r\u00E9p\u00E9ter de nombre dans une ligne ou une colonne, tout en respectant chaque signe < et > entre les cases.",
        "Each cell holds a tower; heights never repeat in a row or column. Edge clues count the towers visible from there \u2014 taller ones hide shorter ones." to
            "Chaque case abrite une tour ; les hauteurs ne se r\u00E9p\u00E8tent pas dans une ligne ou une colonne. Les indices de bord comptent les tours visibles \u2014 les plus hautes cachent les plus petites.",
        "Solve each operation in your head and type the answer on the keypad. Higher levels add multiplication and division." to
            "Calcule chaque op\u00E9ration de t\u00EAte et tape la r\u00E9ponse au clavier. Les niveaux sup\u00E9rieurs ajoutent multiplication et division.",
        "One piece of each equation is hidden \u2014 a number or the operator. Type the number or pick the sign that makes it true." to
            "Un \u00E9l\u00E9ment de chaque \u00E9quation est cach\u00E9 \u2014 un nombre ou l\u2019op\u00E9rateur. Tape le nombre ou choisis le signe qui rend l\u2019\u00E9galit\u00E9 vraie.",
        "Thanks! +1 puzzle every day" to "Merci ! +1 \u00E9nigme chaque jour",
        "Challenge passed \u00B7 +1 puzzle today" to "D\u00E9fi r\u00E9ussi \u00B7 +1 \u00E9nigme aujourd\u2019hui",
        "No hints left \u00B7 Logic+ for unlimited" to "Plus d\u2019indice \u00B7 Logic+ pour l\u2019illimit\u00E9",
        "Rate the app" to "Noter l\u2019app", "Unlock extra plays for today \u2014 no payment needed:" to "D\u00E9bloque des parties pour aujourd\u2019hui \u2014 sans payer :",
        "Beat a 20s challenge" to "R\u00E9ussis un d\u00E9fi de 20 s", "Quick brain teaser, retry as much as you like" to "Petit casse-t\u00EAte, r\u00E9essaie autant que tu veux",
        "Play" to "Jouer", "A quick rating keeps the bonus for good" to "Une note garde le bonus pour de bon",
        "Rate" to "Noter", "Short on games?" to "\u00C0 court de jeux ?", "Beat this in 20s for +1 puzzle today" to "R\u00E9ussis \u00E7a en 20 s pour +1 \u00E9nigme aujourd\u2019hui",
        "Challenge passed!" to "D\u00E9fi r\u00E9ussi !", "Nice" to "Super", "Out of time" to "Temps \u00E9coul\u00E9",
        "Try again \u2014 no payment needed" to "R\u00E9essaie \u2014 sans payer", "Retry" to "R\u00E9essayer",
        "Tap the biggest number" to "Touche le plus grand nombre", "Repeat the sequence" to "R\u00E9p\u00E8te la s\u00E9quence",
        "Watch carefully\u2026" to "Observe bien\u2026", "Maybe later" to "Plus tard",
        "Each row, column and 3\u00D73 box holds 1\u20139 exactly once." to "Chaque ligne, colonne et bloc 3\u00D73 contient 1\u20139 une seule fois.",
        "Tap a cell, then a number. Tap the same number again to erase." to "Touche une case, puis un chiffre. Retouche le m\u00EAme chiffre pour effacer.",
        "Balance the 0s and 1s in every row and column." to "\u00C9quilibre les 0 et les 1 dans chaque ligne et colonne.",
        "Three identical digits may never touch in a line." to "Trois chiffres identiques ne se touchent jamais sur une ligne.",
        "The number clues give the runs of filled cells per line." to "Les indices chiffr\u00E9s donnent les s\u00E9ries de cases pleines par ligne.",
        "Fill cells or mark \u00D7 to reveal the hidden picture." to "Remplis les cases ou marque \u00D7 pour r\u00E9v\u00E9ler l\u2019image cach\u00E9e.",
        "Place one crown per row, column and colored region." to "Place une couronne par ligne, colonne et r\u00E9gion color\u00E9e.",
        "Crowns never touch \u2014 not even diagonally. Use \u00D7 to rule cells out." to "Les couronnes ne se touchent jamais \u2014 m\u00EAme en diagonale. Utilise \u00D7 pour \u00E9liminer des cases.",
        "Read the row of shapes and find the logic." to "Observe la suite de formes et trouve la logique.",
        "Pick the shape that comes next, every round." to "Choisis la forme suivante, \u00E0 chaque manche.",
        "Numbers count the mines touching that cell." to "Les nombres comptent les mines touchant la case.",
        "Dig safe cells or flag every mine. Your first dig is always safe." to "Creuse les cases s\u00FBres ou marque les mines. Le premier creusage est toujours s\u00FBr.",
        "Move the whole tower to the rightmost peg." to "D\u00E9place toute la tour sur le pic de droite.",
        "One disk at a time \u2014 a bigger disk never rests on a smaller one." to "Un disque \u00E0 la fois \u2014 un grand disque ne repose jamais sur un plus petit.",
        "Tapping a light flips it and its four neighbors." to "Toucher une lumi\u00E8re la bascule, ainsi que ses quatre voisines.",
        "Find the taps that switch every light off." to "Trouve les appuis qui \u00E9teignent toutes les lumi\u00E8res.",
        "Slide tiles into the empty space." to "Fais glisser les tuiles vers la case vide.",
        "Order the numbers left to right, top to bottom." to "Range les nombres de gauche \u00E0 droite, de haut en bas.",
        "Build a guess of colors and check it." to "Compose une proposition de couleurs et valide-la.",
        "Filled pin = right spot; hollow pin = right color, wrong spot." to "Pion plein = bonne place ; pion creux = bonne couleur, mauvaise place.",
        "No number repeats in any row or column." to "Aucun nombre ne se r\u00E9p\u00E8te dans une ligne ou une colonne.",
        "Respect every < and > sign between cells." to "Respecte chaque signe < et > entre les cases.",
        "Edge clues count the towers visible from there." to "Les indices de bord comptent les tours visibles depuis l\u00E0.",
        "Heights never repeat in a row or column." to "Les hauteurs ne se r\u00E9p\u00E8tent jamais dans une ligne ou colonne.",
        "Solve each operation in your head." to "Calcule chaque op\u00E9ration de t\u00EAte.",
        "Type the answer on the keypad \u2014 two-digit answers too." to "Tape la r\u00E9ponse au clavier \u2014 r\u00E9ponses \u00E0 deux chiffres aussi.",
        "One piece of the equation is hidden." to "Un \u00E9l\u00E9ment de l\u2019\u00E9quation est cach\u00E9.",
        "Type the missing number or pick the right sign." to "Tape le nombre manquant ou choisis le bon signe.",

        "Number Hunt" to "Chasse aux nombres", "Color Clash" to "Couleurs",
        "Flash Recall" to "M\u00E9moire flash", "Count Up" to "Compte \u00E9clair",
        "Word" to "Le Mot", "Letters" to "Lettres",
        "Shade" to "Ombrage", "Shade out the duplicates" to "Ombre les doublons",
        "Shade cells so no number repeats among the white cells in any row or column. Shaded cells may never touch edge-to-edge, and every white cell must stay connected to the others. Tap a cell to shade it, tap again to mark it safe, tap once more to clear." to
            "Ombre des cases pour qu'aucun nombre ne se r\u00E9p\u00E8te parmi les cases blanches d'une m\u00EAme ligne ou colonne. Les cases ombr\u00E9es ne se touchent jamais bord \u00E0 bord, et chaque case blanche doit rester reli\u00E9e aux autres. Touche une case pour l'ombrer, retouche pour la marquer s\u00FBre, encore pour effacer.",
        "Shade cells so no number repeats in a row or column." to "Ombre des cases pour qu'aucun nombre ne se r\u00E9p\u00E8te dans une ligne ou colonne.",
        "Shaded cells never touch; white cells stay connected." to "Les cases ombr\u00E9es ne se touchent jamais ; les blanches restent connect\u00E9es.",

        "Connect" to "Relier", "Connect the matching dots" to "Relie les points identiques",
        "Connect each pair of matching coloured dots with a path. Paths may never cross, and together they must fill every cell. Drag from a dot to draw its path; drag back to undo, or across another path to redraw it." to
            "Relie chaque paire de points de m\u00EAme couleur par un chemin. Les chemins ne se croisent jamais et doivent ensemble remplir toutes les cases. Glisse depuis un point pour tracer son chemin ; reviens en arri\u00E8re pour effacer, ou passe sur un autre chemin pour le refaire.",
        "Connect each pair of matching dots with a path." to "Relie chaque paire de points par un chemin.",
        "Paths never cross and must fill every cell \u2014 drag to draw." to "Les chemins ne se croisent jamais et doivent remplir toutes les cases \u2014 glisse pour tracer.",

        "Edit profile" to "Modifier le profil",
        "Create your profile" to "Cr\u00E9e ton profil",
        "Username" to "Pseudo",
        "3\u201320 characters \u00B7 letters, numbers, spaces" to "3\u201320 caract\u00E8res \u00B7 lettres, chiffres, espaces",
        "Pick an avatar" to "Choisis un avatar",
        "Saving\u2026" to "Enregistrement\u2026",
        "Save" to "Enregistrer", "Cancel" to "Annuler",

        "Friends" to "Amis", "Requests" to "Demandes",
        "Your friends" to "Tes amis",
        "No friends yet. Share your code to add some." to "Pas encore d'amis. Partage ton code pour en ajouter.",
        "That's you" to "C'est toi",
        "Your code" to "Ton code", "Add by code" to "Ajouter par code",
        "wants to be friends" to "veut \u00EAtre ami",
        "Accept" to "Accepter", "Report" to "Signaler", "Block" to "Bloquer",
        "Remove friend" to "Retirer l'ami",
        "Report this player?" to "Signaler ce joueur ?",
        "Inappropriate name" to "Nom inappropri\u00E9", "Harassment" to "Harc\u00E8lement",
        "Spam" to "Spam", "Other" to "Autre",
        "Code copied" to "Code copi\u00E9",
        "Add me on Daily Logic \u2014 my code is " to "Ajoute-moi sur Daily Logic \u2014 mon code est ",
        "Request sent" to "Demande envoy\u00E9e",
        "Already added" to "D\u00E9j\u00E0 ajout\u00E9",
        "That's your own code" to "C'est ton propre code",
        "No player with that code" to "Aucun joueur avec ce code",
        "Slow down a moment" to "Doucement, attends un peu",
        "Couldn't add \u2014 try again" to "\u00C9chec de l'ajout \u2014 r\u00E9essaie",
        "Thanks \u2014 we'll take a look" to "Merci \u2014 on va regarder",
        "Couldn't save \u2014 try again" to "\u00C9chec de l'enregistrement \u2014 r\u00E9essaie",

        "Legal & data" to "L\u00E9gal & donn\u00E9es",
        "Privacy Policy" to "Politique de confidentialit\u00E9",
        "Terms of Use" to "Conditions d'utilisation",
        "Contact us" to "Nous contacter",
        "Delete my account & data" to "Supprimer mon compte & mes donn\u00E9es",
        "Deleting\u2026" to "Suppression\u2026",
        "Delete your account & data?" to "Supprimer ton compte & tes donn\u00E9es ?",
        "Delete everything" to "Tout supprimer",
        "This permanently removes your profile, friends, challenges and reports. This can't be undone." to "Cela supprime d\u00E9finitivement ton profil, tes amis, tes d\u00E9fis et tes signalements. C'est irr\u00E9versible.",
        "Your account was deleted" to "Ton compte a \u00E9t\u00E9 supprim\u00E9",
        "Couldn't delete \u2014 try again" to "\u00C9chec de la suppression \u2014 r\u00E9essaie",

        "Friends & duels" to "Amis & duels",
        "Duels" to "Duels",
        "No duels yet. Tap the swords on a friend to challenge them to the same puzzle." to "Pas encore de duel. Touche les \u00E9p\u00E9es sur un ami pour le d\u00E9fier sur le m\u00EAme puzzle.",
        "vs " to "contre ", "Won" to "Gagn\u00E9", "Lost" to "Perdu", "Tie" to "\u00C9galit\u00E9",
        "Expired" to "Expir\u00E9", "Waiting" to "En attente",
        "Challenge " to "D\u00E9fier ",
        "Send & play" to "Envoyer & jouer", "Sending\u2026" to "Envoi\u2026",
        "You're not friends yet" to "Vous n'\u00EAtes pas encore amis",
        "That game can't be challenged" to "Ce jeu ne peut pas \u00EAtre d\u00E9fi\u00E9",
        "Couldn't create \u2014 try again" to "\u00C9chec de la cr\u00E9ation \u2014 r\u00E9essaie",
        "Update the app to play this challenge" to "Mets l'app \u00E0 jour pour jouer ce d\u00E9fi",
        "You" to "Toi", "Opponent" to "Adversaire", "You won!" to "Tu as gagn\u00E9 !",
        "You lost" to "Tu as perdu", "It's a tie" to "\u00C9galit\u00E9",
        "Time submitted" to "Temps envoy\u00E9", "Submitting\u2026" to "Envoi\u2026",
        "Finished in " to "Fini en ",
        "Waiting for your opponent to play" to "En attente que ton adversaire joue",
        "Done" to "Termin\u00E9", "See all challenges" to "Voir tous les d\u00E9fis",

        "Live" to "En direct", "Reversi" to "Reversi",
        "Reversi (live)" to "Reversi (en direct)",
        "No live games. Start a Reversi match from a friend's menu." to "Aucune partie en direct. Lance un Reversi depuis le menu d'un ami.",
        "Online" to "En ligne", "Away" to "Absent",
        "Loading\u2026" to "Chargement\u2026",
        "Waiting for " to "En attente de ",
        " to accept\u2026" to " pour accepter\u2026",
        "'s turn" to " joue",
        "Invite declined" to "Invitation refus\u00E9e",
        "Invite expired" to "Invitation expir\u00E9e",
        "You won \u2014 opponent left" to "Tu gagnes \u2014 l'adversaire est parti",
        "Match ended" to "Partie termin\u00E9e",
        "Back home" to "Retour \u00E0 l'accueil",
        "Resign" to "Abandonner", "Cancel invite" to "Annuler l'invitation",
        "Resume" to "Reprendre", "wants to play" to "veut jouer",
        "Waiting\u2026" to "En attente\u2026", "Their turn" to "\u00C0 son tour",
        "Couldn't start \u2014 try again" to "\u00C9chec du lancement \u2014 r\u00E9essaie",
        "Stuck? See the solution" to "Bloqu\u00E9 ? Voir la solution",
        "See the solution?" to "Voir la solution ?",
        "Show me the answer" to "Montre-moi la r\u00E9ponse",
        "Keep trying" to "Continuer d'essayer",
        "This won't count as solved \u2014 it just shows what the answer was." to "\u00C7a ne comptera pas comme r\u00E9ussi \u2014 \u00E7a montre juste quelle \u00E9tait la r\u00E9ponse.",
        "Try again" to "R\u00E9essayer",

        "Guess the hidden word" to "Devine le mot cach\u00E9",
        "Guess the hidden word in 6 tries. After each guess: GREEN means the letter is in the right spot, ORANGE means it's in the word but the wrong spot, grey means it's not in the word. The word is in your app language; its length depends on the difficulty." to
            "Devine le mot cach\u00E9 en 6 essais. Apr\u00E8s chaque essai : VERT = la lettre est au bon endroit, ORANGE = elle est dans le mot mais au mauvais endroit, gris = elle n'y est pas. Le mot est dans la langue de l'app ; sa longueur d\u00E9pend de la difficult\u00E9.",
        "Type any word \u2014 you know how many letters it has." to "Tape n'importe quel mot \u2014 tu connais le nombre de lettres.",
        "Green = right spot \u00B7 orange = in the word, wrong spot. 6 tries." to "Vert = bon endroit \u00B7 orange = dans le mot, mauvais endroit. 6 essais.",

        "Memory" to "M\u00E9moire",
        "Tap 1 to 25 in order" to "Touche 1 \u00E0 25 dans l\u2019ordre",
        "Tap the ink color" to "Touche la couleur de l\u2019encre",
        "Reproduce the pattern" to "Reproduis le motif",
        "Count them fast" to "Compte-les vite",
        "Tap the numbers in order \u2014 1, 2, 3 \u2026 up to the highest \u2014 as fast as you can. A classic focus and speed trainer." to "Touche les nombres dans l\u2019ordre \u2014 1, 2, 3 \u2026 jusqu\u2019au plus grand \u2014 le plus vite possible. Un classique de l\u2019attention et de la vitesse.",
        "A color word is shown in a different ink. Tap the button matching the INK color \u2014 not what the word says." to "Un mot de couleur est \u00E9crit dans une autre couleur. Touche le bouton de la couleur de l\u2019encre \u2014 pas ce que dit le mot.",
        "Watch the cells that light up, then tap them all from memory. One more cell is added every round." to "Observe les cases qui s\u2019allument, puis touche-les toutes de m\u00E9moire. Une case de plus \u00E0 chaque manche.",
        "Count how many of the target shape are shown and tap the right number before the timer runs out." to "Compte combien de formes cibles sont affich\u00E9es et touche le bon nombre avant la fin du chrono.",
        "How many" to "Combien de", "Repeat the pattern" to "Reproduis le motif",
        "Red" to "Rouge", "Blue" to "Bleu", "Green" to "Vert", "Yellow" to "Jaune",
        "Purple" to "Violet", "Orange" to "Orange",
        "Tap the numbers in order: 1, then 2, then 3\u2026" to "Touche les nombres dans l\u2019ordre : 1, puis 2, puis 3\u2026",
        "Clear the whole grid as fast as you can." to "Vide toute la grille le plus vite possible.",
        "A color word is shown in a different ink color." to "Un mot de couleur est \u00E9crit dans une autre couleur.",
        "Tap the INK color \u2014 not what the word says." to "Touche la couleur de l\u2019encre \u2014 pas le mot.",
        "Cells light up for a moment \u2014 memorize them." to "Des cases s\u2019allument un instant \u2014 m\u00E9morise-les.",
        "Tap them all back. One more is added each round." to "Reproduis-les toutes. Une de plus \u00E0 chaque manche.",
        "Count how many of the target shape are shown." to "Compte combien de formes cibles sont affich\u00E9es.",
        "Tap the right number before the timer runs out." to "Touche le bon nombre avant la fin du chrono.",

        "For you" to "Pour toi",
        "Text size" to "Taille du texte", "Bold text" to "Texte en gras",
        "No puzzle solved that day" to "Aucune \u00E9nigme r\u00E9solue ce jour-l\u00E0"
    )
}
