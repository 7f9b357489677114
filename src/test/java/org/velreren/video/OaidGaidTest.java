/*
 * Robolectric tests of the OAID and GAID lookups. setUp clears DeviceId's static sOaidClient, so
 * each test starts with no client left over from another. One OAID test checks that getOAID
 * returns "" and caches a JSON with an empty oaid when nothing supplies one, and returns a saved
 * value once it is in PrefUtil. The other binds the app's own OaidService and reads the id over
 * its binder. The GAID test fakes an installed Play services package with a binder that answers
 * the identifier interface, then waits for the id to be fetched in the background.
 */
package org.velreren.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.video.util.gaid.GaidUtil;
import org.velreren.video.util.oaid.OaidClient;
import org.velreren.video.util.oaid.OaidInfo;
import org.velreren.video.util.oaid.OaidService;
import org.velreren.video.v2.util.PrefUtil;

/** Device ids of the video library: OAID (cache, MSA SDK, the app's OaidService) and GAID. */
@RunWith(RobolectricTestRunner.class)
public class OaidGaidTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DeviceId keeps its client in this static field between calls, so without this reset one
        // test's client would carry into the next.
        ReflectionHelpers.setStaticField(DeviceId.class, "sOaidClient", null);
    }

    @Test
    public void oaidComesFromTheCacheOrIsEmptyWhenTheSdkHasNone() {
        assertEquals("", DeviceId.getOAID(app));
        // The stored string is the failure message, so a failed check shows what was cached.
        assertTrue(PrefUtil.getOaid(app), PrefUtil.getOaid(app).contains("\"oaid\":\"\""));

        PrefUtil.saveOaid(app, "{\"oaid\":\"0A1D\",\"vaid\":\"\",\"aaid\":\"\"}");
        // Cleared again so that the next getOAID builds a new client, and the "0A1D" must come
        // from the saved preference.
        ReflectionHelpers.setStaticField(DeviceId.class, "sOaidClient", null);
        assertEquals("0A1D", DeviceId.getOAID(app));
    }

    @Test
    public void oaidServiceAnswersOverItsBinder() throws Exception {
        PrefUtil.saveOaid(app, "{\"oaid\":\"0A1D\",\"vaid\":\"7A1D\",\"aaid\":\"\"}");
        OaidService service = Robolectric.buildService(OaidService.class).create().get();
        // From here on, a bindService to this component connects to the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OaidService.class), service.onBind(new Intent()));
        OaidClient client = new OaidClient();
        // Robolectric delivers the service connection through the main looper, so before it idles
        // the client has no binder and this call gives null.
        assertNull(client.getRemoteOaidInfo(app));
        shadowOf(Looper.getMainLooper()).idle();
        OaidInfo info = client.getRemoteOaidInfo(app);
        assertEquals("0A1D", info.oaid);
        // The vaid saved in the preference reaches the client along with the oaid.
        assertEquals("7A1D", client.getLocalOaidInfo().vaid);
    }

    @Test
    public void gaidIsReadFromThePlayServicesIdentifierService() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under this name makes the package manager report Play services as
        // present.
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The binder checks the interface token, then writes "no exception" followed by the id
        // string. It answers every transaction code the same way.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "Ids"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                return true;
            }
        });
        // The first call returns "" because the id is fetched in the background.
        assertEquals("", GaidUtil.getGaid(app));
        String gaid = "";
        // Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each round, until
        // the static sGaid is set.
        for (int i = 0; i < 300 && gaid.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            gaid = ReflectionHelpers.getStaticField(GaidUtil.class, "sGaid");
        }
        // Once sGaid is set, getGaid returns that value.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", GaidUtil.getGaid(app));
    }
}
