// Stand-in for Cocos2d-x's Cocos2dxActivity (the engine's game activity): an Activity that the engine's
// static getContext() hands out once it is created; the game itself runs in the game library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
