package com.alratia.rpc.nano;

/**
 * One RPC header: a key and its value (the value may be null). A request carries an array of
 * them, and a key may repeat, as the subscription's "s" headers do.
 */
public final class KeyValuePair {

    private final String key;
    private final String value;

    KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Pairs up alternating keys and values: create("s", "cfg", "s", "cc") gives two headers. An
     * odd count is a caller error.
     */
    public static KeyValuePair[] create(String... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        KeyValuePair[] pairs = new KeyValuePair[keysAndValues.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new KeyValuePair(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        }
        return pairs;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** "key=value", as the callers' logs print header arrays. */
    @Override
    public String toString() {
        return key + "=" + value;
    }
}
