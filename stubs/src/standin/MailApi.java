// Stand-in for the mail notification part of the stand-in devices' API, Mail.php (see StandIn):
// the sender settings, three recipient slots with their filters, a test mail that stands in for a
// mail server (it checks the server and the addresses and logs the mail it would send), and a
// Gmail sign-in whose page is /gmail on the device itself. While at least one recipient is set,
// the device notifies: bit 4 of its SLP flags is on.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Http.Reply;

public class MailApi {
    static final String PATH = "/app/ControlPanel/subapp/System/backend/notification/Mail.php";
    static final String GMAIL_PATH = "/gmail";
    static final int NOTIFY_FLAG = 4;
    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?";
    private static final Pattern SERVER = Pattern.compile(LABEL + "(\\." + LABEL + ")*(:[0-9]{1,5})?");
    /** A dot-atom local part and a domain of two labels or more. */
    private static final Pattern ADDRESS = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" + LABEL + "(\\." + LABEL + ")+");

    /** One recipient slot; an empty address means unused. Filters are [info, warning, error]. */
    public static class Recipient {
        public final String address;
        public final List<Integer> system;
        public final List<Integer> connection;
        public final boolean application;

        /** The filter as the program sends it, e.g. [[1,0,1],[0,0,1],[true]] or [[1,0,1],[0,0,1],[1]]. */
        public Recipient(String address, String filter) {
            List<Integer> values = new ArrayList<>();
            Matcher matcher = Pattern.compile("[0-9]+|true|false").matcher(address.isEmpty() ? "" : filter);
            while (matcher.find()) {
                values.add(matcher.group().equals("true") || matcher.group().equals("1") ? 1 : 0);
            }
            while (values.size() < 7) {
                values.add(0);
            }
            this.address = address;
            system = values.subList(0, 3);
            connection = values.subList(3, 6);
            application = values.get(6) == 1;
        }

        Map<String, Object> json() {
            return Http.map("mail_to", address, "systemlog", system, "connectionlog", connection, "applicationlog", application);
        }
    }

    /** A device's notification settings; a device whose flags say it notifies starts with one recipient. */
    public static class State {
        public String type = "custom";
        public String from = "";
        public String server = "";
        public int auth = 0;
        public String account = "";
        /** Base64 of the password followed by QsAn, as the program sends and reads it. */
        public String password = "UXNBbg==";
        /** The Gmail account signed in through /gmail; empty when signed out. */
        public String gmailAccount = "";
        public final Recipient[] to = new Recipient[3];

        State(Device device) {
            Arrays.fill(to, new Recipient("", ""));
            if ((device.flags & NOTIFY_FLAG) != 0) {
                to[0] = new Recipient("admin@example.com", "[[1,1,1],[1,1,1],[1]]");
            }
        }

        Map<String, Object> json() {
            boolean signedIn = !gmailAccount.isEmpty();
            List<Object> mailTo = new ArrayList<>();
            for (Recipient recipient : to) {
                mailTo.add(recipient.json());
            }
            return Http.map("mail_from", Http.map("mail_type", type, "mail_from", from, "smtp_server", server,
                    "auth_method", auth, "account", account, "password", password,
                    "gmail_info", Http.map("account", gmailAccount, "errcode", "", "login", signedIn, "success", signedIn)),
                    "mail_to", mailTo);
        }

        /** Takes the slots mail_to_1..3 and filter_1..3 the request carries, filled ones first. */
        void setRecipients(Device device, Http.Request request) {
            for (int i = 0; i < to.length; i++) {
                String address = request.param("mail_to_" + (i + 1));
                if (address != null) {
                    to[i] = new Recipient(address, String.valueOf(request.param("filter_" + (i + 1))));
                }
            }
            Recipient[] filled = Arrays.stream(to).filter(recipient -> !recipient.address.isEmpty()).toArray(Recipient[]::new);
            Arrays.fill(to, new Recipient("", ""));
            System.arraycopy(filled, 0, to, 0, filled.length);
            device.flags = filled.length > 0 ? device.flags | NOTIFY_FLAG : device.flags & ~NOTIFY_FLAG;
        }
    }

    public static State state(Device device) {
        return device.state(State.class, State::new);
    }

    static void register() {
        Http.ENDPOINTS.put(PATH, (device, port, request) -> {
            State state = state(device);
            synchronized (state) {
                if (request.method.equals("GET")) {
                    return Reply.ok(state.json());
                }
                switch (String.valueOf(request.param("op"))) {
                    case "set_mail":
                        state.type = request.param("mail_type");
                        state.server = request.param("smtp_server");
                        state.auth = Integer.parseInt(request.param("auth_method"));
                        state.account = request.param("account");
                        state.password = request.param("password");
                        state.from = request.param("mail_from");
                        state.setRecipients(device, request);
                        break;
                    case "add_mail":
                    case "del_mail":
                        state.setRecipients(device, request);
                        break;
                    case "test_mail":
                        return Reply.json(Http.map("success", testMail(device, request)));
                    case "login_gmail_auth":
                        return Reply.ok("http://" + port.address + ":" + port.httpPort + GMAIL_PATH);
                    case "logout_gmail_auth":
                        state.gmailAccount = "";
                        break;
                    default:
                        return Reply.json(Http.map("success", false, "msg", "Unknown operation.")).status(400);
                }
                return Reply.json(Http.map("success", true));
            }
        });
        // The sign-in page a browser opens: it has no session, and signs the device in at once.
        Http.PUBLIC_PATHS.add(GMAIL_PATH);
        Http.ENDPOINTS.put(GMAIL_PATH, (device, port, request) -> {
            State state = state(device);
            synchronized (state) {
                state.gmailAccount = device.name.toLowerCase().replaceAll("[^a-z0-9]", "") + "@gmail.com";
                device.log("Gmail signed in as " + state.gmailAccount);
                return Reply.text(200, "Signed in to Gmail as " + state.gmailAccount + ". You can close this page.");
            }
        });
    }

    /** Sends nothing: checks the server, sender and recipients, and logs the mail it would send. */
    private static boolean testMail(Device device, Http.Request request) {
        String server = String.valueOf(request.param("smtp_server"));
        String from = String.valueOf(request.param("mail_from"));
        List<String> to = new ArrayList<>();
        try {
            for (String address : new ObjectMapper().readValue(String.valueOf(request.param("mail_to_arr")), String[].class)) {
                if (!address.isEmpty()) {
                    to.add(address);
                }
            }
        } catch (Exception exception) {
            to.add(String.valueOf(request.param("mail_to_arr")));
        }
        boolean good = SERVER.matcher(server).matches() && ADDRESS.matcher(from).matches()
                && !to.isEmpty() && to.stream().allMatch(address -> ADDRESS.matcher(address).matches());
        if (!good) {
            device.log("test mail refused: server \"" + server + "\", from \"" + from + "\", to " + to);
            return false;
        }
        device.log("test mail through " + server + " (" + request.param("mail_type") + "):");
        device.log("  From: " + from);
        device.log("  To: " + String.join(", ", to));
        device.log("  Subject: Test mail from " + device.name);
        device.log("  This is a test mail of the notification settings of " + device.name + ".");
        return true;
    }
}
