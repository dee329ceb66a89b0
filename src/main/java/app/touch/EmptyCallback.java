package app.touch;

/**
 * The model of a screen whose presenter keeps no data of its own.
 */
public class EmptyCallback implements EmptyContract.Model {
}
