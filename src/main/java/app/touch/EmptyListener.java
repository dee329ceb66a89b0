package app.touch;

/**
 * The model of the SMS sign-in presenter, which keeps no data of its own.
 */
public class EmptyListener implements SplashContract.Model {
}
