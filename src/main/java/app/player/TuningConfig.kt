package app.player

class TuningConfig
