/*
 * Holds the ad effect, sizing, timing, caching and retry settings as an immutable data class, and
 * builds one from a string-to-string map. ConfigParser.parse looks up each setting by a decoded
 * key and converts it with parseFloatRange, parseBoolean or a numeric conversion. It then checks
 * the value's range. A setting that is missing or invalid falls back to the DEFAULT value when its
 * field is non-nullable, and stays null when it is nullable. Range settings arrive as one string
 * holding a minimum and a maximum, which become two fields. DEFAULT is built from the companion
 * constants, so constructor defaults and parse fallbacks share one source.
 */
package com.miui.zeus.mimo.sdk.config

import decoder.StringDecoder

/**
 * 广告组件配置类。
 * 用于存储和管理广告相关的配置参数。
 */
data class AdConfig(
    /** 是否启用效果配置 */
    val enabled: Boolean = DEFAULT_ENABLED_VALUE,
    /** 缩放因子 */
    val ratio: Double = DEFAULT_RATIO,
    /** 缩放倍数最小值 */
    val scaleMin: Float = DEFAULT_SCALE_FACTOR_MIN,
    /** 缩放倍数最大值 */
    val scaleMax: Float = DEFAULT_SCALE_FACTOR_MAX,
    /** 是否自动刷新 */
    val autoRefresh: Boolean = DEFAULT_AUTO_REFRESH,
    /** 轮播占比 */
    val threshold: Float = DEFAULT_SCROLL_THRESHOLD,
    /** 最小宽度 */
    val minWidth: Float? = null,
    /** 最大宽度 */
    val maxWidth: Float? = null,
    /** 最小高度 */
    val minHeight: Float? = null,
    /** 最大高度 */
    val maxHeight: Float? = null,
    /** 长宽比 */
    val aspectRatio: Float? = null,
    /** 因子 */
    val factor: Double? = null,
    /** 延迟开始最小值 */
    val delayMin: Long? = null,
    /** 延迟开始最大值 */
    val delayMax: Long? = null,
    /** 超时处理最小值 */
    val timeoutMin: Long? = null,
    /** 超时处理最大值 */
    val timeoutMax: Long? = null,
    /** 广告缓存过期时间 */
    val cacheTtlMs: Long = DEFAULT_CACHE_TTL_MS,
    /** 是否启用广告素材缓存 */
    val cacheEnabled: Boolean = DEFAULT_CACHE_ENABLED,
    /** 重试间隔 */
    val retryIntervalMs: Long = DEFAULT_RETRY_INTERVAL_MS
) {
    /**
     * 配置解析逻辑
     */
    object ConfigParser {
        /**
         * 从配置映射中解析广告配置。
         *
         * @param configMap 包含广告配置的映射，可为空或空映射
         * @return 返回一个 [AdConfig] 对象。如果输入配置为空，返回默认配置 [DEFAULT]
         */
        fun parse(configMap: Map<String, String>?): AdConfig {
            // A null or empty map returns the shared DEFAULT instance itself rather than building
            // a new object; this is harmless because every field is a read-only value.
            if (configMap.isNullOrEmpty()) return DEFAULT
            // Fallbacks differ by setting. Ratio, cache TTL and retry interval reject bad values
            // and use the default. Threshold is clamped instead: 1.4 becomes 1.0 and -0.2 becomes
            // 0.0. Aspect ratio and factor have no default and stay null.
            val defaultConfig = DEFAULT

            // 解析各个浮点数区间；延迟与超时区间要求下限非负
            val scale = parseFloatRange(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
            // Width and height ranges have no sign check, so a pair such as -5 and 10 is accepted
            // as is.
            val widthRange = parseFloatRange(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
            val heightRange = parseFloatRange(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
            // The delay pair is parsed as Float and later truncated by toLong: parts 150.7 and
            // 300.9 give delayMin 150 and delayMax 300. A negative minimum drops the whole pair,
            // leaving both fields null. Because the pair already requires minimum ≤ maximum,
            // checking the minimum also keeps the maximum non-negative.
            val delayRange = parseFloatRange(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
                ?.takeIf { it.first >= 0 }
            // The timeout pair follows the same rule as the delay pair: it needs a non-negative
            // minimum, is truncated to whole numbers, and is nulled as a whole when rejected.
            val timeoutRange = parseFloatRange(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
                ?.takeIf { it.first >= 0 }

            // 解析并应用配置，使用默认值回退
            return AdConfig(
                enabled = parseBoolean(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
                    ?: defaultConfig.enabled,

                ratio = configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())]?.trim()
                    ?.toDoubleOrNull()?.takeIf { it >= 0.0 } ?: defaultConfig.ratio,

                scaleMin = scale?.first ?: defaultConfig.scaleMin,

                scaleMax = scale?.second ?: defaultConfig.scaleMax,

                autoRefresh = parseBoolean(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
                    ?: defaultConfig.autoRefresh,

                threshold = configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())]?.trim()
                    ?.toFloatOrNull()?.coerceIn(0.0f, 1.0f) ?: defaultConfig.threshold,

                minWidth = widthRange?.first,

                maxWidth = widthRange?.second,

                minHeight = heightRange?.first,

                maxHeight = heightRange?.second,

                aspectRatio = configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())]?.trim()
                    ?.toFloatOrNull()?.takeIf { it >= 0 },

                factor = configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())]?.trim()
                    ?.toDoubleOrNull()?.takeIf { it > 0 },

                delayMin = delayRange?.first?.toLong(),

                delayMax = delayRange?.second?.toLong(),

                timeoutMin = timeoutRange?.first?.toLong(),

                timeoutMax = timeoutRange?.second?.toLong(),

                cacheTtlMs = configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())]?.trim()
                    ?.toLongOrNull()?.takeIf { it >= 0 } ?: defaultConfig.cacheTtlMs,

                cacheEnabled = parseBoolean(configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())])
                    ?: defaultConfig.cacheEnabled,

                retryIntervalMs = configMap[StringDecoder.decode(byteArrayOf(), byteArrayOf())]?.trim()
                    ?.toLongOrNull()?.takeIf { it >= 0 } ?: defaultConfig.retryIntervalMs,
            )
        }

        /**
         * 从以分隔符隔开的字符串中解析浮点数区间。
         *
         * @param rangeString 包含区间值的字符串
         * @return 解析后的区间值范围，如果解析失败则返回空
         */
        fun parseFloatRange(rangeString: String?): Pair<Float, Float>? {
            // Null, empty and whitespace-only input all mean "not configured" and give null.
            if (rangeString.isNullOrBlank()) return null
            // Each piece is trimmed, so spaces around the separator or the numbers do not stop
            // parsing.
            val parts = rangeString.split(StringDecoder.decode(byteArrayOf(), byteArrayOf())).map { it.trim() }
            // Only the first two pieces are read and extra pieces are ignored. With a single
            // piece, maxVal is null and the result is null.
            val minVal = parts.getOrNull(0)?.toFloatOrNull()
            val maxVal = parts.getOrNull(1)?.toFloatOrNull()
            // Equal bounds are allowed: 1 and 1 give the fixed range (1.0, 1.0). Reversed bounds
            // such as 5 and 2 give null rather than being swapped.
            return if (minVal != null && maxVal != null && minVal <= maxVal) {
                minVal to maxVal // 确保最小值不大于最大值
            } else {
                null
            }
        }

        /**
         * 解析布尔值字符串（忽略首尾空白，不区分大小写）。
         *
         * @param value 包含布尔值的字符串
         * @return 解析后的布尔值，如果解析失败则返回空
         */
        fun parseBoolean(value: String?): Boolean? {
            // Null input stays null and reaches the else branch. Because the input is lowercased
            // first, only lowercase spellings in the branches below can ever match.
            val cleanValue = value?.trim()?.lowercase()
            // A value that matches no spelling gives null, so the caller keeps its default instead
            // of reading the value as false.
            return when (cleanValue) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> true

                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> false

                else -> null // 如果不是明确的布尔值，则返回空
            }
        }
    }

    /**
     * The constants here feed both the constructor defaults and DEFAULT, so changing one changes
     * AdConfig() and every parse fallback together.
     */
    companion object {
        // --- 广告加载和展示相关常量 ---
        /**
         * 默认是否启用效果配置。
         */
        const val DEFAULT_ENABLED_VALUE: Boolean = true

        /**
         * 缩放因子默认值0.15。
         */
        const val DEFAULT_RATIO: Double = 0.15

        /**
         * 最小缩放倍数默认值0.85。
         */
        const val DEFAULT_SCALE_FACTOR_MIN: Float = 0.85f

        /**
         * 最大缩放倍数默认值1.15。
         */
        const val DEFAULT_SCALE_FACTOR_MAX: Float = 1.15f

        /**
         * 默认是否自动刷新。
         */
        const val DEFAULT_AUTO_REFRESH: Boolean = true

        /**
         * 轮播占比默认值0.35。
         */
        const val DEFAULT_SCROLL_THRESHOLD: Float = 0.35f // 默认 35%

        /**
         * 广告缓存过期时间默认值3000。
         */
        const val DEFAULT_CACHE_TTL_MS: Long = 3000L

        /**
         * 默认是否启用广告素材缓存。
         */
        const val DEFAULT_CACHE_ENABLED: Boolean = true

        /**
         * 重试间隔默认值3000。
         */
        const val DEFAULT_RETRY_INTERVAL_MS: Long = 3000L

        /**
         * 默认配置实例。
         */
        @JvmField
        val DEFAULT: AdConfig = AdConfig()
    }
}
