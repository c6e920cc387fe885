package app.calmetec.dailylogic.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.SocialAvatar
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlBg
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.games.Reversi
import app.calmetec.dailylogic.games.ReversiBoard
import app.calmetec.dailylogic.games.ReversiWinner
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SocialService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Board, disc and loss colours are fixed rather than taken from the theme; LOST tints the Resign
 * label and a losing banner.
 */
private val FELT = Color(0xFF247A55)
private val GRID = Color(0xFF176B47)
private val BLACK_DISC = Color(0xFF1B1B1F)
private val WHITE_DISC = Color(0xFFF4F5F2)
private val LOST = Color(0xFFF4603E)

/**
 * The screen is driven by three remembered values: server polls fill match and board, and local
 * taps write to board first, then send the move to the server.
 */
@Composable
fun MatchScreen(app: AppState) {
    // An absent active match id becomes an empty string, which pollOnce treats as nothing to
    // fetch, so the screen then stays on its loading banner with the opening board.
    val matchId = app.activeMatchID ?: ""
    val scope = rememberCoroutineScope()
    // Holds the last server snapshot; it is null until the first successful poll, and every read
    // below falls back to a default while it is null.
    val match = remember { mutableStateOf<SocialService.MatchState?>(null) }
    // Starts from the opening position and is replaced by each server board, or by a locally
    // played move before the server confirms it.
    val board = remember { mutableStateOf(ReversiBoard.opening()) }
    // Set while a move or resignation is being sent; it blocks taps and makes polls keep the local
    // board instead of overwriting it.
    val busy = remember { mutableStateOf(false) }

    // Until the snapshot arrives the player is treated as black, which only affects which disc
    // count is emphasized, since no hints or taps are possible without a snapshot.
    val myColor = match.value?.my_color ?: ReversiBoard.BLACK
    // These are the statuses that end a match; the same list stops fetching in the polling loop
    // below.
    val terminal = match.value?.status in listOf("finished", "declined", "expired", "abandoned")
    // Move hints are computed only when the server says it is this player's turn in an active
    // match; in every other case the set is empty and no hints are drawn.
    val legal = if (match.value?.my_turn == true && match.value?.status == "active") {
        board.value.legalMoves(myColor).toSet()
    } else {
        emptySet()
    }

    // Light polling while the match is alive.
    LaunchedEffect(matchId) {
        // The loop runs as long as the effect lives and restarts if matchId changes; once a
        // terminal status is seen it keeps waking every 1800 ms but stops fetching.
        while (true) {
            if (match.value?.status !in listOf("finished", "declined", "expired", "abandoned")) {
                pollOnce(matchId, busy, match, board)
            }
            delay(1800)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(dlBg)
            .padding(horizontal = 20.dp)
            .padding(top = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(dlCard)
                    // Leaving an active match forfeits it; the opponent is told they won.
                    .clickable { if (match.value?.status == "active") scope.launch { forfeitThenLeave(matchId, app, scope) } else leave(app, scope) },
                contentAlignment = Alignment.Center,
            ) { DLIcon(DLIconName.BACK, size = 20.dp, color = dlInk, sw = 2.4f) }

            // Nothing about the opponent is shown until the first snapshot arrives.
            match.value?.let { m ->
                SocialAvatar(m.opp_avatar, m.opp_name, size = 36.dp)
                Column {
                    Text(m.opp_name, style = dl(15.5, DLWeight.heavy), color = dlInk, maxLines = 1)
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Box(
                            Modifier.size(7.dp).clip(CircleShape)
                                .background(if (m.opp_online) dlAcc else dlMut)
                        )
                        Text(
                            L(if (m.opp_online) "Online" else "Away"),
                            style = dl(11.5, DLWeight.medium),
                            color = dlMut,
                        )
                    }
                }
            }
            // The weighted spacer pushes the disc counter to the right edge of the header.
            Box(Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(dlCard)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Counts come from the displayed board, so they update as soon as a local move is
                // placed, before the server replies.
                DiscCount(BLACK_DISC, board.value.count(ReversiBoard.BLACK), myColor == ReversiBoard.BLACK)
                DiscCount(WHITE_DISC, board.value.count(ReversiBoard.WHITE), myColor == ReversiBoard.WHITE)
            }
        }

        // Turn / result banner.
        val (banner, bannerTint) = statusInfo(match.value)
        Text(
            banner,
            style = dl(15.0, DLWeight.bold),
            color = bannerTint,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .background(bannerTint.copy(alpha = 0.12f))
                .padding(vertical = 10.dp),
        )

        // The board.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            // Taking the smaller bound keeps the board square and fully visible whichever side of
            // the area is shorter.
            val side: Dp = minOf(maxWidth, maxHeight)
            Canvas(
                modifier = Modifier
                    .size(side)
                    .pointerInput(matchId, match.value?.version, busy.value) {
                        matchTap(myColor, scope, match, busy, board, matchId)
                    },
            ) {
                // Cells form an 8 by 8 grid: on a 320 px board each cell is 40 px, and index i
                // maps to row i / 8 and column i % 8, so index 27 is row 3, column 3.
                val cell = size.width / 8
                val gap = 2.dp.toPx()
                // The whole board is first painted in the grid colour; each felt square is then
                // inset by half the gap on every side, so the grid shows through as lines between
                // cells.
                drawRoundRect(GRID, cornerRadius = CornerRadius(10f))
                for (i in 0 until 64) {
                    val r = i / 8
                    val c = i % 8
                    drawRoundRect(
                        FELT,
                        topLeft = Offset(c * cell + gap / 2, r * cell + gap / 2),
                        size = Size(cell - gap, cell - gap),
                        cornerRadius = CornerRadius(3f),
                    )
                    val center = Offset(c * cell + cell / 2, r * cell + cell / 2)
                    when (board.value.cells[i]) {
                        // Discs use 38 percent of the cell as radius, 15.2 px on a 40 px cell,
                        // leaving a margin inside each square.
                        ReversiBoard.BLACK -> drawCircle(BLACK_DISC, radius = cell * 0.38f, center = center)
                        ReversiBoard.WHITE -> drawCircle(WHITE_DISC, radius = cell * 0.38f, center = center)
                        else -> {
                            // Empty cells in the legal set get a small translucent dot with 14
                            // percent of the cell as radius.
                            if (i in legal) {
                                drawCircle(Color.White.copy(alpha = 0.28f), radius = cell * 0.14f, center = center)
                            }
                        }
                    }
                }
            }
        }

        // Exactly one action area shows: Back home for terminal states, Resign while active,
        // Cancel invite while invited, and nothing for other statuses or before loading.
        if (terminal) {
            DLButton(L("Back home"), variant = DLButtonVariant.ACCENT) { leave(app, scope) }
        } else if (match.value?.status == "active") {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(dlCard)
                    .clickable {
                        scope.launch {
                            // State is checked again inside the coroutine because the snapshot may
                            // have changed since the click, and busy stops a second resignation
                            // from being sent.
                            val m = match.value ?: return@launch
                            if (m.status != "active" || busy.value) return@launch
                            busy.value = true
                            // Resigning hands the win to the opponent.
                            SocialService.move(matchId, m.version, m.board, false, "them")
                            busy.value = false
                            // Polling right after clearing busy lets the banner show the result
                            // without waiting for the next 1800 ms tick.
                            pollOnce(matchId, busy, match, board)
                        }
                    }
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(L("Resign"), style = dl(15.0, DLWeight.bold), color = LOST)
            }
        } else if (match.value?.status == "invited") {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        scope.launch {
                            // The screen is left only after the cancel request returns.
                            SocialService.cancelInvite(matchId)
                            leave(app, scope)
                        }
                    }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(L("Cancel invite"), style = dl(15.0, DLWeight.semibold), color = dlMut)
            }
        }
    }
}

/** Plays a tap on [cell] when it is a legal move of the player's turn. */
fun tap(
    myColor: Int,
    scope: CoroutineScope,
    match: MutableState<SocialService.MatchState?>,
    busy: MutableState<Boolean>,
    board: MutableState<ReversiBoard>,
    matchId: String,
    cell: Int,
) {
    // Taps are ignored before the first snapshot, out of turn, outside an active match or while
    // another send is pending.
    val s = match.value ?: return
    if (!s.my_turn || s.status != "active" || busy.value) return
    // A placement that would flip no discs is rejected before any state changes.
    if (board.value.flips(myColor, cell).isEmpty()) return
    // Place and resolve the move locally, then send it to the server.
    busy.value = true
    // The move is played on a copy, so the shown board changes only in the single assignment
    // below.
    val b = board.value.copy().also { it.place(myColor, cell) }
    // resolve decides who moves next, whether the game is over after this placement, and the
    // winner when it is.
    val (next, finished, winner) = Reversi.resolve(b, myColor)
    // True only when the game continues and the turn comes back to this player; it is sent as the
    // new turn flag.
    val iNext = !finished && next == myColor
    // An outcome is reported only on the final move, and always relative to this player.
    val outcome: String? = if (finished) outcomeString(winner, myColor) else null
    // Showing the move before the network call gives instant feedback; busy keeps polls from
    // replacing it until the send finishes.
    board.value = b
    Haptics.tap()
    scope.launch {
        // The version read before the move is sent together with the full new board.
        SocialService.move(matchId, s.version, b.cells.toList(), iNext, outcome)
        busy.value = false
        pollOnce(matchId, busy, match, board)
        // A win gets a second haptic tap, after the confirming poll.
        if (finished && outcome == "me") Haptics.tap()
    }
}

suspend fun pollOnce(
    matchId: String,
    busy: MutableState<Boolean>,
    match: MutableState<SocialService.MatchState?>,
    board: MutableState<ReversiBoard>,
) {
    // Polling is skipped when there is no match id or a send is in flight, so a poll cannot
    // overwrite a move in progress.
    if (matchId.isEmpty() || busy.value) return
    // A null response leaves both state values untouched, so a failed fetch keeps the last
    // snapshot on screen.
    val m = SocialService.getMatch(matchId) ?: return
    match.value = m
    // Take the server's board as is, unless a local move is in flight.
    if (!busy.value) board.value = ReversiBoard(m.board.toIntArray())
}

/**
 * Clears the active match first, starts a match list refresh without waiting for it, then
 * navigates home.
 */
fun leave(app: AppState, scope: CoroutineScope) {
    app.activeMatchID = null
    scope.launch { app.social.refreshMatches() }
    app.go(Screen.HOME)
}

@Composable
private fun DiscCount(color: Color, n: Int, mine: Boolean) {
    // The player's own colour is marked only by a heavier weight on its count; each swatch gets a
    // thin outline in the line colour.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Box(
            Modifier.size(16.dp).clip(CircleShape).background(color)
                .border(1.dp, dlLine, CircleShape)
        )
        Text(
            "$n",
            style = dl(15.0, if (mine) DLWeight.heavy else DLWeight.semibold),
            color = dlInk,
        )
    }
}

/**
 * Maps the winning colour to a result relative to this player: for a white player, a BLACK winner
 * gives "them", while a tie or a null winner gives "tie".
 */
private fun outcomeString(w: ReversiWinner?, myColor: Int): String = when (w) {
    ReversiWinner.BLACK -> if (myColor == ReversiBoard.BLACK) "me" else "them"
    ReversiWinner.WHITE -> if (myColor == ReversiBoard.WHITE) "me" else "them"
    ReversiWinner.TIE, null -> "tie"
}

/**
 * Returns the banner text and tint together; before the first snapshot it shows a muted loading
 * message.
 */
private fun statusInfo(m: SocialService.MatchState?): Pair<String, Color> {
    if (m == null) return Pair(L("Loading…"), dlMutStatic)
    val tint = when {
        // Finished and abandoned matches are tinted by outcome: accent for a win, LOST for a loss,
        // muted for anything else.
        m.status == "finished" || m.status == "abandoned" -> when (m.outcome) {
            "me" -> dlAcc
            "them" -> LOST
            else -> dlMutStatic
        }
        // Among the other states, only this player's turn in an active match gets the accent tint.
        m.my_turn && m.status == "active" -> dlAcc
        else -> dlMutStatic
    }
    // An abandoned match reads as a win only when the outcome is "me"; any status not listed here
    // gives an empty banner text.
    val text = when (m.status) {
        "invited" -> L("Waiting for ") + m.opp_name + L(" to accept…")
        "active" -> {
            if (m.my_turn) L("Your turn") else m.opp_name + L("'s turn")
        }
        "finished" -> when (m.outcome) {
            "me" -> L("You won!")
            "them" -> L("You lost")
            else -> L("It's a tie")
        }
        "abandoned" -> L(if (m.outcome == "me") "You won — opponent left" else "Match ended")
        "expired" -> L("Invite expired")
        "declined" -> L("Invite declined")
        else -> ""
    }
    return Pair(text, tint)
}

/**
 * A fixed grey for neutral banner states; as a top-level property it can be declared after the
 * functions that use it.
 */
private val dlMutStatic = Color(0xFF8A8F98)
