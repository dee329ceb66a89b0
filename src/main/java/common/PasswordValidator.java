package common;

/**
 * The password rule of the user system: 6 to 16 characters.
 */
public class PasswordValidator {

    public static boolean isValid(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
