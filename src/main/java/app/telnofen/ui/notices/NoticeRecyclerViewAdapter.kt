/*
 * Shows one notice per page in a RecyclerView, fetching each notice by id from a suspending data
 * source and filling a details layout once the fetch returns. The adapter owns a main-thread
 * coroutine scope: onBindViewHolder reads the id for its position, launches the lookup in that
 * scope and, on success, writes each notice field into the holder's binding, hiding fields that
 * are null, blank or not shown. Text taken from the notice is HTML-escaped with encodeHtml before
 * it is wrapped in bold labels and converted by htmlToSpanned; the description is the one field
 * passed through unescaped, so its markup is rendered. Lookup failures go to Crashlytics and are
 * shown with a Snackbar. getNotice and getTitle offer the same lookup and a page caption by
 * position without binding any view.
 */
package app.telnofen.ui.notices

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.client.NoticeDataSource
import app.telnofen.main.binding.ContentNoticeDetailsBinding
import app.telnofen.async.TextFormatUtils.formatDateTime
import app.telnofen.async.TextFormatUtils.htmlToSpanned
import app.telnofen.model.Notice
import app.search.view.CustomSelectionCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.time.OffsetDateTime
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * One page exists per entry in ids, in the same order. Holders are created empty and filled only
 * when their asynchronous lookup completes.
 */
class NoticeRecyclerViewAdapter (private val mainActivity: MainActivity, private val notices: NoticeDataSource, private val ids: LongArray) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope  {

    /**
     * MainScope runs its coroutines on the Android main dispatcher, so the view updates made
     * inside launch happen on the UI thread.
     */
    private val scope = MainScope()

    /**
     * Implementing CoroutineScope by delegating to scope lets the bare launch calls in this class
     * start coroutines in that main scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * TextUtils.htmlEncode escapes characters such as <, >, & and quotes. Notice text is then
     * shown as plain text when the built string goes through htmlToSpanned, and a quote in an
     * address cannot close an href attribute early.
     */
    private fun encodeHtml(value: Any?): String = TextUtils.htmlEncode(value.toString())

    /**
     * Inflates the notice details layout and wraps it in a [NoticePageViewHolder].
     *
     * @param parent the view group the new view will be attached to
     * @param viewType the view type of the new view
     *
     * @return [RecyclerView.ViewHolder] which is the view holder for notice details header
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView adds the holder's view to itself when it
        // lays the page out.
        val binding = ContentNoticeDetailsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NoticePageViewHolder(binding, notices, mainActivity)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates NoticePageViewHolder.
        val headerHolder = holder as NoticePageViewHolder
        // The id is read before launching, so the lookup is tied to the position this bind call
        // was made for, even if the list scrolls while it runs.
        val id = ids[position]
        // Declared outside the coroutine and captured by it. Because a captured var cannot be
        // smart-cast, the field reads below that go through notice itself use notice!!.
        var notice: Notice? = null
        // notices.get suspends, so the lookup runs in this adapter's main scope and the holder is
        // filled when it finishes, without holding the calling thread.
        launch {
            // On failure the exception is sent to Crashlytics, the user sees a generic error, the
            // notice system is asked to refresh, and the holder is left as it is.
            notice = try {
                notices.get(id)
            } catch (e: Exception) {
                // The message is logged first so it appears in the Crashlytics breadcrumbs
                // alongside the recorded exception.
                FirebaseCrashlytics.getInstance().log("NoticeRecyclerViewAdapt.instantiateItem Error: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                Snackbar.make(mainActivity.navigationView, R.string.generic_error, Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok) { }
                    .show()
                mainActivity.authenticate()
                // This only ends the launched coroutine; onBindViewHolder itself returned as soon
                // as launch was called.
                return@launch
            }
        // A holder rebound to another page while the lookup ran is left to that page's lookup.
        if (headerHolder.layoutPosition != position) return@launch
        // A null result from notices.get is handled the same way as a thrown exception.
        if (notice == null) {
            Snackbar.make(mainActivity.navigationView, R.string.generic_error, Snackbar.LENGTH_LONG)
                .setAction(R.string.ok) { }
                .show()
            mainActivity.authenticate()
        } else {
            // Inside run the Notice is the receiver, so title, address, closing and the other
            // names below are its properties.
            notice?.run {
                val binding = headerHolder.binding
                // A recycled page may have fields hidden for the notice it showed before.
                (binding.noticeDetailsTitle.parent as ViewGroup).children.forEach { it.visibility = View.VISIBLE }
                binding.noticeDetailsTitle.text = title
                binding.noticeDetailsTitle.customSelectionActionModeCallback =
                    CustomSelectionCallback(binding.noticeDetailsTitle, headerHolder.mainActivity)
                // The branches are tried in order, so a notice flagged both cancelled and future
                // opportunity shows Notice Cancelled. The status line is hidden only when neither
                // flag is set.
                when {
                    isCancelled -> {
                        binding.noticeDetailsStatus.text = htmlToSpanned("<b>Notice Cancelled</b>")
                        binding.noticeDetailsStatus.customSelectionActionModeCallback = CustomSelectionCallback(binding.noticeDetailsStatus, headerHolder.mainActivity)
                    }
                    isFutureOpportunity -> {
                        binding.noticeDetailsStatus.text = htmlToSpanned("<b>Future Opportunity</b>")
                        binding.noticeDetailsStatus.customSelectionActionModeCallback = CustomSelectionCallback(binding.noticeDetailsStatus, headerHolder.mainActivity)
                    }
                    else -> {
                        binding.noticeDetailsStatus.visibility = View.GONE
                    }
                }
                // The href prefers the notice's own address and falls back to the source address,
                // while the visible text does the reverse. For example, with address "a" and
                // source address "b", the link points to "a" and reads "b".
                val url = StringBuilder()
                url.append("<a href=\"").append(encodeHtml(address ?: source?.address)).append("\">")
                    .append(encodeHtml(source?.address ?: address)).append("</a>")
                binding.noticeDetailsHyperlink.text = htmlToSpanned(url.toString())
                binding.noticeDetailsHyperlink.customSelectionActionModeCallback =
                    CustomSelectionCallback(
                        binding.noticeDetailsHyperlink,
                        headerHolder.mainActivity
                    )
                // Without LinkMovementMethod the anchor would be styled as a link but taps on it
                // would not be handled.
                binding.noticeDetailsHyperlink.movementMethod = LinkMovementMethod.getInstance()
                // isNullOrBlank hides the field for null, empty and whitespace-only descriptions
                // alike. Otherwise the description goes to htmlToSpanned unescaped, so any tags in
                // it are rendered.
                if (description.isNullOrBlank()) {
                    binding.noticeDetailsDescription.visibility = View.GONE
                } else {
                    binding.noticeDetailsDescription.text = htmlToSpanned(description)
                    binding.noticeDetailsDescription.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsDescription,
                            headerHolder.mainActivity
                        )
                }
                if (closing != null) {
                    //If current date/time is present or past, set "Closed:" prefix
                    if (closing!! > OffsetDateTime.now()) {
                        // OffsetDateTime comparison is strict, so a closing time equal to the
                        // current instant falls into the Closed branch. now() uses the device
                        // clock and its default offset.
                        binding.noticeDetailsClosing.text =
                            htmlToSpanned("<b>Closing:</b> ${formatDateTime(closing)}")
                    } else {
                        binding.noticeDetailsClosing.text =
                            htmlToSpanned("<b>Closed:</b> ${formatDateTime(closing)}")
                    }
                    binding.noticeDetailsClosing.customSelectionActionModeCallback =
                        CustomSelectionCallback(binding.noticeDetailsClosing, headerHolder.mainActivity)
                } else {
                    binding.noticeDetailsClosing.visibility = View.GONE
                }
                if (reference == null) {
                    binding.noticeDetailsReference.visibility = View.GONE
                } else {
                    // Only references shorter than 32 characters are shown: a 31-character
                    // reference appears, while one of 32 or more hides the field just as a null
                    // would.
                    if (reference!!.length < 32) {
                        binding.noticeDetailsReference.text =
                            htmlToSpanned("<b>Reference:</b> ${encodeHtml(notice!!.reference)}")
                        binding.noticeDetailsReference.customSelectionActionModeCallback =
                            CustomSelectionCallback(
                                binding.noticeDetailsReference,
                                headerHolder.mainActivity
                            )
                    } else {
                        binding.noticeDetailsReference.visibility = View.GONE
                    }
                }
                if (noticeType.isNullOrBlank()) {
                    binding.noticeDetailsNoticeType.visibility = View.GONE
                } else {
                    binding.noticeDetailsNoticeType.text =
                        htmlToSpanned("<b>Notice Type:</b> ${encodeHtml(notice!!.noticeType)}")
                    binding.noticeDetailsNoticeType.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsNoticeType,
                            headerHolder.mainActivity
                        )
                }
                if (regions.isNullOrBlank()) {
                    binding.noticeDetailsRegions.visibility = View.GONE
                } else {
                    // Line endings are normalised before joining: \r\n is replaced before lone \r,
                    // otherwise each \r\n would become two breaks. For example, "North\r\nSouth\n"
                    // trims to "North\nSouth" and shows as "North, South".
                    binding.noticeDetailsRegions.text = htmlToSpanned(
                        "<b>Regions:</b> " +
                            encodeHtml(regions!!.replace("\r\n","\n").replace("\r","\n").trim().replace("\n",", "))
                    )
                    binding.noticeDetailsRegions.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsRegions,
                            headerHolder.mainActivity
                        )
                }
                if (customerReference.isNullOrBlank()) {
                    binding.noticeDetailsCustomerReference.visibility = View.GONE
                } else {
                    binding.noticeDetailsCustomerReference.text =
                        htmlToSpanned("<b>Customer Reference:</b> ${encodeHtml(notice!!.customerReference)}")
                    binding.noticeDetailsCustomerReference.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsCustomerReference,
                            headerHolder.mainActivity
                        )
                }
                if (contactDetails.isNullOrBlank()) {
                    binding.noticeDetailsContactDetails.visibility = View.GONE
                } else {
                    // Newlines become <br> only after encoding, so these tags survive while any
                    // markup in the text itself is escaped. Normalising and trimming first stops
                    // leading or trailing line breaks from adding empty lines.
                    val details = encodeHtml(contactDetails!!.replace("\r\n","\n").replace("\r","\n").trim()).replace("\n","<br>")
                    if (details.endsWith("<br>",true)) {
                        binding.noticeDetailsContactDetails.text =
                            htmlToSpanned("<b>Contact Details</b><br>" + details)
                    } else {
                        binding.noticeDetailsContactDetails.text =
                            htmlToSpanned("<b>Contact Details:</b> " + details)
                    }
                    binding.noticeDetailsContactDetails.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsContactDetails,
                            headerHolder.mainActivity
                        )
                }
                if (awardDetails.isNullOrBlank()) {
                    binding.noticeDetailsAwardDetails.visibility = View.GONE
                } else {
                    // Built the same way as the contact details: normalise line endings, trim,
                    // escape, then turn each newline into a <br> break.
                    val details = encodeHtml(awardDetails!!.replace("\r\n","\n").replace("\r","\n").trim()).replace("\n","<br>")
                    if (details.endsWith("<br>",true)) {
                        binding.noticeDetailsAwardDetails.text =
                            htmlToSpanned("<b>Award Details</b><br>" + details)
                    } else {
                        binding.noticeDetailsAwardDetails.text =
                            htmlToSpanned("<b>Award Details:</b> " + details)
                    }
                    binding.noticeDetailsAwardDetails.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsAwardDetails,
                            headerHolder.mainActivity
                        )
                }
                // A null award date hides the field; otherwise formatDateTime renders it after the
                // bold label.
                if (awarded == null) {
                    binding.noticeDetailsAwarded.visibility = View.GONE
                } else {
                    binding.noticeDetailsAwarded.text =
                        htmlToSpanned("<b>Awarded:</b> ${formatDateTime(awarded)}")
                    binding.noticeDetailsAwarded.customSelectionActionModeCallback =
                        CustomSelectionCallback(binding.noticeDetailsAwarded, headerHolder.mainActivity)
                }
                // Handled like the award date: null hides the field, otherwise the formatted date
                // follows its label.
                if (published == null) {
                    binding.noticeDetailsPublished.visibility = View.GONE
                } else {
                    binding.noticeDetailsPublished.text =
                        htmlToSpanned("<b>Published:</b> ${formatDateTime(published)}")
                    binding.noticeDetailsPublished.customSelectionActionModeCallback =
                        CustomSelectionCallback(binding.noticeDetailsPublished, headerHolder.mainActivity)
                }
                if (keywords.isNullOrBlank()) {
                    binding.noticeDetailsKeywords.visibility = View.GONE
                } else {
                    // Unlike regions, keywords keep one entry per line under a heading rather than
                    // being joined with commas.
                    binding.noticeDetailsKeywords.text = htmlToSpanned(
                        "<b>Keywords</b><br>" +
                            encodeHtml(keywords!!.replace("\r\n","\n").replace("\r","\n").trim()).replace("\n","<br>")
                    )
                    binding.noticeDetailsKeywords.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsKeywords,
                            headerHolder.mainActivity
                        )
                }
                // isNullOrEmpty hides the section for a null list or one with no entries. The
                // other fields here are strings, which is why they are checked with isNullOrBlank
                // instead.
                if (seeAlso.isNullOrEmpty()) {
                    binding.noticeDetailsSeeAlso.visibility = View.GONE
                } else {
                    var links = ""
                    seeAlso!!.forEach {
                        // Every part of the link (path pieces, title and source name) is escaped,
                        // and each entry ends with <br>, so the entries stack one per line.
                        links += "<a href='https://notices.example/Notice/${encodeHtml(it.titleAddress)}-${encodeHtml(it.noticeId)}/'>${encodeHtml(it.title)} (${encodeHtml(it.sourceName)})</a><br>"
                    }
                    binding.noticeDetailsSeeAlso.text = htmlToSpanned("<b>See Also</b><br>" + links)
                    binding.noticeDetailsSeeAlso.customSelectionActionModeCallback =
                        CustomSelectionCallback(
                            binding.noticeDetailsSeeAlso,
                            headerHolder.mainActivity
                        )
                    // Needed so the See Also links respond to taps, as with the hyperlink field
                    // above.
                    binding.noticeDetailsSeeAlso.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
        }
    }

    override fun getItemCount(): Int {
        // One page per id, so an empty ids array gives an empty list.
        return ids.size
    }

    /**
     * Must be called from a coroutine. It performs the same lookup as onBindViewHolder, but on an
     * exception it logs, shows the error Snackbar and returns null without calling authenticate,
     * so the caller must handle a null result. A null returned by notices.get itself is passed
     * through unchanged.
     */
    suspend fun getNotice(position: Int) = try {
        notices.get(ids[position])
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().log("NoticeRecyclerViewAdapt.instantiateItem Error: $e")
        FirebaseCrashlytics.getInstance().recordException(e)
        Snackbar.make(mainActivity.navigationView, R.string.generic_error, Snackbar.LENGTH_LONG)
            .setAction(R.string.ok) {  }
            .show()
        null
    }

    /**
     * Returns the title for the notice at the given position, built from
     * the position and the count of notice ids held by this adapter.
     * If there are no notices in the list, the [R.string.notice_details] string is used.
     *
     * @param position the zero-based position of the notice
     *
     * @return [CharSequence] of the form "Notice 5 of 500" or the notice details string
     */
    fun getTitle(position: Int): CharSequence = when {
        // Built from position alone, without reading ids at that index, so an out-of-range
        // position still formats. For example, position 0 with three ids gives "Notice 1 of 3".
        ids.isNotEmpty() -> "Notice ${position+1} of ${ids.size}"
        else -> mainActivity.getString(R.string.notice_details)
    }
}
