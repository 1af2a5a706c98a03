/*
 * Carries a login result read from JSON: the user name, roles, access token with its type, and the
 * token's expiration date.
 */
package de.fenvora.conexoapplite.model.security

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Authentification (

    @SerializedName("username")
    val userName: String,
    @SerializedName("roles")
    val roles: Array<String>,
    @SerializedName("access_token")
    val tokenValue: String,
    @SerializedName("token_type")
    val tokenType: String,

    @SerializedName("expiration_date")
    val expirationDate: Date,
    )
