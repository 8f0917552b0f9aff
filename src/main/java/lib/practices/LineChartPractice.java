/*
 * Launches a JavaFX window whose layout is loaded from the LineChartPractice FXML file and backed
 * by a new LineChartPracticeController, which receives the chart, label and choice box. An
 * IOException from loading is printed, and the window is then not shown.
 */
package lib.practices;

import java.io.IOException;

import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class LineChartPractice extends Application {

    @FXML
    private Label randomLabel;

    @FXML
    private ChoiceBox choiceBox;

    @FXML
    private LineChart<Number, Number> lineChart;

    private VBox vbox;
    private Timeline animation;
    private XYChart.Series<Number, Number> dataSeries;

    @Override
    public void start(Stage stage) {

        try {
            LineChartPracticeController controller = new LineChartPracticeController();
            FXMLLoader fxmlLoader = new FXMLLoader(
                    LineChartPractice.class.getResource("/style/LineChartPractice.fxml"));
            // Must precede load, which injects the controller's fields and runs its initialize;
            // the FXML file must then not name a controller of its own.
            fxmlLoader.setController(controller);
            vbox = fxmlLoader.load();
            System.out.println("vbox");

            stage.setScene(new Scene(vbox));
            stage.setResizable(false);
            stage.show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        launch(args);
    }
}
