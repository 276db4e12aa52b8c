package com.miui.zeus.mimo.sdk.webview

import com.google.gson.reflect.TypeToken

class FloatArrayTypeToken : TypeToken<Array<Float>>()
