// Stand-in for the login and power parts of the stand-in devices' API (see StandIn): the NAS,
// SAN and AFA SAN logins check the account admin against the device's password; shutdown and
// restart switch the device off, and restart on again a few seconds later.
package standin;

import java.util.UUID;

import standin.Http.Reply;

class LoginApi {
    static final String ACCOUNT = "admin";
    static final int RESTART_SECONDS = 10;

    static void register() {
        Http.PUBLIC_PATHS.add("/login/login_auth.php");
        Http.PUBLIC_PATHS.add("/login.php");
        Http.PUBLIC_PATHS.add("/backend/Login/Login.php");
        // NAS: a JSON reply with the bare session id.
        Http.ENDPOINTS.put("/login/login_auth.php", (device, port, request) -> {
            String session = login(device, request);
            return Reply.json(session == null ? Http.map("success", false, "msg", "Incorrect account or password.")
                    : Http.map("success", true, "session_id", session));
        });
        // SAN: the page itself on GET; on POST a redirect whose Login-Check header tells the result.
        Http.ENDPOINTS.put("/login.php", (device, port, request) -> {
            if (request.method.equals("GET")) {
                return Reply.text(200, device.name);
            }
            String session = login(device, request);
            return session == null ? Reply.text(200, "").header("Login-Check", "fail")
                    : Reply.text(302, "").header("Location", "/index.php").header("Login-Check", "success")
                            .header("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        });
        // AFA SAN: a JSON reply, the session in a cookie.
        Http.ENDPOINTS.put("/backend/Login/Login.php", (device, port, request) -> {
            String session = login(device, request);
            return session == null ? Reply.json(Http.map("success", false))
                    : Reply.json(Http.map("success", true)).header("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        });

        Http.ENDPOINTS.put("/app/Desktop/backend/Taskbar.php", (device, port, request) ->
                power(device, "shutdown".equals(request.param("op")), "restart".equals(request.param("op"))));
        Http.ENDPOINTS.put("/index.php", (device, port, request) ->
                power(device, "SHUTDOWN".equals(request.param("act")), "REBOOT".equals(request.param("act"))));
        Http.ENDPOINTS.put("/backend/Account/Account.php", (device, port, request) ->
                power(device, "shutdown".equals(request.param("op")), "reboot".equals(request.param("op"))));
    }

    /** A new session id when the account and password are right, else null. */
    private static String login(Device device, Http.Request request) {
        if (!ACCOUNT.equals(request.param("username")) || !device.password.equals(request.param("password"))) {
            device.log("login refused for " + request.param("username"));
            return null;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        device.sessions.add(session);
        return session;
    }

    /** Answers first, then goes down; a restart comes back after RESTART_SECONDS. */
    private static Reply power(Device device, boolean shutdown, boolean restart) throws Exception {
        if (!shutdown && !restart) {
            return Reply.json(Http.map("success", false, "msg", "Unknown operation.")).status(400);
        }
        StandIn.later(1, () -> device.switchPower(false));
        if (restart) {
            StandIn.later(RESTART_SECONDS, () -> device.switchPower(true));
        }
        return Reply.json(Http.map("success", true));
    }
}
