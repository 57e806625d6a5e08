/*
 * count() always throws a NullPointerException, because it throws a null reference.
 */
package app.util;

public class Counter {

    public Counter() {}

    public int count() {
        throw null;
    }
}
