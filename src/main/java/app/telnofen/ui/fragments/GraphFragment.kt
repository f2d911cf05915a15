/*
 * Shows one page of search analytics, chosen by position: 0 is a pie of notices closing per year,
 * 1 (or any other value apart from 2) is a pie of notices per source, and 2 is a word cloud.
 * Position, query and statistics come in through the secondary constructor and are saved to the
 * instance state bundle, so a recreated fragment can read them back in onCreateView. onViewCreated
 * then builds the chart from that restored state. Clicking a cloud word adds it to the query's
 * text and moves to the notices screen.
 */
package app.telnofen.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.main.binding.ChartsBinding
import app.telnofen.model.api.SearchQuery
import app.telnofen.model.api.SearchStatistics
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

/** A simple [Fragment] subclass. */
class GraphFragment() : Fragment() {

    companion object {
        /**
         * Five fixed colours used only by the word cloud; the pie charts take
         * ColorTemplate.COLORFUL_COLORS instead.
         */
        val chartColors = intArrayOf(
            ColorTemplate.rgb("#26959f"), ColorTemplate.rgb("#f18126"),
            ColorTemplate.rgb("#3b8ad8"), ColorTemplate.rgb("#60727b"),
            ColorTemplate.rgb("#e24b26")
        )
    }

    /**
     * Selects the chart in onViewCreated: 2 is the word cloud, 0 is by year, and any other value
     * is by source.
     */
    private var position: Int = 0
    private var searchQuery: SearchQuery? = null
    private var searchStatistics: SearchStatistics? = null
    /**
     * Lowercased lines of the query text, kept so a clicked word is never added twice.
     */
    private val selectedWords = ArrayList<String>()
    private lateinit var mainActivity: MainActivity
    private var binding: ChartsBinding? = null

    /**
     * These values live only in fields, so a fragment rebuilt through the no-argument constructor
     * gets them back from the bundle written in onSaveInstanceState.
     */
    constructor(position: Int, searchQuery: SearchQuery?, searchStatistics: SearchStatistics?) : this() {
        this.position = position
        this.searchQuery = searchQuery
        this.searchStatistics = searchStatistics
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_graph, container, false)

        binding = ChartsBinding.bind(root).also {
            // State must be restored here, before selectedWords is rebuilt from the query and
            // before onViewCreated reads position.
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("POSITION")
                searchQuery = savedInstanceState.getParcelable("SEARCH_QUERY")
                searchStatistics = savedInstanceState.getParcelable("SEARCH_STATISTICS")
            }
            // Cleared first so that building the view again does not repeat the entries from the
            // previous view.
            selectedWords.clear()
            // For example, the text "Road\nBridge" gives the entries "road" and "bridge".
            searchQuery?.text?.let { query ->
                selectedWords.addAll(query.lowercase(Locale.getDefault()).split('\n'))
            }
            // Needed later by onResume for analytics and by the click handler for navigation; it
            // throws if the host is not a MainActivity.
            mainActivity = (activity as MainActivity)
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        // Released so the destroyed view is not held between onDestroyView and a later
        // onCreateView.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        mainActivity.analytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to this::class.java.simpleName,
                FirebaseAnalytics.Param.SCREEN_CLASS to this::class.java.simpleName
            )
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("POSITION", position)
        outState.putParcelable("SEARCH_QUERY", searchQuery)
        outState.putParcelable("SEARCH_STATISTICS", searchStatistics)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.apply {
            if (position == 2) {
                // With no cloud data the pie stays visible but empty, so its no-data text is
                // shown.
                if (searchStatistics?.wordCloud != null) {
                    pieChart.visibility = View.GONE
                    wordCloud.visibility = View.VISIBLE

                    wordCloud.setDataSet(searchStatistics!!.wordCloud)

                    wordCloud.setColors(chartColors)

                    // Works only when a query exists; navigation happens even if the word was
                    // already selected.
                    wordCloud.setOnWordClickListener { t ->
                        searchQuery?.let {
                            val key = t.lowercase(Locale.getDefault())
                            if (!selectedWords.contains(key)) {
                                selectedWords.add(key)
                                // After a click the query text is rewritten from the lowercased
                                // list, for example "road\nbridge\ntunnel" after clicking
                                // "Tunnel".
                                it.text = selectedWords.joinToString(separator = "\n")
                            }
                            val navHostFragment = mainActivity.supportFragmentManager
                                .findFragmentById(R.id.nav_host_fragment)
                            if (navHostFragment != null) {
                                val navController: NavController = navHostFragment.findNavController()
                                // Sends a copy, so the notices screen gets its own query object
                                // and not the one this fragment goes on changing.
                                navController.navigate(
                                    R.id.noticesFragment,
                                    bundleOf("SEARCH_QUERY" to searchQuery?.copy())
                                )
                            }
                        }
                    }
                } else {
                    pieChart.visibility = View.VISIBLE
                    wordCloud.visibility = View.GONE
                    pieChart.setNoDataText(getString(R.string.analytics_no_data))
                    pieChart.invalidate()
                }
            } else {
                pieChart.apply {
                    visibility = View.VISIBLE
                    wordCloud.visibility = View.GONE
                    setNoDataText(getString(R.string.analytics_no_data))
                    setEntryLabelColor(Color.BLACK)
                    // The slice values passed in already add up to 100, so turning them into
                    // percent again leaves them unchanged.
                    setUsePercentValues(true)
                    description.isEnabled = false
                }

                val entries = ArrayList<PieEntry>()

                if (position == 0) {
                    if (searchStatistics?.noticesClosingPerYear != null) {
                        // The total is summed as a Float so that count / total is a fraction and
                        // not integer division.
                        val total = searchStatistics!!.noticesClosingPerYear.values
                            .map { it.toFloat() }
                            .sum()
                        for ((year, count) in searchStatistics!!.noticesClosingPerYear) {
                            // For counts 2 and 6, the total is 8, so the slices are 25 and 75.
                            val percentage = (count / total) * 100F
                            entries.add(PieEntry(percentage, year.toString()))
                        }
                    }
                } else {
                    if (searchStatistics?.noticesPerSource != null) {
                        val total = searchStatistics!!.noticesPerSource.values
                            .map { it.toFloat() }
                            .sum()
                        for ((source, count) in searchStatistics!!.noticesPerSource) {
                            val percentage = (count / total) * 100F
                            entries.add(PieEntry(percentage, source))
                        }
                    }
                }

                // An empty or missing map adds no entries, so the chart is left without data and
                // shows its no-data text.
                if (entries.isNotEmpty()) {
                    val label = when (position){
                        0 -> getString(R.string.analytics_year)
                        1 -> getString(R.string.analytics_source)
                        2 -> getString(R.string.analytics_word_cloud)
                        else -> ""
                    }
                    val dataSet = PieDataSet(entries, label)
                    dataSet.colors = ColorTemplate.COLORFUL_COLORS.toList()

                    dataSet.valueFormatter = PercentFormatter(pieChart)

                    val data = PieData(dataSet)
                    // Setting data alone does not redraw; the invalidate below starts the redraw.
                    pieChart.data = data
                    pieChart.legend.isEnabled = false

                    pieChart.invalidate()
                }
            }
        }
    }

}
