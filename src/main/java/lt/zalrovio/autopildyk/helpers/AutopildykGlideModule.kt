/*
 * Registers an empty app-level Glide module, so that Glide's annotation processor can generate its
 * API.
 */
package lt.zalrovio.autopildyk.helpers

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class AutopildykGlideModule : AppGlideModule() {
}
