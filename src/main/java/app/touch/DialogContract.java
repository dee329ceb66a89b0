package app.touch;

/**
 * Roles of the screens that host the app's dialogs.
 */
public class DialogContract {

    /**
     * Marks an activity that shows the app's dialogs and receives their results.
     */
    public interface DialogListener {
    }

    /**
     * A screen whose presenter needs nothing from it but its activity.
     */
    public interface IView extends EmptyContract.View2 {
    }
}
