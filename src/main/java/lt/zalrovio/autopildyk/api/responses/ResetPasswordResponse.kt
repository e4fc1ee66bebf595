package lt.zalrovio.autopildyk.api.responses

/**
 * @description: Extend the base response because there is nothing to post in here!
 */
class ResetPasswordResponse: BasicResponse<Unit>()
