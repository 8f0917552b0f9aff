/*
 * Loads the device tree-table layout from an FXML resource, localized with the shared bundle and
 * an explicitly supplied controller, and hands that controller the status bar, tool bar, bundle
 * and loaded view. The setters run in a fixed order after loading, because the last one,
 * setTreeTableView, uses the values the earlier ones store and starts the device search. If
 * loading throws IOException, the stack trace is printed and getTreeTableView returns null.
 */
package lib;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TreeTableView;

public class XFinderTreeTableView {
    private TreeTableView xFinderTreeTableView;
    private XFinderTreeTableViewController xFinderTreeTableViewController;
    
    public XFinderTreeTableView(XFinderStatusBar xFinderStatusBar, XFinderToolBar xFinderToolBar) {
        try {
            URL url = getClass().getResource("/style/XFinderTreeTableView.fxml");
            XFinderLogger.log(Level.FINE, XFinderTreeTableView.class.getName() + " Load XFinderTreeTableView FXML from: " + url);
            ResourceBundle bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());
            xFinderTreeTableViewController = new XFinderTreeTableViewController();
            FXMLLoader fxmlLoader = new FXMLLoader(url, bundle);
            // The controller must be set before load() so the loader injects the @FXML columns
            // into this instance.
            fxmlLoader.setController(xFinderTreeTableViewController);
            xFinderTreeTableView = fxmlLoader.load();
            xFinderTreeTableViewController.setStatusBar(xFinderStatusBar);
            xFinderTreeTableViewController.setToolBar(xFinderToolBar);
            xFinderTreeTableViewController.setResourceBundle(bundle);
            // This call comes last: it reads the injected columns, the status bar and the bundle,
            // then starts the search.
            xFinderTreeTableViewController.setTreeTableView(xFinderTreeTableView);
            XFinderLogger.log(Level.FINE, XFinderTreeTableView.class.getName() + " XFinderTreeTableView: " + xFinderTreeTableView);
        } catch (IOException e) {
           e.printStackTrace();
        }
    }
    
    public TreeTableView getTreeTableView() {
        return xFinderTreeTableView;
    }
    
    public XFinderTreeTableViewController getTreeTableViewController() {
        return xFinderTreeTableViewController;
    }
    
    /**
     * Only the controller's field changes; the search started in setTreeTableView was handed the
     * earlier status bar reference.
     */
    public void setStatusBar(XFinderStatusBar xFinderStatusBar) {
        xFinderTreeTableViewController.setStatusBar(xFinderStatusBar);
    }
}
