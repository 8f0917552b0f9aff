/*
 * Handles clicks on context-menu items by opening a login dialog for the chosen device, with the
 * clicked item's label as the action name.
 */
package lib;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeTableRow;

import lib.dialogs.XLoginDialog;
import lib.objects.XDevice;

class XFinderMenuEventHandler implements EventHandler<ActionEvent> {
    private String selectedIp, selectedMac;
    private XDevice selectedDevice;
    private TreeTableRow selectedRow;
    private MenuItem xFinderMenuItem;

    /**
     * Leaves selectedDevice and selectedRow null, so a dialog opened from this handler gets no
     * device.
     */
    public XFinderMenuEventHandler(String ip, String mac, MenuItem menuItem) {
        selectedIp = ip;
        selectedMac = mac;
        xFinderMenuItem = menuItem;
    }

    public XFinderMenuEventHandler(XDevice device, TreeTableRow row, MenuItem menuItem) {
        selectedDevice = device;
        selectedRow = row;
        xFinderMenuItem = menuItem;
    }

    public void handle(ActionEvent event) {
        System.out.println(event);

        // The action is the displayed, localized label text, not a fixed key.
        String action = this.xFinderMenuItem.getText();

        System.out.println("Select menu action: " + action);
        // Wake-on-LAN and Shutdown open no login dialog
        if (!action.equals("Wake-on-LAN") && !action.equals("Shutdown")) {
            XLoginDialog xPageDialog = new XLoginDialog(action, this.selectedDevice, this.selectedRow);
        }
    }
}
