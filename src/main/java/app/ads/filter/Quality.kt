package app.ads.filter

class Quality
