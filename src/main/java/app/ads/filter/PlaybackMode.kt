package app.ads.filter

class PlaybackMode
