package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.components.DLChip
import app.calmetec.dailylogic.components.DLScreen
import app.calmetec.dailylogic.components.DLSectionTitle
import app.calmetec.dailylogic.design.DL
import app.calmetec.dailylogic.design.DLGlyph
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOnInk
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPop
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.gameGradient
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.GameInfo
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import java.util.Calendar

/** Home: today's daily puzzle, the streak week, plays left, Happy Hour and the grid of games. */
@Composable
fun HomeScreen(app: AppState) {
    val daily = DailySeed.dailyGame.info
    DLScreen {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Header(app)

            // happyHourTick is bumped on foreground; reading it here recomposes the banner then.
            if (app.happyHourTick >= 0 && app.inHappyHour) {
                HappyHourBanner(app, Modifier.padding(top = 18.dp))
            }

            DailyCard(app, daily, Modifier.padding(top = 18.dp))

            StreakCard(app, Modifier.padding(top = 14.dp))

            PlaysLeftRow(app, Modifier.padding(top = 14.dp))

            DLSectionTitle(L("All puzzles"))
            // The Plus tile closes the grid for players without Logic+.
            val items: List<HomeGridItem> = GameId.allCases.map { HomeGridItem.Game(it.info) } +
                if (app.isPlus) emptyList() else listOf(HomeGridItem.Plus)
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items.chunked(2).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        row.forEach { item ->
                            when (item) {
                                is HomeGridItem.Game -> GameTile(app, item.info, Modifier.weight(1f))
                                HomeGridItem.Plus -> PlusTile(app, Modifier.weight(1f))
                            }
                        }
                        // A lone last tile keeps half the width.
                        if (row.size == 1) Box(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun Header(app: AppState) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(DLLoc.weekday(DailySeed.today), color = dlMut, style = dl(15.0, DLWeight.semibold))
            Text(DLLoc.monthDay(DailySeed.today), color = dlInk, style = dl(30.0, DLWeight.heavy, -0.03))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DLChip(icon = DLIconName.PEOPLE) { Haptics.tap(); app.activeSheet = SheetKind.SOCIAL }
            DLChip(icon = DLIconName.BARS) { Haptics.tap(); app.activeSheet = SheetKind.STATS }
            DLChip(icon = DLIconName.GEAR) { Haptics.tap(); app.activeSheet = SheetKind.SETTINGS }
        }
    }
}

@Composable
private fun HappyHourBanner(app: AppState, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(dlAccTint(15.0))
            .padding(horizontal = 16.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DLIcon(DLIconName.SPARK, 20.dp, dlAcc)
        Column {
            Text(L("Happy hour \uD83C\uDF89"), color = dlInk, style = dl(15.5, DLWeight.heavy))
            Text(
                DLLoc.happyHourSub(app.happyHourRemaining, app.happyHourMinutesLeft),
                color = dlMut, style = dl(13.0, DLWeight.semibold),
            )
        }
    }
}

@Composable
private fun DailyCard(app: AppState, info: GameInfo, modifier: Modifier = Modifier) {
    val press = remember { MutableInteractionSource() }
    val solved = app.solvedToday
    Box(
        modifier
            .fillMaxWidth()
            .dlPress(press)
            .clip(RoundedCornerShape(DL.radius))
            .background(gameGradient(info.gradTop, info.gradBottom))
            .clickable(interactionSource = press, indication = null) { Haptics.tap(); app.tapGame(info.id) }
            .padding(20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                DLLoc.dailyHash(), color = dlColor(0x171715), style = dl(11.5, DLWeight.heavy),
                modifier = Modifier.clip(CircleShape).background(Color.White).padding(horizontal = 10.dp, vertical = 4.dp),
            )
            Text(L(info.name), color = Color.White, style = dl(30.0, DLWeight.heavy, -0.03), modifier = Modifier.padding(top = 10.dp))
            Text(L(info.desc), color = Color.White.copy(alpha = 0.85f), style = dl(14.5, DLWeight.semibold))
            Row(
                Modifier.padding(top = 14.dp).clip(CircleShape).background(Color.White).padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DLIcon(if (solved) DLIconName.CHECK else DLIconName.NEXT, 15.dp, dlColor(0x171715), sw = 2.6f)
                Text(
                    if (solved) L("Solved!") else L("Play today\u2019s puzzle"),
                    color = dlColor(0x171715), style = dl(14.5, DLWeight.bold),
                )
            }
        }
        DLGlyph(info.id, 64.dp, modifier = Modifier.align(Alignment.TopEnd))
    }
}

/** The current calendar week, first day as the device calendar has it. */
private fun currentWeek(): List<WeekDay> {
    val todayKey = DailySeed.todayKey
    val cal = Calendar.getInstance()
    cal.time = DailySeed.today
    cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
    // Setting the day of week can land in the next week when today is before firstDayOfWeek.
    if (DailySeed.key(cal.time) > todayKey) cal.add(Calendar.DAY_OF_YEAR, -7)
    return List(7) {
        val d = cal.time
        val key = DailySeed.key(d)
        cal.add(Calendar.DAY_OF_YEAR, 1)
        WeekDay(DLLoc.weekday(d).take(1), Calendar.getInstance().apply { time = d }.get(Calendar.DAY_OF_MONTH), key, key == todayKey)
    }
}

@Composable
private fun StreakCard(app: AppState, modifier: Modifier = Modifier) {
    val week = currentWeek()
    val todayKey = DailySeed.todayKey
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DL.radius))
            .background(dlCard)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            DLIcon(DLIconName.FLAME, 18.dp, dlColor(0xF4603E))
            Text(DLLoc.daysValue(app.streak), color = dlInk, style = dl(17.0, DLWeight.heavy))
            Text(L("Streak"), color = dlMut, style = dl(14.0, DLWeight.semibold))
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            week.forEachIndexed { i, day ->
                val solved = app.stats.solvedDays.contains(day.key)
                // Later days of the week are dimmed; keys compare in date order.
                val future = day.key > todayKey
                Column(
                    Modifier.alpha(if (future) 0.45f else 1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(day.letter, color = dlMut, style = dl(12.0, DLWeight.bold))
                    Box(
                        (if (solved) Modifier.dlPop(i * 60) else Modifier)
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(if (solved) dlAcc else dlOverlay(5.0))
                            .then(if (day.isToday) Modifier.border(2.dp, dlInk, CircleShape) else Modifier),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (solved) DLIcon(DLIconName.CHECK, 15.dp, Color.White, sw = 3f)
                        else Text(day.number.toString(), color = dlInk, style = dl(13.0, DLWeight.bold))
                    }
                }
            }
        }
    }
}

@Composable
private fun PlaysLeftRow(app: AppState, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(dlCard)
            .padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Logic+ has no limit, so the count reads "Unlimited" instead of Int.MAX_VALUE.
        if (app.isPlus) {
            DLIcon(DLIconName.SPARK, 16.dp, dlAcc)
            Text(L("Logic+ member"), color = dlInk, style = dl(14.5, DLWeight.bold), modifier = Modifier.padding(start = 8.dp).weight(1f))
            Text(L("Unlimited"), color = dlAcc, style = dl(14.0, DLWeight.heavy), modifier = Modifier.padding(end = 8.dp))
        } else {
            Text(DLLoc.playsLeft(app.playsLeft), color = dlInk, style = dl(14.5, DLWeight.bold), modifier = Modifier.weight(1f))
            DLChip(label = L("Get more"), bg = dlInk, color = dlOnInk, fontSize = 14.0, size = 38.dp) {
                Haptics.tap(); app.activeSheet = SheetKind.MORE
            }
        }
    }
}

@Composable
private fun GameTile(app: AppState, info: GameInfo, modifier: Modifier = Modifier) {
    val press = remember { MutableInteractionSource() }
    Column(
        modifier
            .height(150.dp)
            .dlPress(press)
            .clip(RoundedCornerShape(24.dp))
            .background(gameGradient(info.gradTop, info.gradBottom))
            .clickable(interactionSource = press, indication = null) { Haptics.tap(); app.tapGame(info.id) }
            .padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        DLGlyph(info.id, 40.dp)
        Column {
            Text(L(info.name), color = Color.White, style = dl(16.5, DLWeight.heavy, -0.01), maxLines = 1)
            Text(L(info.tag), color = Color.White.copy(alpha = 0.8f), style = dl(12.5, DLWeight.semibold), maxLines = 1)
        }
    }
}

@Composable
private fun PlusTile(app: AppState, modifier: Modifier = Modifier) {
    val press = remember { MutableInteractionSource() }
    Column(
        modifier
            .height(150.dp)
            .dlPress(press)
            .clip(RoundedCornerShape(24.dp))
            .background(dlInk)
            .clickable(interactionSource = press, indication = null) { Haptics.tap(); app.go(Screen.PAYWALL) }
            .padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        DLIcon(DLIconName.SPARK, 34.dp, dlAcc)
        Column {
            Text("Logic+", color = dlOnInk, style = dl(16.5, DLWeight.heavy, -0.01))
            Text(L("Unlimited puzzles"), color = dlOnInk.copy(alpha = 0.7f), style = dl(12.5, DLWeight.semibold), maxLines = 1)
        }
    }
}
