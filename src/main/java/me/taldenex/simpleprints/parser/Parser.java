package me.taldenex.simpleprints.parser;

/**
 * Parser of result from server.
 *
 * @param <T> expected object
 */
public interface Parser<T> {
    /**
     * The implementations shown catch their own errors and return null rather than throw.
     */
    T parse(final String s) throws Exception;
}
