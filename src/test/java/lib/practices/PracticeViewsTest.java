/*
 * Checks the JavaFX practice views and a Jackson check. The first test builds two practice windows
 * and inspects the controls their controllers set up. The second loads the table practice
 * controller with inline FXML and checks that a row's power button removes the row after a delay.
 * The third reads what TestJackson prints for its two modes. Every node is touched through Fx.call
 * or Fx.run so the work runs on the FX thread. Each stage is closed in a finally block, because
 * the toolkit stays up for later tests.
 */
package lib.practices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import lib.utils.tests.TestJackson;
import support.Fx;

class PracticeViewsTest {

    @Test
    void eachPracticeViewLoadsWithItsController() throws Exception {
        Fx.start();
        // A Stage may only be created on the FX application thread, so the view is built inside
        // Fx.call.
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
            // List.equals compares order and content, so the choice box must hold exactly the
            // strings "100" and "1000", in that order.
            assertEquals(List.of("100", "1000"), Fx.call(() -> ((ChoiceBox<?>) chartRoot.lookup("#choiceBox")).getItems()));
            assertEquals(1, Fx.call(() -> ((LineChart<?, ?>) chartRoot.lookup("#lineChart")).getData().size()));

            Parent languageRoot = languageStage.getScene().getRoot();
            assertEquals("你好", Fx.call(() -> ((Label) languageRoot.lookup("#helloLabel")).getText()));
            assertNotNull(Fx.call(() -> ((Button) languageRoot.lookup("#changeButton")).getOnAction()));
            Fx.run(() -> ((Button) languageRoot.lookup("#changeButton")).fire());
            // The label is looked up again through the stage's current scene rather than the
            // earlier root. The check therefore holds whether the button changed the label in
            // place or replaced the scene's content.
            assertEquals("Hello", Fx.call(() -> ((Label) languageStage.getScene().lookup("#helloLabel")).getText()));
        } finally {
            Fx.run(chartStage::close);
            Fx.run(languageStage::close);
        }
    }

    @Test
    void powerButtonRemovesItsRowLaterAndLeavesTheReusedRowEnabled() throws Exception {
        Fx.start();
        // The FXML declares the table and four columns but no fx:controller. FXMLLoader injects
        // these nodes into the controller under their fx:id names.
        String fxml = "<?import javafx.scene.control.*?><TableView fx:id=\"tableView\" xmlns:fx=\"http://javafx.com/fxml\">"
                + "<columns><TableColumn fx:id=\"tableColumn1\"/><TableColumn fx:id=\"tableColumn2\"/>"
                + "<TableColumn fx:id=\"tableColumn3\"/><TableColumn fx:id=\"tableColumn4\"/></columns></TableView>";
        Stage stage = Fx.call(() -> {
            FXMLLoader loader = new FXMLLoader();
            // The controller must be set before load(), because load() injects the fields and then
            // calls the controller's initialize method if it has one.
            loader.setController(new TableViewPracticeController());
            Stage tableStage = new Stage();
            tableStage.setScene(new Scene(loader.load(new ByteArrayInputStream(fxml.getBytes(StandardCharsets.UTF_8)))));
            // Row cells are only created once the table is shown and laid out; without them the
            // button lookup below would find nothing.
            tableStage.show();
            return tableStage;
        });
        try {
            TableView<?> table = (TableView<?>) stage.getScene().getRoot();
            Object first = Fx.call(() -> table.getItems().get(0));
            // lookup returns the first button it finds inside a row cell, taken here to be the
            // button of the first item.
            Fx.run(() -> ((Button) table.lookup(".table-row-cell .button")).fire());
            // The item is still present right after fire() returns, so the removal happens later
            // and not inside the click handler.
            assertTrue(Fx.call(() -> table.getItems().contains(first)), "the power button returned only after the removal");
            // Polls on the FX thread every 200 ms for up to 15 seconds until the item is gone.
            assertTrue(Fx.waitFor(15, () -> !table.getItems().contains(first)));
            // Row cells are reused for other items after the removal, so none of them may keep a
            // disabled state.
            assertTrue(Fx.call(() -> table.lookupAll(".table-row-cell").stream().noneMatch(Node::isDisabled)));
            assertTrue(new Devices("NAS", "NAS", "10.0.0.1", "", "").toString().endsWith("nas=false, wol=false}"));
        } finally {
            Fx.run(stage::close);
        }
    }

    @Test
    void jacksonCheckReadsTheCpuReplyAsTreeAndAsClass() {
        // TestJackson reports by printing, so System.out is captured for the two calls and
        // restored in the finally block.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestJackson.main(new String[] {"tree"});
            TestJackson.main(new String[] {"class"});
        } finally {
            System.setOut(out);
        }
        List<String> lines = printed.toString().lines().toList();
        // Passing lines.toString() as the failure message shows everything that was printed when
        // the expected lines are missing.
        assertTrue(lines.contains("12.5") && lines.contains("cpu.usage = 12.5"), lines.toString());
    }
}
