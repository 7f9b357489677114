/*
 * Exercises QyContextProvider through the app's ContentResolver: the static obtain helper for id
 * paths, the area mode by query and by call, typed shared-preference reads, and null or zero
 * answers for unknown paths. Each test starts from ContextJobsTest.resetContextState so that
 * cached ids and modes from earlier tests do not leak in. The last test swaps in a stub provider
 * that plays the main process and checks that a secondary process picks up a changed sid after a
 * change notification.
 */
package org.velreren.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.provider.QyContextProvider;

/** QyContextProvider, registered from the manifest, answering through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class QyContextProviderTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ContextJobsTest.resetContextState();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void commonIdsAreAnsweredFromTheMainProcess() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Ids fetched through the provider equal those QyContext returns directly: qyidv2 in
        // uppercase hex, and qyid and idfv in lowercase.
        String qyidV2 = QyContextProvider.obtain(app, "common/qyidv2");
        assertTrue(qyidV2, qyidV2.matches("[0-9A-F]{32}"));
        assertEquals(QyContext.getQiyiIdV2(app), qyidV2);

        String qyid = QyContextProvider.obtain(app, "common/qyid");
        assertTrue(qyid, qyid.matches("[0-9a-f]{32}"));
        assertEquals(QyContext.getQiyiId(app), qyid);
        assertEquals(QyContext.getIDFV(app), QyContextProvider.obtain(app, "common/idfv"));
    }

    @Test
    public void unknownPathsAnswerNothing() {
        // Unknown paths give null from obtain, a null cursor from query and 0 rows from update,
        // without throwing.
        assertNull(QyContextProvider.obtain(app, "common/unknown"));
        assertNull(QyContextProvider.obtain(app, "nothing"));
        Cursor cursor = app.getContentResolver().query(QyContextProvider.buildUri(app, "nothing"), null, null, null, null);
        assertNull(cursor);
        assertEquals(0, app.getContentResolver().update(QyContextProvider.buildUri(app, "nothing"), new ContentValues(), null, null));
    }

    @Test
    public void areaModeIsAnsweredByQueryAndByCall() {
        ModeContext.setAreaMode(new AreaMode.Builder().mode(AreaMode.TW_MODE).lang(AreaMode.LANG_TW).build(), true);

        // obtain returns the saved mode already as an AreaMode, its type taken from the
        // assignment.
        AreaMode queried = QyContextProvider.obtain(app, "areamode");
        assertTrue(queried.isTaiwanMode());

        // The call route uses the method name GetAreaMode and returns the mode as a Parcelable
        // under the key result.
        Bundle bundle = app.getContentResolver().call(QyContextProvider.buildUri(app, "areamode"), "GetAreaMode", "", new Bundle());
        AreaMode called = bundle.getParcelable("result");
        assertTrue(called.isTaiwanMode());
        assertEquals(AreaMode.LANG_TW, called.getSysLang());
    }

    @Test
    public void sharedPreferencesAreAnsweredWithTheirTypes() {
        SharedPreferencesFactory.set(app, "name", "ddz");
        SharedPreferencesFactory.set(app, "flag", true);
        app.getSharedPreferences("other", 0).edit().putInt("count", 7).commit();

        // obtainSp returns the stored value in its own type; an empty-string default still yields
        // the stored string.
        assertEquals("ddz", QyContextProvider.obtainSp(app, QyContextProvider.buildSpUri(app, "name"), "none"));
        assertEquals("ddz", QyContextProvider.obtainSp(app, QyContextProvider.buildSpUri(app, "name"), ""));
        assertEquals(Boolean.TRUE, QyContextProvider.obtainSp(app, QyContextProvider.buildSpUri(app, "flag"), false));
        // The three-argument buildSpUri names another preferences file, here other, before the
        // key.
        assertEquals(Integer.valueOf(7), QyContextProvider.obtainSp(app, QyContextProvider.buildSpUri(app, "other", "count"), 0));
        // A key missing from the file gives back the default passed in.
        assertEquals("none", QyContextProvider.obtainSp(app, QyContextProvider.buildSpUri(app, "missing"), "none"));
    }

    /** A secondary process takes the sid the main process announces. */
    @Test
    public void announcedSidReachesSecondaryProcess() {
        // A one-element array lets the anonymous provider see the sid the test changes later.
        final String[] mainSid = {"sid-one"};
        // The stub answers every query with a single row in one sid column, whatever the URI.
        QyContextProvider main = new QyContextProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"sid"});
                cursor.addRow(new Object[]{mainSid[0]});
                return cursor;
            }
        };
        // Registered under the package name plus .qycontext, so QyContext's provider queries reach
        // the stub.
        ShadowContentResolver.registerProviderInternal(app.getPackageName() + ".qycontext", main);
        // Marking this process as not main makes getSid ask the provider, which is why sid-one
        // comes back.
        ReflectionHelpers.setStaticField(QyContext.class, "sIsMainProcess", false);

        assertEquals("sid-one", QyContext.getSid(app));
        // The observer is registered after the first read and before the notification, so the
        // change below is heard.
        QyContext.registerContentObserver(app);

        mainSid[0] = "sid-two";
        app.getContentResolver().notifyChange(QyContextProvider.buildUri(app, "common/sid"), null);
        // Idling the main looper lets queued work from the notification run before the sid is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sid-two", QyContext.getSid(app));
    }
}
