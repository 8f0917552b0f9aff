package lib.practices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import support.Fx;

class PracticeViewsTest {

    @Test
    void eachPracticeViewLoadsWithItsController() throws Exception {
        Fx.start();
        Stage chartStage = Fx.call(() -> {
            Stage stage = new Stage();
            new LineChartPractice().start(stage);
            return stage;
        });
        Stage languageStage = Fx.call(() -> {
            Stage stage = new Stage();
            new LanguagePracticeMain().start(stage);
            return stage;
        });
        try {
            Parent chartRoot = chartStage.getScene().getRoot();
            assertEquals(List.of("100", "1000"), Fx.call(() -> ((ChoiceBox<?>) chartRoot.lookup("#choiceBox")).getItems()));
            assertEquals(1, Fx.call(() -> ((LineChart<?, ?>) chartRoot.lookup("#lineChart")).getData().size()));

            Parent languageRoot = languageStage.getScene().getRoot();
            assertEquals("你好", Fx.call(() -> ((Label) languageRoot.lookup("#helloLabel")).getText()));
            assertNotNull(Fx.call(() -> ((Button) languageRoot.lookup("#changeButton")).getOnAction()));
        } finally {
            Fx.run(chartStage::close);
            Fx.run(languageStage::close);
        }
    }
}
