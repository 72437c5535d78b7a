/*
 * Checks that ServerPrefs and UserPrefs write each setting through the Android Context, so that a
 * fresh singleton can read it back. Each test saves values, then nulls the singleton's static
 * instance by reflection, then calls loadAll and compares the getters. The order matters: a
 * getInstance made before loadAll sees only the empty defaults. The tests also pin what each clear
 * method removes: clearUserInfo drops the account but keeps the nonce, while clear empties
 * everything. Robolectric supplies the application Context and the storage behind it.
 */
package net.dalnebex.havanacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PrefsPersistenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Drops the singleton, as a new process would, so loadAll must read the saved values back. */
    private static void restart(Class<?> singleton) throws Exception {
        // The lookup only works while the static field is named exactly instance; a rename makes
        // every test here throw NoSuchFieldException.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; the second null leaves the singleton
        // with no values already held in memory.
        instance.set(null, null);
    }

    @Test
    public void serverSettingsSurviveRestart() throws Exception {
        ServerPrefs.getInstance().saveSkipButtonUse(context, "1");
        ServerPrefs.getInstance().savePoint(context, "500");
        // A null point is expected to load back as the empty string, as the assert on getMgmPoint
        // shows.
        ServerPrefs.getInstance().saveMgmPoint(context, null);

        restart(ServerPrefs.class);
        // Before loadAll the fresh instance reports the empty string, which proves that the later
        // value comes from storage and not from memory.
        assertEquals("", ServerPrefs.getInstance().getServerInfo().getSkipButtonUse());
        ServerPrefs.getInstance().loadAll(context);

        assertEquals("1", ServerPrefs.getInstance().getServerInfo().getSkipButtonUse());
        assertEquals("500", ServerPrefs.getInstance().getServerInfo().getUserInfoPoint());
        assertEquals("", ServerPrefs.getInstance().getServerInfo().getMgmPoint());

        // No restart or loadAll comes before this check, so clear must reset the in-memory value
        // as well as the stored one.
        ServerPrefs.getInstance().clear(context);
        assertEquals("", ServerPrefs.getInstance().getServerInfo().getSkipButtonUse());
    }

    @Test
    public void userSurvivesRestartAndRejectedLoginForgetsOnlyTheAccount() throws Exception {
        UserPrefs.getInstance().saveEmail(context, "a@test.example");
        UserPrefs.getInstance().savePassword(context, "hash");
        UserPrefs.getInstance().saveJoinPath(context, "email");
        UserPrefs.getInstance().saveNonce(context, "bm9uY2U=");
        UserPrefs.getInstance().saveShowTutorial(context, true);

        restart(UserPrefs.class);
        UserPrefs.getInstance().loadAll(context);
        assertEquals("a@test.example", UserPrefs.getInstance().getUserInfo().getEmail());
        assertEquals("email", UserPrefs.getInstance().getUserInfo().getJoinPath());
        assertEquals("bm9uY2U=", UserPrefs.getInstance().getUserInfo().getNonce());
        assertTrue(UserPrefs.getInstance().getUserInfo().isShowTutorial());

        // Only the account fields go: after a restart, the nonce saved earlier still loads while
        // email and password come back empty.
        UserPrefs.getInstance().clearUserInfo(context);
        restart(UserPrefs.class);
        UserPrefs.getInstance().loadAll(context);
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());
        assertEquals("", UserPrefs.getInstance().getUserInfo().getPassword());
        assertEquals("bm9uY2U=", UserPrefs.getInstance().getUserInfo().getNonce());

        UserPrefs.getInstance().clear(context);
        // clear also resets isShowTutorial to false and removes the nonce that clearUserInfo kept.
        assertFalse(UserPrefs.getInstance().getUserInfo().isShowTutorial());
        assertEquals("", UserPrefs.getInstance().getUserInfo().getNonce());
    }
}
