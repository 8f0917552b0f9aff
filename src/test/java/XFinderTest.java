/*
 * Checks the main window that App.start builds. The toolbar's labelled items must appear in a
 * fixed order, the center must hold a device TreeTableView with nine columns, and the bottom must
 * hold the status bar with two status text fields. A second test checks that a page button raises
 * the select-a-device alert once the table has no selection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Labeled;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import lib.XFinderStatusBar;
import lib.objects.XDevice;
import org.junit.jupiter.api.Test;

import support.App;
import support.Fx;

class XFinderTest {

    @Test
    void startShowsToolbarDeviceTableAndStatusBar() throws Exception {
        App.start();

        ToolBar toolBar = assertInstanceOf(ToolBar.class, App.root.getTop());
        // Only Labeled nodes are kept, so separators and other unlabelled toolbar items don't
        // count toward the six texts. The list is built on the FX thread through Fx.call.
        List<String> texts = Fx.call(() -> toolBar.getItems().stream().filter(node -> node instanceof Labeled)
                .map(node -> ((Labeled) node).getText()).collect(Collectors.toList()));
        assertEquals(List.of("Search", "System", "Monitor", "Notification", "About", "Language"), texts);
        assertEquals(9, assertInstanceOf(TreeTableView.class, App.root.getCenter()).getColumns().size());
        assertInstanceOf(XFinderStatusBar.class, App.root.getBottom());
        assertEquals(2, App.root.getBottom().lookupAll("#statusBarTextField").size());
    }

    @Test
    void pageButtonsAskForADeviceOnceTheSelectionIsCleared() throws Exception {
        App.start();
        TreeItem<XDevice> nas = App.item("10.99.0.4");
        // Selecting and then clearing, inside one FX task, tests a table whose earlier selection
        // was cleared, not one that never had a selection.
        Fx.run(() -> {
            App.table().getSelectionModel().select(nas);
            App.table().getSelectionModel().clearSelection();
        });
        App.click(App.toolBarButton("System"));
        App.press(App.alert("Please select a device first."), ButtonType.OK);
    }
}
