package app.calmetec.dailylogic.support

import app.calmetec.dailylogic.model.Prefs

/**
 * The secret the social server hands out with a new profile, persisted across launches.
 * Null when there is none; setting null forgets it.
 */
object SocialSecret {
    private const val KEY = "dl.socialSecret"
    var value: String?
        get() = Prefs.getString(KEY)
        set(v) = Prefs.setString(KEY, v)
}
