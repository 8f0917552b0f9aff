/*
 * Drives a live line chart. initialize attaches one series, offers the ranges 100 and 1000, and
 * starts a timeline that adds a random point every second and shows it in the label. Each
 * setLineChart call adds another key frame to the shared timeline; stopOldAnimation clears the
 * frames and stops it.
 */
package lib.practices;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class LineChartPracticeController implements Initializable {

    @FXML
    private Label randomLabel;

    @FXML
    private ChoiceBox choiceBox;

    @FXML
    private LineChart<Number, Number> lineChart;
    private int xnumber = 0;
    /**
     * Written by each tick and read by updateDataSeries and the label, so the plotted point and
     * the shown number match.
     */
    double randomNumber = 0;

    private VBox vbox;
    private Timeline animation;
    private XYChart.Series<Number, Number> dataSeries;

    public LineChartPracticeController() {
        this.animation = new Timeline();
        this.dataSeries = new XYChart.Series();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        System.out.println("initialize");
        // Needed before the timeline starts, since each tick runs once for every series in the
        // chart.
        lineChart.getData().add(dataSeries);
        setChoiceBox();
        setLineChart(100);

    }

    private void setChoiceBox() {
        ObservableList list = FXCollections.observableArrayList("100", "1000");
        choiceBox.setValue("100");
        choiceBox.setItems(list);

        // Added after the initial value and the items are set, so that setup never reaches the
        // listener.
        choiceBox.getSelectionModel().selectedItemProperty().addListener(new choiceBoxChangeListener(this));
    }


    public void setLineChart(int maxValue) {


        // Appends to the same timeline on every call, so two frames at 1000 ms would both fire
        // each second.
        animation.getKeyFrames().add(new KeyFrame(Duration.millis(1000), event -> {

            for(XYChart.Series<Number, Number> series : lineChart.getData()) {

                // Gives a value in the range from 0 up to but not including maxValue, e.g. below 100 for
                // the default choice.
                randomNumber = Math.random() * maxValue;
                System.out.println("data: " + dataSeries.getData());
                updateDataSeries();
                randomLabel.setText(Double.toString(randomNumber));
            }
        }));
        animation.setCycleCount(Animation.INDEFINITE);
        animation.play();
    }

    // Keeps at most the latest points, shifting existing ones one step left before appending at x = 0.
    private void updateDataSeries() {

        // The check runs before the append, so the series settles at 26 points with x values from
        // -25 to 0.
        if(dataSeries.getData().size() > 25) {
            dataSeries.getData().remove(0);
        }

        for(XYChart.Data data : dataSeries.getData()) {
            // Holds because every x value is written here as an int boxed to Integer; a point
            // added with another Number type would throw ClassCastException.
            int value = (Integer)data.getXValue();
            data.setXValue(value - 1);
        }

        dataSeries.getData().add(new XYChart.Data(0, randomNumber));
    }

    public XYChart.Series<Number, Number> getDataSeries() {
        return this.dataSeries;
    }

    public void stopOldAnimation() {
        animation.getKeyFrames().clear();
        animation.stop();
    }
}
