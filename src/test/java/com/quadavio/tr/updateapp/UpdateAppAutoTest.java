/*
 * Checks the app's startup update check against a local HTTP server standing in for the update
 * host. When the server offers a version, the app must show a dialog whose OK button opens the
 * download link. When no server answers, the app must show nothing and still fill its device list.
 */
package com.quadavio.tr.updateapp;

import static com.quadavio.tr.Host.settle;
import static com.quadavio.tr.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavio.tr.MainActivity;
import com.quadavio.tr.R;
import com.quadavio.tr.storage.StatusDao;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppAutoTest {

    @Test
    public void aNewerVersionIsOfferedAndOkOpensItsUrl() throws Exception {
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.update_url));
        // Binds to the port and path of the app's own update URL, so the app's check reaches this
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // The dialog text is built from versionName, and OK must open this url.
            byte[] body = "{\"versionCode\": 2, \"versionName\": \"1.1\", \"url\": \"http://localhost/tr-1.1.apk\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Must run before the activity is built, so its bindService reaches the real
            // BluetoothLeService.
            Phone.prepare();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The check runs off the launch path, so the test polls until a dialog appears.
            waitFor(() -> ShadowDialog.getLatestDialog() != null, 10);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.update_found, "1.1"),
                    ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            dialog.findViewById(R.id.dialog_positive).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://localhost/tr-1.1.apk", view.getDataString());
        } finally {
            // Runs in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void withNoServerNothingIsShownAndTheListStillLoads() {
        // Seeded before launch, so the list must show exactly this one row.
        new StatusDao(RuntimeEnvironment.getApplication()).insertDefaultStatus("A4:C1:38:36:10:01", "Hall");
        Phone.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the failed update check time to finish before the test checks that no dialog
        // appeared.
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ((ListView) activity.findViewById(R.id.actModleList)).getAdapter().getCount());
    }
}
