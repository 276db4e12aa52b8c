/*
 * Keeps per-ad counters that decide whether an ad's exposure falls within a frequency limit, plus
 * reflection helpers that pull a MimoAdInfo out of views. recordImpression increments an ad's
 * count; recordExposure, called directly or by trackView once the classifier lets a view through,
 * copies that count into lastCount. isExposed and reportExposure then accept the ad while count
 * minus lastCount lies in 1..limit. The records map is read and written under lock, while enabled
 * and limit are volatile switches read without it; a limit of zero or less turns the tracking
 * calls off. Records are capped at 256, and the earliest-inserted ad id is evicted first.
 */
package com.miui.zeus.mimo.sdk.exposure

import android.view.View
import android.view.ViewGroup
import app.ads.filter.AdViewClassifier
import app.ads.filter.ViewInfoFormatter
import decoder.StringDecoder
import com.miui.zeus.mimo.sdk.bean.MimoAdInfo
import com.miui.zeus.mimo.sdk.logging.IntAppender
import com.miui.zeus.mimo.sdk.logging.LogBuilder2
import com.miui.zeus.mimo.sdk.logging.StringAppender
import com.miui.zeus.mimo.sdk.poll.ViewTreeWalker
import com.miui.zeus.mimo.sdk.reflect.AdInfoReflector
import com.miui.zeus.mimo.sdk.view.component.DownloadButtonICP
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 曝光上报跟踪注册表（开关 + 限次控制 + 统一日志 + 全局跟踪入口）。
 */
object ExposureTracker {

    /**
     * Read without taking lock, so a change is seen by the next call on any thread but can race
     * with a call already past its isEnabled check.
     */
    @JvmField @Volatile var enabled = true
    /**
     * Upper bound of impressions since the last accepted exposure that still count as in
     * frequency; with 1, exactly one impression after recordExposure qualifies.
     */
    @JvmField @Volatile var limit = 1
    /**
     * Guards every read and write of records and the fields of the ExposureRecord objects it
     * holds.
     */
    @JvmField val lock = Any()
    /**
     * Insertion-ordered, so the first key is the oldest ad; keys are only ever added when absent,
     * so later updates never move an ad to the end.
     */
    @JvmField val records = LinkedHashMap<String, ExposureRecord>()

    /**
     * 统一开关查询：enabled && limit > 0
     */
    @JvmStatic
    fun isEnabled(): Boolean =
        enabled && limit > 0

    // ========== 限次曝光控制 ==========

    /**
     * 判断广告是否已曝光
     */
    @JvmStatic
    fun isExposed(adId: String?): Boolean {
        // Blank ids and a disabled tracker both read as not exposed rather than failing.
        if (!isEnabled() || adId == null || adId.isBlank()) return false

        synchronized(lock) {
            val record = records[adId] ?: return false
            val lastCount = record.lastCount
            // lastCount of -1 means recordExposure never accepted this ad.
            if (lastCount < 0) return false
            val diff = record.count - lastCount
            // Example with limit 1: exposure sets lastCount 0 while count is 0, so diff is 0 and
            // this is false; one impression makes diff 1 (true), a second makes it 2 (false).
            return diff in 1..limit
        }
    }

    /**
     * 记录广告曝光并判断是否应上报
     */
    @JvmStatic
    @JvmOverloads
    fun recordExposure(
        adId: String?,
        source: String,
        observationOnly: Boolean = false
    ): Boolean {
        if (!isEnabled()) return false

        // Whitespace is trimmed, so " a1 " and "a1" share one record; an empty result rejects the
        // call.
        val key = adId?.trim()?.takeIf { it.isNotEmpty() } ?: return false

        val count: Int
        val trackedTotal: Int

        synchronized(lock) {
            // records 上限保护：超过最大条目数时淘汰最旧记录
            var record = records[key]
            if (record == null) {
                // At 256 entries, adding a new ad first drops the earliest-inserted one, which
                // forgets that ad's counts entirely.
                if (records.size >= MAX_RECORDS) {
                    // 淘汰最旧条目（LinkedHashMap 按插入顺序，keys.firstOrNull 取第一个）
                    val oldestKey = records.keys.firstOrNull()
                    oldestKey?.let { records.remove(it) }
                }
                record = ExposureRecord()
                records[key] = record
            }

            // In observation mode the call is refused while at most one impression has arrived
            // since the last accepted exposure, e.g. lastCount 0 with count 1; count 2 lets it
            // through.
            if (observationOnly && record.lastCount >= 0 && record.lastCount >= record.count - 1) {
                return false
            }

            // No impression since the last accepted exposure, including a brand-new record when
            // count is 0 and lastCount is -1 only after a first success, so repeated calls return
            // true once.
            if (record.lastCount == record.count) {
                return false
            }

            // Snapshots the impression count; isExposed and reportExposure measure count minus
            // this value.
            record.lastCount = record.count
            record.source = source
            // Monotonic clock, so the elapsed time reported by reportExposure is unaffected by
            // wall-clock changes.
            record.timestamp = android.os.SystemClock.elapsedRealtime()
            count = record.lastCount
            // Values are copied out so logging can happen after the lock is released.
            trackedTotal = records.size
        }

        // Read once so both the branch below and the logged number use the same limit value.
        val currentLimit = limit
        val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val message = IntAppender.append(
            byteArrayOf(), byteArrayOf(),
            StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), key),
            count
        ).append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(source).append(' ')
        // The frequency part of the message is shorter when the limit is 1 and includes the limit
        // value otherwise.
        val freqDetail = if (currentLimit == 1) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        } else {
            IntAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), currentLimit)
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).toString()
        }
        Logger.info(
            logTag,
            message.append(freqDetail)
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(trackedTotal).toString()
        )
        return true
    }


    // ========== 统一广告曝光记录 ==========

    /**
     * 记录印象（不做频控判定）。
     * 已记录过曝光的广告会输出计数及频控信息日志。
     */
    @JvmStatic
    fun recordImpression(adInfo: MimoAdInfo?) {
        if (!isEnabled()) return

        // Any failure extracting the id, or a null adInfo, silently skips the impression.
        val adId = try {
            adInfo?.let { AdInfoReflector.getValidAdId(it) }
        } catch (e: Throwable) { null } ?: return

        val count: Int
        val lastCount: Int
        val inFrequency: Boolean
        val remaining: String

        synchronized(lock) {
            var record = records[adId]
            if (record == null) {
                // Same eviction rule as recordExposure: the earliest-inserted ad is removed to
                // make room.
                if (records.size >= MAX_RECORDS) {
                    val oldestKey = records.keys.firstOrNull()
                    oldestKey?.let { records.remove(it) }
                }
                record = ExposureRecord()
                records[adId] = record
            }

            // Counts impressions unconditionally; no frequency check limits this increment.
            record.count++
            count = record.count
            lastCount = record.lastCount

            // 计算是否在可正常曝光上报范围内
            inFrequency = lastCount >= 0 && (count - lastCount) in 1..limit
            // Only meaningful when lastCount >= 0, which is the only case that is logged.
            remaining = "${record.count - record.lastCount}/$limit"
        }

        // 尚未记录过曝光的广告不输出日志
        if (lastCount >= 0) {
            val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val message = IntAppender.append(
                byteArrayOf(), byteArrayOf(),
                StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), adId),
                count
            )
            Logger.info(
                logTag,
                IntAppender.append(byteArrayOf(), byteArrayOf(), message, lastCount)
                    .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .append(
                        if (inFrequency) StringDecoder.decode(byteArrayOf(), byteArrayOf()) + remaining + ")"
                        else StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    ).toString()
            )
        }
    }

    // ========== 统一曝光上报入口 ==========

    /**
     * 从 View 中查找广告数据：
     * 先从 View 本身或其子 View 中的 DownloadButtonICP 反射查找，未命中时再从 View 对象本身反射查找。
     */
    @JvmStatic
    fun findAdInfo(view: View?): MimoAdInfo? {
        if (view == null) return null
        // A DownloadButtonICP view is used as-is, a ViewGroup is searched for one, and tree-walk
        // failures fall back to the view itself.
        val button: Any? = when (view) {
            is DownloadButtonICP -> view
            is ViewGroup -> try {
                ViewTreeWalker.findViewOfType(view, DownloadButtonICP::class.java)
            } catch (e: Throwable) { null }
            else -> null
        }
        if (button != null) {
            // The button's ad info wins; only if it has none is the view's own field checked.
            findAdInfoInObject(button)?.let { return it }
        }
        return findAdInfoInObject(view)
    }

    /**
     * 统一曝光上报入口：仅当广告已记录曝光且处于频控范围内时输出日志并返回 true。
     */
    @JvmStatic
    @JvmOverloads
    fun reportExposure(
        tag: String,
        view: View?,
        adInfo: MimoAdInfo?,
        frequencyKey: String? = null
    ): Boolean {
        if (!isEnabled()) return false

        // Id sources are tried in order: adInfo, ad info found in the view, then the trimmed
        // frequencyKey; any throwable in the chain returns false.
        val adId = try {
            // 优先使用 adInfo；取不到广告 ID 时从 View 中查找，最后回退到 frequencyKey
            adInfo?.let { AdInfoReflector.getValidAdId(it) }
                ?: findAdInfo(view)?.let { AdInfoReflector.getValidAdId(it) }
                ?: frequencyKey?.trim()?.takeIf { it.isNotEmpty() }
        } catch (e: Throwable) { null } ?: return false

        val record = synchronized(lock) {
            // Same test as isExposed: an accepted exposure followed by 1..limit impressions.
            records[adId]?.takeIf { it.lastCount >= 0 && (it.count - it.lastCount) in 1..limit }
        } ?: return false

        // Milliseconds since the last accepted recordExposure; divided by 1000 below to log whole
        // seconds.
        val elapsed = android.os.SystemClock.elapsedRealtime() - record.timestamp
        val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val message = StringAppender.append(
            byteArrayOf(), byteArrayOf(),
            StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), tag),
            adId
        )
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(record.lastCount)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(elapsed / 1000)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(record.source)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(record.count)
            .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .append("${record.count - record.lastCount}/${limit}")
        LogBuilder2.appendAndLog(byteArrayOf(), byteArrayOf(), message, logTag)
        return true
    }

    // ========== 全局 View 树曝光跟踪 ==========

    /**
     * 统一曝光跟踪入口：从 View 中查找 MimoAdInfo，过滤非广告视图后通过 recordExposure 记录频控。
     *
     * adInfo 为 null 时，内部自动从 View 中查找 MimoAdInfo。
     */
    @JvmStatic
    @JvmOverloads
    fun trackView(tag: String, view: View?, adInfo: MimoAdInfo?, frequencyKey: String? = null) {
        if (!isEnabled()) return

        try {
            // Without an explicit adInfo, ad info found in the view feeds both the id and the
            // classifier.
            val info = adInfo ?: findAdInfo(view)
            val adId = info?.let { AdInfoReflector.getValidAdId(it) }
                ?: findAdInfo(view)?.let { AdInfoReflector.getValidAdId(it) }
                ?: frequencyKey?.trim()?.takeIf { it.isNotEmpty() }
                ?: return

            // 非广告视图过滤
            val classification = AdViewClassifier.classifyAll(view, null, info, null)
            // Any classification other than UNCLASSIFIED logs the view and skips recording, so
            // only unclassified views reach recordExposure.
            if (classification != ViewInfoFormatter.UNCLASSIFIED) {
                Logger.info(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + tag +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adId +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + classification +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                return
            }
            // Source is the tag with a fixed prefix; observationOnly false means only the
            // lastCount == count rule can reject it.
            recordExposure(adId, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + tag, false)
        } catch (e: Throwable) {
            // Every failure in lookup, classification or recording is logged with the exception
            // class and message instead of propagating.
            Logger.warn(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), tag)
                    .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .append(e.javaClass.simpleName).append(' ').append(e.message).toString()
            )
        }
    }

    /** 沿类层次向上查找字段的最大深度（防止遍历过深的继承链） */
    private const val MAX_SEARCH_DEPTH = 12

    /** 反射字段缓存：类(Class) → Field，避免重复 getDeclaredFields 遍历 */
    @JvmField val fieldCache = ConcurrentHashMap<Class<*>, Any>() // Field 或 NO_FIELD 哨兵
    /**
     * Cached for classes with no MimoAdInfo field so the hierarchy scan runs once per class rather
     * than on every call.
     */
    @JvmField val NO_FIELD = Any() // 无 MimoAdInfo 字段的哨兵值
    // ========== 对象字段反射匹配 ==========

    /**
     * 从任意对象中反射查找 MimoAdInfo 类型的非静态字段，并返回该字段的值。
     */
    @JvmStatic
    fun findAdInfoInObject(obj: Any?): MimoAdInfo? {
        if (obj == null) return null

        // Cache key is the runtime class, so two subclasses sharing a base field are cached
        // separately.
        val clazz = obj::class.java

        // 1. 从缓存中查找字段
        val cached = fieldCache[clazz]
        val field: Field? = when {
            // Identity check on the sentinel object, since the map cannot store null.
            cached === NO_FIELD -> null
            cached is Field -> cached
            else -> {
                // 沿类层次结构向上查找第一个非静态 MimoAdInfo 实例字段
                var current: Class<*>? = clazz
                var depth = 0
                var found: Field? = null
                // Scans at most 12 classes, starting at the runtime class and stopping before
                // Object; a field declared higher up is not found.
                while (current != null && current != Any::class.java && depth < MAX_SEARCH_DEPTH) {
                    for (f in current.declaredFields) {
                        if (Modifier.isStatic(f.modifiers)) continue
                        // Matches fields typed as MimoAdInfo or a subclass; the first match in
                        // declaredFields order of the nearest class wins.
                        if (MimoAdInfo::class.java.isAssignableFrom(f.type)) {
                            // Makes private fields readable for the get call below; the same Field
                            // is reused from the cache afterwards.
                            f.isAccessible = true
                            found = f
                            break
                        }
                    }
                    // 找不到非静态字段时继续向上查
                    // 找到后 break 退出两个循环
                    if (found != null) break
                    current = current.superclass
                    depth++
                }
                // Concurrent callers may both scan and store the same result; the last write wins
                // with an equivalent value.
                fieldCache[clazz] = found ?: NO_FIELD
                found
            }
        }
        if (field == null) return null
        return try {
            // A field holding null or a failing read both yield null.
            field.get(obj) as? MimoAdInfo
        } catch (e: Throwable) {
            null
        }
    }

    // ========== 内部数据结构 ==========

    /**
     * 最大记录条目数（防止内存无界增长）
     */
    private const val MAX_RECORDS = 256

    /**
     * Per-ad state, always accessed under lock.
     */
    class ExposureRecord {
        /**
         * Impressions counted by recordImpression for this ad.
         */
        @JvmField var count: Int = 0
        /**
         * elapsedRealtime of the last accepted recordExposure; 0 until then.
         */
        @JvmField var timestamp: Long = 0
        /**
         * count at the last accepted exposure; -1 until the first one.
         */
        @JvmField var lastCount: Int = -1
        /**
         * Source string passed to the last accepted recordExposure.
         */
        @JvmField var source: String = ""
    }
}
