package app.ads.filter

class MediaSource
