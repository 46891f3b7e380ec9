/*
 * Contract for fetching ad creatives as text or cached files, plus cache cleanup, reporting
 * failures as CreativeError.
 */
package io.voodoo.adn.sdk.internal.core.shared.repository

import io.voodoo.adn.sdk.internal.core.shared.model.Result
import java.io.File

internal interface AdCreativeRepository {
    suspend fun getCreativeContent(url: String): Result<String, CreativeError>
    suspend fun getCreativeFile(url: String): Result<File, CreativeError>
    fun tryCleanup()
}
