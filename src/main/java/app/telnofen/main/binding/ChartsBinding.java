/*
 * Binds an analytics page that has already been inflated and whose root is a ConstraintLayout,
 * finding its pie chart and word cloud by id.
 */
package app.telnofen.main.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.telnofen.R;
import app.telnofen.ui.wordcloud.WordCloudView;

import com.github.mikephil.charting.charts.PieChart;

public final class ChartsBinding {
    public final ConstraintLayout root;
    public final PieChart pieChart;
    public final WordCloudView wordCloud;

    public ChartsBinding(ConstraintLayout rootView,
                                    ConstraintLayout innerLayout,
                                    PieChart pieChart,
                                    WordCloudView wordCloud) {

        this.root = rootView;
        this.pieChart = pieChart;
        this.wordCloud = wordCloud;
    }

    /** One analytics page: a pie chart or the word cloud. */
    public static ChartsBinding bind(View view) {
        // Nothing is inflated here: the given view must itself be the ConstraintLayout root or the
        // cast throws. A page that lacks one of the charts leaves that field null.
        return new ChartsBinding((ConstraintLayout) view, view.findViewById(R.id.graph_layout),
                view.findViewById(R.id.pie_chart), view.findViewById(R.id.word_cloud));
    }
}
