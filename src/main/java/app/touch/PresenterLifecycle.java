/*
 * Lifecycle callbacks that a presenter mirrors from its host screen; BasePresenter records a state
 * code in each one.
 */
package app.touch;

import android.os.Bundle;

public interface PresenterLifecycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onDestroy();

    void onPause();

    void onStop();
}
