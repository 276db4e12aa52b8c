package com.miui.zeus.mimo.sdk.config;

import decoder.StringDecoder;

public final class Reading {
    public final long timestamp;
    public final float x;
    public final float y;

    public Reading(long timestamp, float x, float y) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Reading)) return false;
        Reading reading = (Reading) o;
        if (timestamp != reading.timestamp) return false;
        if (Float.compare(x, reading.x) != 0) return false;
        return Float.compare(y, reading.y) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(timestamp);
        result = 31 * result + Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        return result;
    }

    @Override
    public final String toString() {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + timestamp + StringDecoder.decode(new byte[]{}, new byte[]{}) + x + StringDecoder.decode(new byte[]{}, new byte[]{}) + y + ')';
    }
}
