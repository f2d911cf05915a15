/*
 * Converts notice type codes to and from localized display text. toStringRes maps a code to its
 * string resource, and fromLocalized reverses that by comparing the given text with each resolved
 * resource. A new code therefore needs a constant, an entry in All and a branch in both when
 * expressions. DebtorLink is a separate list of plain category labels that have no resources.
 */
package app.notice.type

import android.content.Context
import androidx.annotation.StringRes
import app.telnofen.R

class NoticeTypes {
    companion object {
        private const val AN = "AN"
        private const val CPQ = "CPQ"
        private const val DIS = "DIS"
        private const val EOI = "EOI"
        private const val FCO = "FCO"
        private const val ITP = "ITP"
        private const val ITQ = "ITQ"
        private const val ITR = "ITR"
        private const val NOI = "NOI"
        private const val PTE = "PTE"
        private const val RFC = "RFC"
        private const val RFI = "RFI"
        private const val RFIP = "RFIP"
        private const val RFP = "RFP"
        private const val RFQ = "RFQ"
        private const val RFT = "RFT"
        private const val ROI = "ROI"

        /**
         * Any list built from this keeps the order given here.
         */
        val All = listOf(AN, CPQ, DIS, EOI, FCO, ITP, ITQ, ITR, NOI, PTE, RFC, RFI, RFIP, RFP, RFQ, RFT, ROI)

        /**
         * None of these labels is a code, so toStringRes returns 0 for each of them.
         */
        val DebtorLink = listOf(
            "Applications for Winding up/Liquidations",
            "Appointment/Release of Liquidators",
            "Appointment/Release of Receivers & Managers",
            "Bankruptcies",
            "Cessation of Business in New Zealand",
            "Court Liquidation",
            "Creditor Application",
            "Debtor Application",
            "General Notices",
            "Other",
            "Removals",
            "Voluntary Liquidation"
        )

        /**
         * Unknown text gives 0, which is never a valid resource id, and passing it to getString
         * throws. For example, RFQ gives R.string.type_rfq.
         */
        @StringRes
        fun toStringRes(type: String): Int = when (type) {
            AN -> R.string.type_an
            CPQ -> R.string.type_cpq
            DIS -> R.string.type_dis
            EOI -> R.string.type_eoi
            FCO -> R.string.type_fco
            ITP -> R.string.type_itp
            ITQ -> R.string.type_itq
            ITR -> R.string.type_itr
            NOI -> R.string.type_noi
            PTE -> R.string.type_pte
            RFC -> R.string.type_rfc
            RFI -> R.string.type_rfi
            RFIP -> R.string.type_rfip
            RFP -> R.string.type_rfp
            RFQ -> R.string.type_rfq
            RFT -> R.string.type_rft
            ROI -> R.string.type_roi
            else -> 0
        }

        /**
         * Matching is exact against the current locale's text, and the first equal branch wins.
         * Text that matches no branch comes back unchanged, so a raw code such as RFQ is returned
         * as RFQ.
         */
        fun fromLocalized(context: Context, type: String): String = when (type) {
            context.getString(R.string.type_an) -> AN
            context.getString(R.string.type_cpq) -> CPQ
            context.getString(R.string.type_dis) -> DIS
            context.getString(R.string.type_eoi) -> EOI
            context.getString(R.string.type_fco) -> FCO
            context.getString(R.string.type_itp) -> ITP
            context.getString(R.string.type_itq) -> ITQ
            context.getString(R.string.type_itr) -> ITR
            context.getString(R.string.type_noi) -> NOI
            context.getString(R.string.type_pte) -> PTE
            context.getString(R.string.type_rfc) -> RFC
            context.getString(R.string.type_rfi) -> RFI
            context.getString(R.string.type_rfip) -> RFIP
            context.getString(R.string.type_rfp) -> RFP
            context.getString(R.string.type_rfq) -> RFQ
            context.getString(R.string.type_rft) -> RFT
            context.getString(R.string.type_roi) -> ROI
            else -> type
        }
    }
}
