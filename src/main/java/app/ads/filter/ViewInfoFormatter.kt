package app.ads.filter

enum class ViewInfoFormatter {
    UNCLASSIFIED,
    ALWAYS,
    SAMPLED,
}
