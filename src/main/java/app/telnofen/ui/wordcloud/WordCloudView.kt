/*
 * Turns a word-to-count map into positioned text on a plain View. layoutWords converts the stored
 * words and colours into PlacedWord entries with size, colour, box and baseline. onMeasure calls
 * it with zero height to learn the content height, and onLayout calls it again with the final size
 * so the rows can be centred. onDraw and the touch handling only read placed, which every call
 * clears and refills, so it reflects the last size passed in.
 */
package app.telnofen.ui.wordcloud

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A word cloud: each word of the data set is written in a size that grows with its count (the
 * largest count gets the largest text), most frequent first, in the given colours in turn. Words
 * are laid out in centred rows that wrap at the view's width, so none overlap. A tap on a word
 * reports that word to the listener.
 */
class WordCloudView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * One word as drawn: bounds is its box in view coordinates, used for hit testing, and baseline
     * is the y its text is drawn at.
     */
    private class PlacedWord(
        val word: String,
        val textSize: Float,
        val color: Int,
        val bounds: RectF,
        val baseline: Float
    )

    /**
     * Kept sorted by descending count, with ties ordered by word and blank words removed;
     * layoutWords fills rows in this order.
     */
    private var words: List<Pair<String, Int>> = emptyList()
    private var colors: IntArray = intArrayOf(Color.DKGRAY)
    private var onWordClick: ((String) -> Unit)? = null
    private val placed = ArrayList<PlacedWord>()
    /**
     * Measuring, layout and drawing all share this paint and each sets textSize before use, since
     * the previous user leaves it changed.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val minTextSize = sp(14f)
    private val maxTextSize = sp(40f)
    private val gap = sp(8f)

    fun setDataSet(dataSet: Map<String, Int>) {
        words = dataSet.entries
            .filter { it.key.isNotBlank() }
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .map { it.key to it.value }
        // The measured height depends on the words, so a new layout pass is requested. The direct
        // layoutWords call uses the current width, which is 0 before the first layout and places
        // nothing.
        requestLayout()
        layoutWords(width, height)
        invalidate()
    }

    fun setColors(colors: IntArray) {
        // An empty palette keeps the current colours, so every word still gets one.
        if (colors.isNotEmpty()) this.colors = colors.copyOf()
        layoutWords(width, height)
        invalidate()
    }

    fun setOnWordClickListener(listener: (String) -> Unit) {
        onWordClick = listener
    }

    private fun textSizeFor(count: Int, minCount: Int, maxCount: Int): Float =
        if (maxCount == minCount) {
            (minTextSize + maxTextSize) / 2f
        } else {
            // For example, counts from 2 to 10 give a count of 6 the size 14 + 4/8 × (40 − 14) =
            // 27 sp, in pixels. When all counts are equal, every word gets the midpoint, also 27
            // sp.
            minTextSize + (count - minCount).toFloat() / (maxCount - minCount) * (maxTextSize - minTextSize)
        }

    /**
     * Places the words in rows for the given size and returns the height the rows take. The rows
     * are centred vertically when the view is taller than them.
     */
    private fun layoutWords(viewWidth: Int, viewHeight: Int): Int {
        placed.clear()
        val available = (viewWidth - paddingLeft - paddingRight).toFloat()
        if (available <= 0f || words.isEmpty()) return 0
        val minCount = words.minOf { it.second }
        val maxCount = words.maxOf { it.second }

        // Build the rows: each word with its size and width, wrapping when a row is full.
        val rows = ArrayList<MutableList<Triple<String, Float, Float>>>()
        var row = ArrayList<Triple<String, Float, Float>>()
        var rowWidth = 0f
        for ((word, count) in words) {
            var size = textSizeFor(count, minCount, maxCount)
            paint.textSize = size
            var wordWidth = paint.measureText(word)
            if (wordWidth > available) {
                // A word wider than the view is shrunk to fit on a row of its own.
                size *= available / wordWidth
                paint.textSize = size
                wordWidth = paint.measureText(word)
            }
            val needed = if (row.isEmpty()) wordWidth else rowWidth + gap + wordWidth
            // A full row is closed and the word starts the next one; the first word of a row is
            // always placed, so no row stays empty.
            if (row.isNotEmpty() && needed > available) {
                rows.add(row)
                row = ArrayList()
                rowWidth = wordWidth
            } else {
                rowWidth = needed
            }
            row.add(Triple(word, size, wordWidth))
        }
        if (row.isNotEmpty()) rows.add(row)

        // Measure every row's height from its largest text.
        val heights = rows.map { r ->
            r.maxOf { (_, size, _) ->
                paint.textSize = size
                // ascent is negative, so descent − ascent is the full line height.
                paint.fontMetrics.let { it.descent - it.ascent }
            }
        }
        val total = heights.sum() + gap * (rows.size - 1)
        val free = viewHeight - paddingTop - paddingBottom - total
        // Leftover height is split evenly above and below the rows. During onMeasure the height is
        // 0, so free is negative and the rows start at the top padding.
        var top = paddingTop + if (free > 0f) free / 2f else 0f
        var index = 0
        rows.forEachIndexed { r, rowWords ->
            val ascent = rowWords.maxOf { (_, size, _) ->
                paint.textSize = size
                -paint.fontMetrics.ascent
            }
            // All words in a row share one baseline, set by the row's largest ascent, so smaller
            // words sit on the same line as bigger ones.
            val baseline = top + ascent
            val rowWidthTotal = rowWords.sumOf { it.third.toDouble() }.toFloat() + gap * (rowWords.size - 1)
            var left = paddingLeft + (available - rowWidthTotal) / 2f
            for ((word, size, wordWidth) in rowWords) {
                paint.textSize = size
                val metrics = paint.fontMetrics
                val bounds = RectF(left, baseline + metrics.ascent, left + wordWidth, baseline + metrics.descent)
                // index runs over all words rather than per row, so colours cycle through the
                // whole cloud: with three colours, the fourth word takes the first colour again.
                placed.add(PlacedWord(word, size, colors[index % colors.size], bounds, baseline))
                index++
                left += wordWidth + gap
            }
            top += heights[r] + gap
        }
        return Math.ceil(total.toDouble()).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val contentHeight = layoutWords(width, 0) + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(maxOf(contentHeight, suggestedMinimumHeight), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        layoutWords(right - left, bottom - top)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (word in placed) {
            paint.textSize = word.textSize
            paint.color = word.color
            canvas.drawText(word.word, word.bounds.left, word.baseline, paint)
        }
    }

    private fun wordAt(x: Float, y: Float): String? = placed.firstOrNull { it.bounds.contains(x, y) }?.word

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Touches that start on a word are followed up to the release.
            MotionEvent.ACTION_DOWN -> if (wordAt(event.x, event.y) != null) return true
            MotionEvent.ACTION_UP -> {
                val word = wordAt(event.x, event.y)
                if (word != null) {
                    // performClick runs before the listener, so the view's own click handling and
                    // accessibility event happen for word taps too.
                    performClick()
                    onWordClick?.invoke(word)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}
