// Stand-in for Play services' SignInButton (play-services-base cannot run here): a "Sign in" button.
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        super(context);
        Button button = new Button(context);
        button.setText("Sign in");
        button.setClickable(false);
        addView(button);
    }
}
