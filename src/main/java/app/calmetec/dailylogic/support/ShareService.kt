package app.calmetec.dailylogic.support

import android.content.Context
import android.content.Intent

/** Shares text through the system share sheet. */
object ShareService {
    fun shareText(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(send, null))
    }
}
