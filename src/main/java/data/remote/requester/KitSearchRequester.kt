/*
 * Fetches library file entries for a set of resource codes with a signed GET request that has no
 * body. The response is decoded as a list of LibFileEntity.
 */
package data.remote.requester

import app.device.DeviceInfo
import app.model.resource.ApiResultData
import app.model.resource.LibFileEntity
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.security.NoSuchAlgorithmException

class KitSearchRequester : SignedMusesRequester() {

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    suspend fun fetchKits(kits: Collection<String>): ApiResultData<List<LibFileEntity>> {
        // Codes are joined with commas, so an empty collection sends an empty resource_codes
        // value.
        val params = sortedParams(
            "resource_codes" to kits.joinToString(","),
            "app_version" to "2.12.5.2",
            "soc" to DeviceInfo.getHardware(),
            "phone_model" to DeviceInfo.model
        ).also {
            // Signing runs after this request's own parameters are in the map, so the signature
            // covers them too.
            appendCommonParams(it, PATH, "GET")
        }
        return callSuspend(KitListTypeToken().type, PATH, "GET", params, null)
    }

    /**
     * The subclassed TypeToken keeps the List element type at runtime so Gson can decode the data
     * field.
     */
    private class KitListTypeToken : TypeToken<List<LibFileEntity>>()

    companion object {
        private const val PATH = "/material/kits/backend/sdk/search"
    }
}
