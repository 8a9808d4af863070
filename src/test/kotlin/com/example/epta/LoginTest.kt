package com.example.epta

import com.example.epta.page.Select_Operation
import com.example.epta.stubs.Backend
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var backend: Backend

    @Before fun start() { backend = Backend().start() }
    @After fun stop() = backend.stop()

    @Test
    fun knownUserInLowerCaseReachesSelectOperation() {
        assertTrue(Pages.login() is Select_Operation)
    }
}
