/*
 * Wraps one object and forwards hashCode, equals and toString to it, so two wrappers are equal
 * when their wrapped objects are; ReflectException is an unchecked exception for reflection
 * failures.
 */
package com.melvivan.base.utils;

/**
 * utility class for java reflection
 *
 */
public final class ReflectUtils {

    private Object object;

    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        // Unchecked cast: a wrong T surfaces as a ClassCastException at the caller's assignment,
        // not here.
        return (T) object;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ReflectUtils && object.equals(((ReflectUtils) obj).getObject());
    }

    @Override
    public String toString() {
        return object.toString();
    }

    public static class ReflectException extends RuntimeException {

        private static final long serialVersionUID = 858774075258496016L;

        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }

        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

}
