/*
 * Holds mail notification settings bound from JSON with Jackson: one sender configuration
 * (MailFrom, with a nested GmailInfo) and a list of recipients (MailTo), grouped in an
 * XNotification made through its Builder. Recipient setters also build JavaFX properties for table
 * binding, and the getters that read those properties need the setters to have run first. The
 * sender's password stays in its stored encoded form; only getPassword decodes it, and toString
 * masks it.
 */
package lib.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class XNotification {
    public MailFrom xMailFrom = null;
    public List<MailTo> xMailToList = null;

    /**
     * The fields start null, so both are always taken from the builder by reference; a builder
     * that never got mailTo() leaves xMailToList null.
     */
    public XNotification(Builder builder) {
        if (xMailFrom == null) xMailFrom = builder.xMailFrom;
        if (xMailToList == null) xMailToList = builder.xMailToList;
    }

    public static class Builder {
        private boolean mailFrom = false, mailTo = false;
        private MailFrom xMailFrom;
        private List<MailTo> xMailToList;

        /**
         * Only the sender gets a default object; the recipient list stays null until mailTo() is
         * called.
         */
        public Builder() {
            xMailFrom = new MailFrom();
        }

        /**
         * Shares the existing notification's MailFrom and list objects rather than copying them.
         */
        public Builder(XNotification notification) {
            xMailFrom = notification.xMailFrom;
            xMailToList = notification.xMailToList;
        }

        public Builder mailFrom(MailFrom xMailFrom) {
            this.xMailFrom = xMailFrom;
            this.mailFrom = true;
            return this;
        }

        public Builder mailTo(List<MailTo> xMailToList) {
            this.xMailToList = xMailToList;
            this.mailTo = true;
            return this;
        }

        public XNotification build() {
            return new XNotification(this);
        }
    }

    public static class MailTo {
        @JsonProperty("mail_to")
        private String mailTo;
        /**
         * Both logs are lists of integers bound from "systemlog" and "connectionlog";
         * "applicationlog" is a single flag that, as a primitive, reads false when absent.
         */
        @JsonProperty("systemlog")
        private List<Integer> systemLog;
        @JsonProperty("connectionlog")
        private List<Integer> connectionLog;
        @JsonProperty("applicationlog")
        private boolean applicationLog;

        // The properties are not bound from JSON: Jackson would take these fields as the setters
        // of the getters below and reflect into the JavaFX classes, which fails when JavaFX is on
        // the module path.
        @JsonIgnore
        private SimpleStringProperty address;
        @JsonIgnore
        private SimpleObjectProperty system, connection;
        @JsonIgnore
        private SimpleBooleanProperty application;

        public void setMailTo(String mailTo) {
            this.mailTo = mailTo;
            this.address = new SimpleStringProperty(mailTo);
        }

        public String getMailTo() {
            return mailTo;
        }

        /**
         * Wraps the same list reference in a new object property, so later changes to the list's
         * contents show through getSystem, but a replacement list needs another setSystemLog call.
         */
        public void setSystemLog(List<Integer> systemLog) {
            this.systemLog = systemLog;
            this.system = new SimpleObjectProperty(systemLog);
        }

        public List<Integer> getSystemLog() {
            return systemLog;
        }

        public void setConnectionLog(List<Integer> connectionLog) {
            this.connectionLog = connectionLog;
            this.connection = new SimpleObjectProperty(connectionLog);
        }

        public List<Integer> getConnectionLog() {
            return connectionLog;
        }

        public void setApplicationLog(boolean applicationLog) {
            this.applicationLog = applicationLog;
            this.application = new SimpleBooleanProperty(applicationLog);
        }

        /**
         * Reads the primitive field, so unlike getApplication it works before setApplicationLog
         * has run.
         */
        public boolean isApp() {
            return applicationLog;
        }

        public String getAddress() {
            return address.get();
        }

        public List<Integer> getSystem() {
            // Casts the raw property value back to a list without checking element types, and
            // throws NullPointerException until setSystemLog has run.
            return (List) system.get();
        }

        public List<Integer> getConnection() {
            return (List) connection.get();
        }

        public boolean getApplication() {
            return application.get();
        }

        /**
         * Returns the current property object, which is null before setMailTo runs; each setter
         * call replaces it, so a binding made earlier stays on the old property.
         */
        public StringProperty addressProperty() {
            return address;
        }

        public ObjectProperty systemProperty() {
            return system;
        }

        public ObjectProperty connectionProperty() {
            return connection;
        }

        public BooleanProperty applicationProperty() {
            return application;
        }

        @Override
        public String toString() {
            return "XNotification.MailTo{" +
                    "mailTo=" + getMailTo() +
                    ", systemLog=" + getSystemLog() +
                    ", connectionLog=" + getConnectionLog() +
                    ", applicationLog=" + Boolean.toString(isApp()) +
                    '}';
        }
    }

    public static class MailFrom {
        @JsonProperty("mail_type")
        private String type;
        @JsonProperty("mail_from")
        private String mailFrom;
        @JsonProperty("smtp_server")
        private String smtpServer;
        /**
         * A primitive int, so it stays 0 when "auth_method" is absent.
         */
        @JsonProperty("auth_method")
        private int authMethod;
        @JsonProperty
        private String account;
        @JsonProperty
        private String password;
        @JsonProperty("gmail_info")
        private GmailInfo gmailInfo;

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setMailFrom(String mailFrom) {
            this.mailFrom = mailFrom;
        }

        public String getMailFrom() {
            return mailFrom;
        }

        public void setSmtpServer(String smtpServer) {
            this.smtpServer = smtpServer;
        }

        public String getSmtpServer() {
            return smtpServer;
        }

        public void setAuthMethod(int authMethod) {
            this.authMethod = authMethod;
        }

        public int getAuthMethod() {
            return authMethod;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPassword() {
            // stored value is Base64 with four trailing bytes appended
            byte[] decode = Base64.getDecoder().decode(password);
            // Drops the last four decoded bytes and decodes the rest with the platform default
            // charset: a value decoding to 10 bytes yields the first 6. A null password throws
            // NullPointerException, a value that is not Base64 throws IllegalArgumentException,
            // and fewer than four decoded bytes makes the range end negative, which also throws
            // IllegalArgumentException.
            return new String(Arrays.copyOfRange(decode, 0, decode.length - 4));
        }

        public void setGmailInfo(GmailInfo gmailInfo) {
            this.gmailInfo = gmailInfo;
        }

        public GmailInfo getGmailInfo() {
            return gmailInfo;
        }

        @Override
        public String toString() {
            // Reads the password field, not getPassword, and shows only whether it is set, so
            // printing never decodes the password or shows it.
            return "XNotification.MailFrom{" +
                    "type=" + getType() +
                    ", mailFrom=" + getMailFrom() +
                    ", smtpServer=" + getSmtpServer() +
                    ", authMethod=" + Integer.toString(getAuthMethod()) +
                    ", account=" + getAccount() +
                    ", password=" + (password == null ? "null" : "****") +
                    '}';
        }

        /**
         * Skips only the "data" key; any other unknown key fails binding under Jackson's default
         * settings.
         */
        @JsonIgnoreProperties("data")
        public static class GmailInfo {
            @JsonProperty
            private String account;
            @JsonProperty
            private String errcode;
            @JsonProperty
            private boolean login;
            @JsonProperty
            private boolean success;

            public void setAccount(String account) {
                this.account = account;
            }

            public String getAccount() {
                return account;
            }

            public void setErrcode(String errcode) {
                this.errcode = errcode;
            }

            public String getErrcode() {
                return errcode;
            }

            public void setLogin(boolean login) {
                this.login = login;
            }

            public boolean isLogin() {
                return login;
            }

            public void setSuccess(boolean success) {
                this.success = success;
            }

            public boolean isSuccess() {
                return success;
            }

            @Override
            public String toString() {
                return "XNotification.MailFrom.GmailInfo{" +
                        "account=" + getAccount() +
                        ", errcode=" + getErrcode() +
                        ", login=" + Boolean.toString(isLogin()) +
                        ", success=" + Boolean.toString(isSuccess()) +
                        '}';
            }
        }
    }
}
