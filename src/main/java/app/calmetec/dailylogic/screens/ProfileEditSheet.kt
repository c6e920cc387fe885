package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.components.DLChip
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.SocialAvatar
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.model.L
import kotlinx.coroutines.launch

/** Profile sheet: a username and an avatar, saved through [saveProfileEdit]; back to the hub after. */
@Composable
fun ProfileEditSheet(app: AppState) {
    val social = app.social
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(social.profile?.username ?: "") }
    val avatar = remember { mutableStateOf(social.profile?.avatar ?: 0) }
    val saving = remember { mutableStateOf(false) }
    val trimmed = name.value.trim()
    // The rule shown under the field: 3–20 characters, letters, numbers and spaces.
    val valid = trimmed.length in 3..20 && trimmed.all { it.isLetterOrDigit() || it == ' ' }
    val back = { app.activeSheet = SheetKind.SOCIAL }

    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp), contentAlignment = Alignment.Center) {
            Box(Modifier.size(36.dp, 5.dp).clip(RoundedCornerShape(2.5.dp)).background(dlOverlay(13.0)))
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 40.dp)) {
            Row(Modifier.fillMaxWidth().padding(bottom = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(L(if (social.hasProfile) "Edit profile" else "Create your profile"), color = dlInk, style = dl(21.0, DLWeight.heavy, -0.02))
                Box(Modifier.weight(1f))
                DLChip(icon = DLIconName.X, bg = dlOverlay(5.0)) { back() }
            }
            Text(L("Username"), color = dlInk, style = dl(15.0, DLWeight.heavy), modifier = Modifier.padding(bottom = 8.dp))
            TextInput(name, Modifier.fillMaxWidth())
            Text(L("3–20 characters · letters, numbers, spaces"), color = dlMut, style = dl(12.5, DLWeight.medium),
                modifier = Modifier.padding(top = 6.dp))

            Text(L("Pick an avatar"), color = dlInk, style = dl(15.0, DLWeight.heavy), modifier = Modifier.padding(top = 22.dp, bottom = 10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The avatar palette has eight colors.
                (0 until 8).forEach { i ->
                    Box(
                        Modifier
                            .clip(CircleShape)
                            .border(2.5.dp, if (avatar.value == i) dlInk else Color.Transparent, CircleShape)
                            .clickable { avatar.value = i }
                            .padding(3.dp),
                    ) { SocialAvatar(i, trimmed, size = 30.dp) }
                }
            }

            DLButton(
                L(if (saving.value) "Saving…" else "Save"),
                modifier = Modifier.padding(top = 26.dp).alpha(if (valid) 1f else 0.5f),
            ) {
                if (valid && !saving.value) {
                    saving.value = true
                    scope.launch { saveProfileEdit(social, trimmed, back, app, avatar, saving) }
                }
            }
            DLButton(L("Cancel"), modifier = Modifier.padding(top = 10.dp), variant = DLButtonVariant.SOFT) { back() }
        }
    }
}
