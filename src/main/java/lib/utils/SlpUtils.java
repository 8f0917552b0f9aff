/*
 * Starts the background device search and checks whether one device reports its web interface as
 * ready. searchQsanDevice passes the view, dialog and status bar to a new RunSlpDiscover thread
 * and returns at once. isQsanDevicePowerOn runs its own blocking SLP lookup on the calling thread.
 */
package lib.utils;

import java.util.List;
import java.util.logging.Level;

import javafx.scene.control.TreeTableView;

import lib.XFinderLogger;
import lib.XFinderStatusBar;
import lib.dialogs.XWaitingDialog;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceInfo;
import org.livetribe.slp.ServiceType;
import org.livetribe.slp.ServiceURL;
import org.livetribe.slp.ua.UserAgentClient;

public class SlpUtils {

    private TreeTableView xFinderTreeTableView;
    private XWaitingDialog xWaitingDialog;
    private XFinderStatusBar xFinderStatusBar;

    /**
     * Leaves the view, dialog and status bar null; only searchQsanDevice reads them.
     */
    public SlpUtils() {
    }

    public SlpUtils(TreeTableView xFinderTreeTableView, XWaitingDialog xWaitingDialog, XFinderStatusBar xFinderStatusBar) {

        this.xFinderTreeTableView = xFinderTreeTableView;
        this.xFinderStatusBar = xFinderStatusBar;
        this.xWaitingDialog = xWaitingDialog;

    }
    public void searchQsanDevice() {
        XFinderLogger.log(Level.FINE, SlpUtils.class.getName() + " Start searching Qsan device...");
        RunSlpDiscover runSlpDiscover = new RunSlpDiscover(xFinderTreeTableView, xWaitingDialog, xFinderStatusBar);

        XFinderLogger.log(Level.FINE, SlpUtils.class.getName() +  " Create RunSlpDiscover Object: " + runSlpDiscover);
        runSlpDiscover.start();
    }

    public boolean isQsanDevicePowerOn(String ip) {
        boolean webReady = false;

        UserAgentClient uac = QsanUserAgentClient.newInstance(null);
        ServiceType  serviceType = new ServiceType("service:raid.001378");
        String language = null;
        Scopes liveScopes = Scopes.DEFAULT;
        // No LDAP filter here, unlike the background search, so every responder for the service
        // type is listed.
        List<ServiceInfo> services = uac.findServices(serviceType, language, liveScopes, null);
        for(ServiceInfo service: services)
        {
            ServiceURL serviceURL = service.getServiceURL();
            System.out.println(serviceURL);
            // Only the first service whose host equals ip is checked, and the loop stops there
            // whether or not attributes came back. An empty ip matches nothing and yields false.
            if(!ip.isEmpty() && serviceURL.getHost().equals(ip)) {  // find current ip.
                Attributes attrs = uac.findAttributes(serviceURL, language, liveScopes, null);
                if(!attrs.isEmpty()) {
                    String ready = attrs.valueFor("webReady").getValue().toString();
                    XFinderLogger.log(Level.FINE, SlpUtils.class.getName() +  " Is web ready? " + ready);
                    // Only the exact value Yes counts; any other value, an empty attribute set or
                    // no matching host leaves false.
                    if (ready.equals("Yes")) {
                        webReady = true;
                    }
                }
                break;
            }
        }
        return webReady;
    }
}
