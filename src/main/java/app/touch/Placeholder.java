/*
 * Empty class that declares no fields or methods.
 */
package app.touch;

public class Placeholder {

}
