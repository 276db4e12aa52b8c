package sdk.events

import com.miui.zeus.mimo.sdk.exposure.Logger2

object EventReporter {
    const val TAG = "EventReporter"

    @JvmStatic
    fun report(type: String?, key: String?, state: LoadState, payload: Map<String, Any>) {
        Logger2.info(TAG, "type=$type key=$key state=$state payload=$payload")
    }
}
