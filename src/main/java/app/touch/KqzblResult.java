/*
 * Has no fields; it only fills its slot in GamingResult.
 */
package app.touch;

public class KqzblResult {
}
