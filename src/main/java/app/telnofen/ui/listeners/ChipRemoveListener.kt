/*
 * Handles a click on a search chip by undoing the filter the chip stands for in the search
 * fragment's state, then removing the chip from its group. For keywords, notice types and regions,
 * the matching query is refreshed after the removal. The chip's tag picks the filter kind, and any
 * other tag, including none, is treated as a keyword. When a group's last chip goes, the group and
 * its heading are hidden.
 */
package app.telnofen.ui.listeners

import android.view.View
import app.telnofen.model.api.NoticeStatus
import app.telnofen.ui.fragments.SearchFragment
import app.notice.type.NoticeTypes
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.Locale

/** Listener for removing search term chips. */
class ChipRemoveListener(private val chip: Chip, private val fragment: SearchFragment) :
    View.OnClickListener {
  override fun onClick(v: View) {
    val updatedGroup: ChipGroup
    val updatedTextView: View

    when (chip.tag) {
      "NoticeType" -> {
        // The chip text is mapped back to a notice type in the current context's language, so it
        // must match the text the chip was given.
        fragment.noticeTypes.remove(
            NoticeTypes.fromLocalized(fragment.requireContext(), chip.text.toString())
        )
        fragment.updateNoticeTypeQuery()

        // The binding is forced non-null, so a click after the fragment's view is gone throws
        // here.
        with(fragment.binding!!) {
          updatedGroup = searchNoticeTypeChips
          updatedTextView = searchNoticeTypeGroupHeading
        }
      }
      "Region" -> {
        // If no region matches by name, the selection stays the same but the region query is still
        // refreshed.
        val region =
            fragment.regions.firstOrNull { region -> region.name == chip.text.toString() }
        if (region != null) fragment.selectedRegions.remove(region)
        fragment.updateRegionQuery()

        with(fragment.binding!!) {
          updatedGroup = searchRegionChips
          updatedTextView = searchRegionGroupHeading
        }
      }
      "NoticeStatus" -> {
        // Setting the status to ALL clears the status filter.
        fragment.searchQuery.noticeStatus = NoticeStatus.ALL

        with(fragment.binding!!) {
          updatedGroup = searchNoticeStatusChips
          updatedTextView = searchNoticeStatusGroupHeading
        }
      }
      "Favourites" -> {
        fragment.searchQuery.favourites = false

        with(fragment.binding!!) {
          updatedGroup = searchOtherChips
          updatedTextView = searchOtherGroupHeading
        }
      }
      else -> {
        // This removes a keyword only if it was stored in the default locale's lowercase form.
        fragment.keywords.remove(chip.text.toString().lowercase(Locale.getDefault()))
        fragment.updateKeywordsQuery()

        with(fragment.binding!!) {
          updatedGroup = searchKeywordsChips
          updatedTextView = searchKeywordsGroupHeading
        }
      }
    }

    // The chip group and heading visibility needs to be updated whenever a chip is removed.
    updatedGroup.removeView(chip)
    if (updatedGroup.childCount == 0) {
      updatedGroup.visibility = View.GONE
      updatedTextView.visibility = View.GONE
    }
  }
}
