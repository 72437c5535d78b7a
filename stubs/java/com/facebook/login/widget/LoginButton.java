// Stand-in for the Facebook SDK's LoginButton (its login needs Facebook's signed apps and servers): a click
// logs in through the LoginManager stand-in with the read permissions set on it.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
    }

    public int getRequestCode() {
        return CallbackManagerImpl.LOGIN_REQUEST_CODE;
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Unlike the SDK's button, which offers to log out while a token is current, a click here
        // always starts a login.
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
        return handled;
    }
}
