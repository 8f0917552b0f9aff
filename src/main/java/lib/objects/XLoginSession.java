package lib.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A device login: the NAS reply {"success":true,"session_id":"..."} binds to it, SAN logins fill
 * the session id from their Set-Cookie header. Ports, username and password stay null until the
 * login code sets them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XLoginSession {
    /**
     * A reply without "success" leaves it false, so it reads as a failed login.
     */
    @JsonProperty("success")
    private boolean success;
    @JsonProperty("session_id")
    private String sessionId;
    private String username;
    private String password;
    private String httpPort;
    private String httpsPort;

    /**
     * Jackson builds sessions through this no-argument constructor.
     */
    public XLoginSession() {
        super();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Username and password are not bound to JSON, so a parsed reply never fills them.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    @Override
    public String toString() {
        // The password is left out on purpose: sessions are logged.
        return "XLoginSession{" +
                "success=" + Boolean.toString(isSuccess()) +
                ", sessionId=" + getSessionId() +
                ", username=" + getUsername() +
                ", httpPort=" + getHttpPort() +
                ", httpsPort=" + getHttpsPort() +
                '}';
    }
}
