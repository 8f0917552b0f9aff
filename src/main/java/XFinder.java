/*
 * Builds and shows the application's single main window with JavaFX. The stage is stored in the
 * shared global, then a status bar, toolbar and tree table view are created and laid out top,
 * center and bottom. Closing the window exits the JavaFX platform.
 */
import java.util.logging.Level;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.XFinderStatusBar;
import lib.XFinderToolBar;
import lib.XFinderTreeTableView;

public class XFinder extends Application {
    @Override
    public void start(Stage mainCaller) {
        XFinderLogger.log(Level.FINE, (XFinder.class.getName() + " " + XFinderGlobal.appName + " Start!!!"));
        // The stage is stored globally before any component is created.
        XFinderGlobal.mainCaller = mainCaller;
        XFinderGlobal.prepareConfigDir();
        XFinderStatusBar statusBar = new XFinderStatusBar();
        XFinderToolBar toolBar = new XFinderToolBar();
        // The tree table view receives both bars, and the toolbar later receives its controller,
        // so both bars must be created first.
        XFinderTreeTableView treeTableView = new XFinderTreeTableView(statusBar, toolBar);
        toolBar.setMainCaller(mainCaller);
        toolBar.setTreeTableViewController(treeTableView.getTreeTableViewController());
        BorderPane root = new BorderPane();
        BorderPane.setAlignment(toolBar.getToolBar(), Pos.CENTER);
        BorderPane.setAlignment(statusBar, Pos.CENTER);
        root.setTop(toolBar.getToolBar());
        root.setCenter(treeTableView.getTreeTableView());
        root.setBottom(statusBar);
        Scene scene = new Scene(root, 1186, 668);
        // If the stylesheet resource is missing, getResource returns null and this line throws.
        scene.getStylesheets().add(XFinder.class.getResource("/style/XFinder.css").toExternalForm());
        mainCaller.initStyle(StageStyle.DECORATED);
        mainCaller.getIcons().add(new Image("/images/QFinder-Logo.png"));
        mainCaller.setTitle(XFinderGlobal.appName);
        mainCaller.setScene(scene);
        // Resizing is disabled, so the window stays at the 1186 by 668 scene size.
        mainCaller.setResizable(false);
        mainCaller.setOnCloseRequest((WindowEvent event) -> {
            System.out.println("Main stage is closing, " + XFinderGlobal.appName + " will close.");
            Platform.exit();
        });
        mainCaller.show();
    }

    public static void main(String[] args) {
        // launch creates an XFinder instance and calls start on the JavaFX application thread.
        launch(args);
    }
}
