package com.miui.zeus.mimo.sdk.exposure2;

import android.os.Handler;
import com.miui.zeus.mimo.sdk.exposure.Logger2;

import decoder.StringDecoder;

public final class DelayedCheckTask implements Runnable {

    public final AdTipOverlay owner;
    public final long deadline;
    public final Handler handler;

    public DelayedCheckTask(AdTipOverlay owner, long deadline, Handler handler) {
        this.owner = owner;
        this.deadline = deadline;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (owner.finished) {
            return;
        }

        if (AdTipOverlay.hasMatchingText(owner)) {
            owner.restoreHiddenViews();
            Logger2.log(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime < deadline) {
            // 继续检测
            owner.hideAllCovers();
            owner.clearSolidBackgrounds();
            handler.postDelayed(this, 150);
        } else {
            // 超时，停止检测
            if (!owner.finished) {
                owner.restoreHiddenViews();
                Logger2.log(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }
}
