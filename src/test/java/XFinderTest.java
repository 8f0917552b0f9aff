import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Labeled;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import lib.XFinderStatusBar;
import org.junit.jupiter.api.Test;

import support.Fx;

class XFinderTest {

    @Test
    void startShowsToolbarDeviceTableAndStatusBar() throws Exception {
        Fx.start();
        BorderPane root = Fx.call(() -> {
            Stage stage = new Stage();
            new XFinder().start(stage);
            return (BorderPane) stage.getScene().getRoot();
        });

        ToolBar toolBar = assertInstanceOf(ToolBar.class, root.getTop());
        List<String> texts = Fx.call(() -> toolBar.getItems().stream().filter(node -> node instanceof Labeled)
                .map(node -> ((Labeled) node).getText()).collect(Collectors.toList()));
        assertEquals(List.of("Search", "System", "Monitor", "Notification", "About", "Language"), texts);

        TreeTableView<?> table = assertInstanceOf(TreeTableView.class, root.getCenter());
        assertEquals(9, table.getColumns().size());
        assertInstanceOf(XFinderStatusBar.class, root.getBottom());
        assertNotNull(table.getTreeColumn());
        assertTrue(Fx.waitFor(30, () -> root.getBottom().lookup("#statusBarTextField") != null
                && root.getBottom().lookupAll("#statusBarTextField").stream()
                        .anyMatch(field -> "0 system found".equals(((javafx.scene.control.TextField) field).getText()))));
    }
}
