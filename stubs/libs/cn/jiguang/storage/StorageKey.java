// Plain stand-in of the JCore SDK's StorageKey, written for this project: a named setting and, once given, its value.
package cn.jiguang.storage;

public class StorageKey {

    private final String name;
    private final String value;

    private StorageKey(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static StorageKey modelKey() {
        return new StorageKey("device_model", null);
    }

    public static StorageKey manufacturerKey() {
        return new StorageKey("device_manufacturer", null);
    }

    public static StorageKey sdkVersionKey() {
        return new StorageKey("device_sdk_version", null);
    }

    public static StorageKey deviceIdKey() {
        return new StorageKey("device_id", null);
    }

    /** The same key carrying a value to store. */
    public StorageKey withValue(String value) {
        return new StorageKey(name, value);
    }

    String name() {
        return name;
    }

    String value() {
        return value;
    }
}
