/*
 * Tests FYSPLoginDialog against StandInServer in three cases: a login with the right password, one
 * with a wrong password, and closing the dialog. Each test starts the server and brings up
 * MainActivity. It registers a listener on FYSPListenerHolder that records every reported status,
 * shows the dialog, and runs the main looper. login() fills in both fields and clicks the button.
 * It treats the button becoming enabled again as the sign that the answer has arrived.
 */
package com.obdavex.sandbox.platform.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.until;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.dalmenex.adtracking_obdavex3.MainActivity;
import com.obdavex.sandbox.platform.bean.FYSPLoginUserInfo;
import com.obdavex.sandbox.platform.listener.FYSPListenerHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FYSPLoginDialogTest {
    /**
     * Statuses reported to the listener, in order. JUnit makes a new test instance for each test,
     * so each test starts with an empty list.
     */
    private final List<Integer> heard = new ArrayList<>();
    private FYSPLoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FYSPListenerHolder.getInstence().setListener(info -> heard.add(info.getStatus()));
        dialog = new FYSPLoginDialog();
        dialog.show(activity.getFragmentManager(), "login");
        // The main looper is paused under Robolectric, so the dialog's fragment transaction only
        // runs when the looper is idled here.
        idle();
    }

    private Button login(String userName, String password) throws Exception {
        Button button = dialog.getDialog().findViewById(FYResUtils.getId("zoom_login"));
        ((EditText) dialog.getDialog().findViewById(FYResUtils.getId("et_username"))).setText(userName);
        assertFalse(button.isEnabled()); // no password yet
        ((EditText) dialog.getDialog().findViewById(FYResUtils.getId("et_password"))).setText(password);
        assertTrue(button.isEnabled());
        button.performClick();
        // until runs the main looper, sleeping 10 ms per round for at most 1000 rounds, until the
        // button is enabled again. It fails the test if that never happens. idle then runs
        // whatever the answer left queued.
        until(button::isEnabled);
        idle();
        return button;
    }

    @Test
    public void loginWithTheRightPasswordStoresTheUserAndCloses() throws Exception {
        login("sandbox_adult", "sp123456");
        FYSPLoginUserInfo user = FYSPLoginUserInfo.getInstence();
        assertEquals("10001", user.getUserId());
        assertEquals("张三", user.getIdNoUserName());
        assertEquals("0", user.getIsCertificate());
        assertTrue(Integer.parseInt(user.getAge()) >= 36);
        JSONObject stored = new JSONObject(FYAPP.getInstance().getApplication()
                .getSharedPreferences("fysp_local", Context.MODE_PRIVATE).getString("login_info", "{}"));
        assertEquals(user.getToken(), stored.getString("token"));
        assertFalse(stored.has("password"));
        assertFalse(dialog.isAdded());
        assertEquals(List.of(0), heard);
    }

    @Test
    public void wrongPasswordKeepsTheDialogOpen() throws Exception {
        login("sandbox_adult", "wrong");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void closingReportsStatus310202() {
        dialog.getDialog().findViewById(FYResUtils.getId("fysp_frist_close")).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertEquals(List.of(310202), heard);
    }
}
