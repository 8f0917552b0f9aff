package lib.practices;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.scene.chart.PieChart;
import javafx.util.Duration;

/**
 * Pie chart counterpart of LineChartPracticeController: the chosen label's slice gets a new
 * random value every second. Nothing loads it; pieChartChoiceBoxChangeListener drives it.
 */
public class PieChartPracticeController {

    @FXML
    private PieChart pieChart;

    private Timeline animation = new Timeline();

    /**
     * Each call adds a slice and a key frame to the one shared timeline. Call stopOldAnimation
     * first: it clears the frames, but earlier slices stay in the chart.
     */
    public void setPieChart(String label) {
        PieChart.Data slice = new PieChart.Data(label, Math.random() * 100);
        pieChart.getData().add(slice);
        // New values fall in [0, 100).
        animation.getKeyFrames().add(new KeyFrame(Duration.millis(1000), event -> slice.setPieValue(Math.random() * 100)));
        animation.setCycleCount(Animation.INDEFINITE);
        animation.play();
    }

    public void stopOldAnimation() {
        animation.getKeyFrames().clear();
        animation.stop();
    }
}
