package com.miui.zeus.mimo.sdk.config;

import decoder.StringDecoder;

public final class StatsRecord {
    public final float scaleX;
    public final float scaleY;
    public final long startTime;
    public final long endTime;
    public final int width;
    public final int height;
    public final int rotation;
    public final float alpha;
    public final float offsetX;
    public final float offsetY;
    public final float velocityX;
    public final float velocityY;
    public final float accelX;
    public final float accelY;
    public final float pivotX;
    public final float pivotY;
    public final int flags;

    public StatsRecord(float scaleX, float scaleY, long startTime, long endTime, int width, int height, int rotation, float alpha, float offsetX, float offsetY, float velocityX, float velocityY, float accelX, float accelY, float pivotX, float pivotY, int flags) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.startTime = startTime;
        this.endTime = endTime;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.alpha = alpha;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.accelX = accelX;
        this.accelY = accelY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.flags = flags;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsRecord)) {
            return false;
        }
        StatsRecord statsRecord = (StatsRecord) obj;
        if (Float.compare(this.scaleX, statsRecord.scaleX) != 0 || Float.compare(this.scaleY, statsRecord.scaleY) != 0 || this.startTime != statsRecord.startTime || this.endTime != statsRecord.endTime || this.width != statsRecord.width || this.height != statsRecord.height || this.rotation != statsRecord.rotation || Float.compare(this.alpha, statsRecord.alpha) != 0 || Float.compare(this.offsetX, statsRecord.offsetX) != 0 || Float.compare(this.offsetY, statsRecord.offsetY) != 0 || Float.compare(this.velocityX, statsRecord.velocityX) != 0 || Float.compare(this.velocityY, statsRecord.velocityY) != 0 || Float.compare(this.accelX, statsRecord.accelX) != 0 || Float.compare(this.accelY, statsRecord.accelY) != 0 || Float.compare(this.pivotX, statsRecord.pivotX) != 0 || Float.compare(this.pivotY, statsRecord.pivotY) != 0 || this.flags != statsRecord.flags) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (((((((((((((((((((((((((((((((Float.hashCode(this.scaleX) * 31) + Float.hashCode(this.scaleY)) * 31) + Long.hashCode(this.startTime)) * 31) + Long.hashCode(this.endTime)) * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height)) * 31) + Integer.hashCode(this.rotation)) * 31) + Float.hashCode(this.alpha)) * 31) + Float.hashCode(this.offsetX)) * 31) + Float.hashCode(this.offsetY)) * 31) + Float.hashCode(this.velocityX)) * 31) + Float.hashCode(this.velocityY)) * 31) + Float.hashCode(this.accelX)) * 31) + Float.hashCode(this.accelY)) * 31) + Float.hashCode(this.pivotX)) * 31) + Float.hashCode(this.pivotY)) * 31) + Integer.hashCode(this.flags);
    }

    @Override
    public final String toString() {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + this.scaleX + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.scaleY + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.startTime + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.endTime + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.width + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.height + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.rotation + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.alpha + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.offsetX + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.offsetY + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.velocityX + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.velocityY + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.accelX + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.accelY + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.pivotX + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.pivotY + StringDecoder.decode(new byte[]{}, new byte[]{}) + this.flags + ')';
    }
}
