/*
 * Builds a device context menu of six localized items and two separators, and wires each item to
 * its own action handler. The caller sets the selected device and row first, then calls
 * setEventHandler to bind handlers that capture those values.
 */
package lib;

import java.util.ResourceBundle;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeTableRow;

import lib.objects.XDevice;

public class XFinderMenu extends ContextMenu {
    private XDevice selectedDevice;
    private TreeTableRow selectedRow;
    private MenuItem nameSettingMenuItem;
    private MenuItem networkSettingMenuItem;
    private MenuItem passwordMenuItem;
    private MenuItem upgradeMenuItem;
    private MenuItem notificationMenuItem;
    private MenuItem monitorMenuItem;
    private SeparatorMenuItem separator1 = new SeparatorMenuItem();
    private SeparatorMenuItem separator2 = new SeparatorMenuItem();

    public XFinderMenu() {
        // Labels come from the res/XFinder bundle read as UTF-8; a missing key throws
        // MissingResourceException and the menu is not built.
        ResourceBundle bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());
        nameSettingMenuItem = new MenuItem(bundle.getString("deviceNameSetting"));
        networkSettingMenuItem = new MenuItem(bundle.getString("networkSetting"));
        passwordMenuItem = new MenuItem(bundle.getString("changePassword"));
        upgradeMenuItem = new MenuItem(bundle.getString("upgradeFirmware"));
        notificationMenuItem = new MenuItem(bundle.getString("notification"));
        monitorMenuItem = new MenuItem(bundle.getString("monitor"));

        // This order is the on-screen order: four settings items, a separator, notification, a
        // separator, then monitor.
        getItems().addAll(
            nameSettingMenuItem, networkSettingMenuItem, passwordMenuItem, upgradeMenuItem, separator1, notificationMenuItem, separator2, monitorMenuItem
        );
    }

    public void setSelectedDevice(XDevice device) {
        selectedDevice = device;
    }

    public void setSelectedRow(TreeTableRow row) {
        selectedRow = row;
    }

    /**
     * Each handler copies selectedDevice and selectedRow at this moment, so call this after the
     * setters and again whenever the selection changes; setter calls alone leave the handlers with
     * the old values. setOnAction replaces any earlier handler, so repeated calls do not stack.
     */
    public void setEventHandler() {
        XFinderMenuEventHandler handlerMenuItem;
        handlerMenuItem = new XFinderMenuEventHandler(selectedDevice, selectedRow, nameSettingMenuItem);
        nameSettingMenuItem.setOnAction(handlerMenuItem);

        handlerMenuItem = new XFinderMenuEventHandler(selectedDevice, selectedRow, networkSettingMenuItem);
        networkSettingMenuItem.setOnAction(handlerMenuItem);

        handlerMenuItem = new XFinderMenuEventHandler(selectedDevice, selectedRow, passwordMenuItem);
        passwordMenuItem.setOnAction(handlerMenuItem);

        handlerMenuItem = new XFinderMenuEventHandler(selectedDevice, selectedRow, upgradeMenuItem);
        upgradeMenuItem.setOnAction(handlerMenuItem);

        handlerMenuItem = new XFinderMenuEventHandler(selectedDevice, selectedRow, notificationMenuItem);
        notificationMenuItem.setOnAction(handlerMenuItem);

        handlerMenuItem = new XFinderMenuEventHandler(selectedDevice, selectedRow, monitorMenuItem);
        monitorMenuItem.setOnAction(handlerMenuItem);
    }
}
