package com.melvivan.utman.exception;

import java.util.Locale;

/**
 * A key view whose saved position no longer matches its data; logged but not reported.
 */
public class KeyMigrationException extends Exception {

    public KeyMigrationException(String format, Object... args) {
        super(String.format(Locale.getDefault(), format, args));
    }
}
