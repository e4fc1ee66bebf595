/*
 * Retry step that repeats the password change with the same old and new passwords.
 */
package lt.zalrovio.autopildyk.api

internal class ChangePasswordRetry(
    private val handler: ChangePasswordHandler
): () -> Unit {

    override fun invoke() {
        handler.api.changePassword(handler.oldPassword, handler.newPassword, handler.onComplete)
    }

}
