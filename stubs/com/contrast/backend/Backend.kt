// Stand-in for the account backend (a sign-in service, not rebuilt). It signs a phone in with a
// new token, keeps each account's profile and pay status in memory, answers obtainUserInfo and
// takes profile changes and paid memberships. Its setting, the system property qrcode.backend.command
// (default false), is the "command" switch that turns on ads and the membership gate.
package com.contrast.backend

import com.contrast.backend.entity.response.BaseResponse
import com.contrast.backend.entity.response.LoginResponseData
import com.contrast.backend.entity.response.ObtainUserInfoResponseData

import java.util.UUID

object Backend {
    private class Account {
        val profile = ObtainUserInfoResponseData()
        var payStatus = "0"
    }

    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, Account>()

    fun command(): Boolean = System.getProperty("qrcode.backend.command", "false").toBoolean()

    @Synchronized
    fun login(phone: String): LoginResponseData {
        val account = accounts.getOrPut(phone) { Account() }
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return LoginResponseData(token, account.payStatus)
    }

    @Synchronized
    fun obtainUserInfo(token: String?): BaseResponse {
        val account = tokens[token] ?: return BaseResponse(401, null)
        return BaseResponse(200, account.profile)
    }

    @Synchronized
    fun paid(token: String?) {
        tokens[token]?.payStatus = "1"
    }

    /**
     * Blank values leave that part of the profile as it was.
     */
    @Synchronized
    fun updateUserInfo(token: String?, avatar: String, name: String, introduction: String): BaseResponse {
        val profile = tokens[token]?.profile ?: return BaseResponse(401, null)
        if (avatar.isNotBlank()) profile.avatar = avatar
        if (name.isNotBlank()) profile.name = name
        if (introduction.isNotBlank()) profile.introduction = introduction
        return BaseResponse(200, profile)
    }
}
