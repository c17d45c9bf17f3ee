/*
 * Server reply to a bind claim, decoded with BindClaimResponseSerializer; claimedAt may be absent.
 */
package app.bind

import kotlinx.serialization.Serializable

@Serializable(with = BindClaimResponseSerializer::class)
data class BindClaimResponse(
    val bindToken: String,
    val status: String,
    val claimedAt: String? = null,
    val config: BindClaimConfig,
)
