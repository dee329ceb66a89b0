package com.melvivan.utman;

import com.melvivan.utman.IInputEventCallback;
import com.melvivan.utman.IMouseUiCallback;

/**
 * Binder interface of the touch service: the key-map UI, the global mouse and the client that
 * receives injected touches.
 */
interface IGlobalMouse {
    void openKeyMapSettingUI();
    void setMouseCallback(IMouseUiCallback callback);
    void setScreenParam(int w, int h);
    void registerInputEventCallback(IInputEventCallback callback);
    void hideMouseCursor();
    boolean hasKeysMapData();
    String getDataPkgName();
    int getMouseX();
    int getMouseY();
}
