package com.iqiyi.pui.login

import com.iqiyi.pui.base.PPage

/**
 * The unified second verification (PhoneAccountActivity's LOGIN_SECOND_VERIFY page, action 61):
 * the QR login page in its special mode, whose code carries the uidEnc of the user the server
 * held back (SecondVerifyManager), so that the app signed in as that user confirms the login.
 */
class LoginBySecondVerifyPage : LoginByQRCodeUI() {

    override fun isSpecialLogin(): Boolean = true

    companion object {
        fun getPageClass(): Class<out PPage> = LoginBySecondVerifyPage::class.java
    }
}
