/*
 * Marker interface with no methods, extended by the contracts' view interfaces.
 */
package app.touch;

public interface IView {}
