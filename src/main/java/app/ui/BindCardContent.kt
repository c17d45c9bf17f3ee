package app.ui

import android.content.Context
import app.bind.BindStatus
import app.bind.PrototypeConfig
import java.text.DateFormat
import java.util.Date
import q.D_2
import x.X_2
import x.Z_2
import x.a0_2
import x.h
import x.k
import x.l
import x.s_2
import x.s
import z.H
import z.M
import z.O
import z.P
import z.R
import z.T
import z.a
import z.f0
import z.l
import z.n
import z.o
import z.r
import z.u0_2
import z.y

/**
 * Информация о привязке.
 */
class BindCardContent(
    val bindInfo: BindStatus,
    val bindState: PrototypeConfig,
    val context: Context
) : Function3<q.q_2, z.o_2, Int, Unit> {

    /**
     * A padded column: title, summary, an optional notice, an optional import time, a hint, then a
     * row with restart and clear buttons.
     */
    override fun invoke(
        scope: q.q_2,
        composer: z.o_2,
        changed: Int
    ) {
        if ((changed and 0x51) == 16 && composer.y()) {
            composer.M()
        } else {
            val modifier = L.i_2.b
            // 16 pads the column. 12 spaces the children of both the column and the row.
            val paddedModifier = androidx.compose.foundation.layout.a_2.d(modifier, 16f)
            val spacing = 12f

            // Колонка с содержимым карточки.
            val columnArrangement = q.e_2(spacing)
            composer.R(-483455358)
            val columnPolicy = q.p_2.a(columnArrangement, composer)
            composer.R(-1323940314)
            val columnKeyHash = composer.P
            val columnLocals = composer.o()
            val nodeFactory = d0.i_2.b
            val columnUpdate = b0.J_2.f(paddedModifier)
            // Computed once and reused for the row. nodeFactory and the three setters are shared
            // too.
            val validApplier = composer.a is z.d_2
            if (!validApplier) {
                z.p_2.C()
            }
            composer.T()
            if (composer.O) {
                composer.n(nodeFactory)
            } else {
                composer.f0()
            }
            val setMeasurePolicy = d0.i_2.e
            z.p_2.L(columnPolicy, setMeasurePolicy, composer)
            val setLocals = d0.i_2.d
            z.p_2.L(columnLocals, setLocals, composer)
            val setKeyHash = d0.i_2.f
            if (composer.O || composer.H() != columnKeyHash) {
                B1.e_2.n(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            columnUpdate.invoke(u0_2(composer), composer, 0)
            composer.R(2058660585)

            val typography = a0_2.a
            val titleStyle = (composer.l(typography) as Z_2).h
            X_2.b(
                "Binding", null, 0L, 0L, null, p0.k_2.m, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle,
                composer, 196614, 0, 65502
            )
            X_2.b(
                bindInfo.summary, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                (composer.l(typography) as Z_2).k, composer, 0, 0, 65534
            )

            // Each r(false) below runs whether or not its line was drawn.
            composer.R(1157064912)
            if (!u1.n_2.k0(bindInfo.notice)) {
                val noticeStyle = (composer.l(typography) as Z_2).l
                val noticeColor = (composer.l(x.o_2.a) as x.m_2).s
                X_2.b(
                    bindInfo.notice, null, noticeColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    noticeStyle, composer, 0, 0, 65530
                )
            }
            composer.r(false)

            composer.R(1157074713)
            val importedAt = bindInfo.importedAtEpochMs
            if (importedAt != null) {
                // DateFormat.getDateTimeInstance formats in the default locale and time zone.
                // importedAt is epoch milliseconds.
                val importedText = "Imported at ${DateFormat.getDateTimeInstance().format(Date(importedAt))}"
                val importedStyle = (composer.l(typography) as Z_2).l
                X_2.b(
                    importedText, null, (composer.l(x.o_2.a) as x.m_2).s, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, importedStyle, composer, 0, 0, 65530
                )
            }
            composer.r(false)

            // The hint switches on the config's isConfigured, not on the status.
            val hint = if (bindState.isConfigured) {
                "On a desktop browser, open bindportal.example, enter QQ AppID and AppSecret, then scan the bind QR with your phone camera."
            } else {
                "This public shell is waiting for a bind session. Open bindportal.example on a desktop browser and scan the generated QR."
            }
            val hintStyle = (composer.l(typography) as Z_2).l
            X_2.b(
                hint, null, (composer.l(x.o_2.a) as x.m_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, hintStyle, composer, 0, 0, 65530
            )

            // Строка с кнопками перезапуска и сброса привязки.
            val rowArrangement = q.e_2(spacing)
            composer.R(693286680)
            val rowPolicy = D_2.a(rowArrangement, L.a_2.j, composer)
            composer.R(-1323940314)
            val rowKeyHash = composer.P
            val rowLocals = composer.o()
            val rowUpdate = b0.J_2.f(modifier)
            if (!validApplier) {
                z.p_2.C()
            }
            composer.T()
            if (composer.O) {
                composer.n(nodeFactory)
            } else {
                composer.f0()
            }
            z.p_2.L(rowPolicy, setMeasurePolicy, composer)
            z.p_2.L(rowLocals, setLocals, composer)
            if (composer.O || composer.H() != rowKeyHash) {
                B1.e_2.n(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            rowUpdate.invoke(u0_2(composer), composer, 0)
            composer.R(2058660585)
            // Restart takes isConfigured from the config and clear takes hasBoundConfig from the
            // status, so the two can differ.
            s_2.e(
                ServiceActionLambda(context, 0), null, bindState.isConfigured, null, null, null, null, null, null,
                MainActivityLambdas.restartButtonContent, composer, 805306368
            )
            s_2.e(
                ServiceActionLambda(context, 1), null, bindInfo.hasBoundConfig, null, null, null, null, null, null,
                MainActivityLambdas.clearButtonContent, composer, 805306368
            )
            // These eight closing calls match the six R and two T calls opened for the column and
            // the row. Adding or removing a group there needs a matching change here.
            composer.r(false)
            composer.r(true)
            composer.r(false)
            composer.r(false)
            composer.r(false)
            composer.r(true)
            composer.r(false)
            composer.r(false)
        }
    }
}
