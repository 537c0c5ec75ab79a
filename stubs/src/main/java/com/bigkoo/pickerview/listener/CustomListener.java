// Stand-in for the unserved com.bigkoo pickerview library: receives the picker's custom layout
// so the app can wire its own buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
