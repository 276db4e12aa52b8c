/*
 * Tracks per-key ad load states and flag values in the shared FlagCache maps, and turns slot and
 * named events into reports sent through EventReporter. parseAndCache fills loadedFlags, and
 * putCacheEntry stores per-key overrides that reportState later copies into each payload. Both
 * handleEvent and dispatchEvent run the same chain: getState, then FlagCache.resolve, then
 * reportState. dispatchEvent also upgrades undecided states through resolveState first. Reports
 * only carry override fields if putCacheEntry ran for that key beforehand.
 */
package sdk.events

import app.player.AdSlotInfo
import com.miui.zeus.mimo.sdk.exposure.Logger2
import com.miui.zeus.mimo.sdk.exposure2.ExposureHelper
import com.miui.zeus.mimo.sdk.logging.StringAppender
import decoder.StringDecoder

object EventTracker {
    /**
     * Whitelist read by dispatchEvent; any type not in this set is logged and dropped before any
     * state is read.
     */
    @JvmField
    val allowedNames: Set<String> = setOf<String>()

    @JvmStatic
    fun getCachedState(key: String?): LoadState {
        // Null or empty keys and cache misses both give UNKNOWN; this only reads loadedFlags and
        // never parses.
        if (key.isNullOrEmpty()) {
            return LoadState.UNKNOWN
        }
        return FlagCache.loadedFlags[key] ?: LoadState.UNKNOWN
    }

    @JvmStatic
    fun recordAndLog(key: String?, value: String?) {
        // A null value gives false, as does a value without the decoded marker.
        val enabled = value?.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf())) == true
        val changed = if (!key.isNullOrEmpty()) {
            // put returns the old value, so a log line appears only on a change to enabled:
            // null→true or false→true logs, but a second true→true does not.
            val previous = FlagCache.flagValues.put(key, enabled)
            enabled && previous != true
        } else {
            false
        }
        if (changed) {
            val tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            Logger2.log(tag, StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), key)
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .append(value).toString())
        }
    }

    @JvmStatic
    fun recordAndLogWithFlag(key: String?, value: String?, forceEnabled: Boolean = false) {
        // Same transition rule as recordAndLog, but it writes flagOverrides, and forceEnabled
        // skips the marker check.
        val enabled = forceEnabled || value?.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf())) == true
        val changed = if (!key.isNullOrEmpty()) {
            val previous = FlagCache.flagOverrides.put(key, enabled)
            enabled && previous != true
        } else {
            false
        }
        if (changed) {
            val tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            Logger2.log(tag, StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), key)
                .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .append(value).toString())
        }
    }

    @JvmStatic
    fun handleEvent(info: AdSlotInfo) {
        // Level 6 is skipped, which is also putCacheEntry's default extra; any other level is
        // stored as the override label's source.
        if (info.level != 6) {
            putCacheEntry(info.key, extra = info.level)
        }
        // Only indexes 6, 9 and 10 report; any other index returns after the caching step above.
        val eventName = when (info.index) {
            6 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            9 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            10 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else -> return
        }
        // A null extra means a miss falls through to Parser.fromName(null).
        val currentState = getState(info.key, null)
        val resolvedState = FlagCache.resolve(info.key, eventName, currentState)
        reportState(eventName, info.key, resolvedState, null)
    }

    @JvmStatic
    fun parseAndCache(key: String?, value: Any?): LoadState {
        return try {
            // The parsed state is always returned, but it is cached only when the key is non-empty
            // and the state counts as loaded.
            LoadState.Parser.fromValue(value).also { parsed ->
                if (!key.isNullOrEmpty() && parsed.isLoaded()) {
                    val cache = FlagCache.loadedFlags
                    // Evicts one entry once the cache is full.
                    if (cache.size >= 128) {
                        // Failures during eviction are swallowed so that the insert below still
                        // runs.
                        runCatching {
                            val iterator = cache.keys.iterator()
                            if (iterator.hasNext()) {
                                iterator.next()
                                iterator.remove()
                            }
                        }
                    }
                    cache[key] = parsed
                }
            }
        } catch (error: Throwable) {
            // Any parse or cache failure is logged with the key and message, and the result
            // becomes UNKNOWN.
            Logger2.logError(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), key)
                    .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .append(error.message)
                    .toString(),
            )
            LoadState.UNKNOWN
        }
    }

    @JvmStatic
    fun putCacheEntry(
        key: String?,
        overrideEnabled: Boolean? = null,
        sentFlag: Boolean? = null,
        extra: Int = 6,
    ) {
        if (key.isNullOrEmpty()) {
            return
        }
        // Lookup or store failures are swallowed. Null primary or secondary values stay null, and
        // reportState then leaves those fields out.
        runCatching {
            val label = FlagCache.lookupName(extra)
            FlagCache.storeOverride(
                key,
                FlagCache.Overrides(
                    label = label,
                    primary = overrideEnabled,
                    secondary = sentFlag,
                ),
            )
        }
    }

    @JvmStatic
    fun dispatchEvent(type: String?, key: String?, extra: String?) {
        if (type.isNullOrEmpty()) {
            return
        }
        if (type !in allowedNames) {
            Logger2.logError(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), type)
                    .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .append(allowedNames)
                    .append(')')
                    .toString(),
            )
            return
        }
        runCatching {
            // The cached or parsed state may be upgraded from the extra token before FlagCache
            // gets the final say.
            val state = resolveState(getState(key, extra), extra)
            val resolvedState = FlagCache.resolve(key, type, state)
            reportState(type, key, resolvedState, extra)
            // For one specific type, a second report is sent when the primary override is true,
            // then ExposureHelper is told. If the second step throws, the first report has already
            // gone out.
            if (type == StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
                val overrides = key?.takeUnless { it.isEmpty() }?.let { FlagCache.overrideCache[it] }
                if (overrides?.primary == true) {
                    reportState(StringDecoder.decode(byteArrayOf(), byteArrayOf()), key, resolvedState, extra)
                }
                ExposureHelper.onEvent(key)
            }
        }.onFailure { error ->
            Logger2.logError(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringAppender.append(
                    byteArrayOf(),
                    byteArrayOf(),
                    StringAppender.append(byteArrayOf(), byteArrayOf(), StringBuilder(), type),
                    key,
                )
                    .append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .append(error.message)
                    .toString(),
            )
        }
    }

    fun resolveState(state: LoadState, token: String?): LoadState {
        val normalized = token?.trim()?.lowercase()
        // Only undecided states (PENDING or UNKNOWN) can be changed by the token; decided states
        // pass through.
        if (state != LoadState.PENDING && state != LoadState.UNKNOWN) {
            return state
        }
        // The token is trimmed and lowercased before matching, so padding or case does not matter;
        // a null token keeps the state.
        return when (normalized) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            -> LoadState.REQUESTED
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            -> LoadState.LOADED
            else -> state
        }
    }

    fun reportState(type: String?, key: String?, state: LoadState, extra: String?) {
        // Booleans become 1 or 0, and the label is copied as is; keys without overrides add
        // nothing.
        val payload = HashMap<String, Any>(4)
        val overrides = key?.takeIf { it.isNotEmpty() }?.let { id -> FlagCache.overrideCache[id] }
        if (overrides != null) {
            overrides.primary?.let { payload[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = if (it) 1 else 0 }
            overrides.secondary?.let { payload[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = if (it) 1 else 0 }
            overrides.label?.let { payload[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = it }
        }
        // Extra is attached only to non-loaded states, cut to 32 chars; a 40-char extra keeps its
        // first 32.
        if (!state.isLoaded() && !extra.isNullOrEmpty()) {
            payload[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = extra.take(32)
        }
        EventReporter.report(type, key, state, payload)
    }

    fun getState(key: String?, extra: String?): LoadState {
        val cached = key?.takeIf { it.isNotEmpty() }?.let { FlagCache.loadedFlags[it] }
        // A cached state that isn't loaded counts as a miss, so the result comes from parsing
        // extra by name.
        return (cached ?: LoadState.UNKNOWN).takeIf { it.isLoaded() }
            ?: LoadState.Parser.fromName(extra)
    }
}
