// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): an int the SDK writes back.
package com.ivyio.sdk;

public class IvyIoInteger {
    public int value;

    public IvyIoInteger(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
