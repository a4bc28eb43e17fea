/*
 * Maps the config response, turning a null invalidAndroidVersion into 0.
 */
package my.sydario.models

import my.sydario.networking.response.ConfigResponse

class Config {
    var invalidAndroidVersion: Int

    constructor(response: ConfigResponse) {
        this.invalidAndroidVersion =
            if (response.invalidAndroidVersion == null) 0 else response.invalidAndroidVersion
    }
}
