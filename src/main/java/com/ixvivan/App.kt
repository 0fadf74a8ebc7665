/*
 * Initialises Hawk at process start, before any activity reads or writes stored values.
 */
package com.ixvivan

import android.app.Application

import com.orhanobut.hawk.Hawk

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
    }
}
