/*
 * Marker interface with no methods, extended by the contracts' model interfaces and by BaseModel.
 */
package app.touch;

public interface IModel {}
