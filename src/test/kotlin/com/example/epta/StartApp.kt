package com.example.epta

import com.example.epta.stubs.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: with the backend stand-in running, resolves the manifest's
 * MAIN/LAUNCHER entry, starts it under Robolectric and prints the page it reached.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = Backend().start()
        try {
            val page = Pages.launch()
            println("Started ${page.javaClass.name}: ${page.title}")
        } finally {
            backend.stop()
        }
    }
}
