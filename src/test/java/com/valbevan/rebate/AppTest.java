package com.valbevan.rebate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against the backend stand-in, which the app reaches through the rebate.backend setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The data the server answers from; a test may change a value and must put it back. */
    protected static Properties data;
    protected static BackendServer server;
    /** The screen the view helpers below act on. */
    protected Activity screen;

    @Before
    public void startBackend() {
        if (server == null) {
            data = BackendServer.load(Paths.get("stubs/backend/backend.properties"));
            server = new BackendServer(data);
            System.setProperty("rebate.backend", "http://127.0.0.1:" + server.start(0));
        }
    }

    /** Runs the main looper until the condition holds: the app's network answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected <T extends View> T v(int id) {
        return screen.findViewById(id);
    }

    protected void type(int id, String s) {
        ((EditText) v(id)).setText(s);
    }

    protected void click(int id) {
        v(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and waits for the toast that the click brings, perhaps through the server. */
    protected void toast(int id, String text) {
        ShadowToast.reset();
        click(id);
        waitForToast(text);
    }

    /** On the login screen: the password form, filled in, with consent ticked. */
    protected void passForm(String user, String pass) {
        click(R.id.tv_login_type);
        type(R.id.et_userName, user);
        type(R.id.et_userPass, pass);
        ((CheckBox) v(R.id.cb_pass)).setChecked(true);
    }

    protected String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }
}
