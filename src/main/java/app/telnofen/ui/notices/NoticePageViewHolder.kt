package app.telnofen.ui.notices

import androidx.recyclerview.widget.RecyclerView
import app.telnofen.MainActivity
import app.telnofen.client.NoticeDataSource
import app.telnofen.main.binding.ContentNoticeDetailsBinding

/**
 * Holds a notice page's views, and what filling them needs.
 */
class NoticePageViewHolder(
    val binding: ContentNoticeDetailsBinding,
    val notices: NoticeDataSource,
    val mainActivity: MainActivity
) : RecyclerView.ViewHolder(binding.root)
