// Part of the account-backend stand-in (see com.contrast.backend.Backend).
package com.contrast.backend.entity.response

class ObtainUserInfoResponseData(
    var avatar: String = "",
    var name: String = "",
    var introduction: String = ""
)

class BaseResponse(val code: Int, val data: Any?)

class LoginResponseData(val token: String, val payStatus: String)
