package lib.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UncheckedIOException;

import lib.objects.XLoginSession;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import org.junit.jupiter.api.Test;

import standin.Device;
import support.App;

class DataManagerTest {
    private static final String IP = "10.99.0.4";

    @Test
    void integersBeyondIntRangeKeepTheirFieldAndTheFieldsAfterIt() {
        // 1733980800000 is far above Integer.MAX_VALUE (2147483647), so any parse through int
        // would change or drop this field.
        FormBody body = new DataManager(new XLoginSession(), IP)
                .genRequestBody("{\"op\":\"set_time\",\"time\":1733980800000,\"zone\":\"Asia/Taipei\"}");
        // The three fields op, time and zone keep their JSON order, so index 1 is time and index 2
        // is zone.
        assertEquals(3, body.size());
        assertEquals("1733980800000", body.value(1));
        assertEquals("Asia/Taipei", body.value(2));
    }

    @Test
    void anUploadPartTheDeviceNoLongerTakesFailsWithTheConnectionError() throws Exception {
        App.start();
        Device nas = App.standIn.device(IP);
        DataManager manager = new DataManager(new XLoginSession(), IP);
        MultipartBody part = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("op", "fw_upload").build();
        String url = "/app/ControlPanel/subapp/System/backend/maintenance/Upgrade.php";
        assertEquals(401, manager.sendMultipartReuest(url, part).getResponseStatusCode());
        try {
            App.standIn.setPower(nas, false);
            assertThrows(UncheckedIOException.class, () -> manager.sendMultipartReuest(url, part));
        } finally {
            App.standIn.setPower(nas, true);
        }
    }
}
