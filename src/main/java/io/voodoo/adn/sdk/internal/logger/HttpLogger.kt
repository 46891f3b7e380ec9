package io.voodoo.adn.sdk.internal.logger

object HttpLogger {

    var isVerbose = false

    private var customLogger: CustomHttpLogger? = null

    /**
     * Method for logging HTTP events with [HttpLogEvent] object as an argument.
     * */
    fun log(event: HttpLogEvent) {
        // Events are dropped when verbose is off, even if a custom logger is set.
        if (!isVerbose) {
            return
        }
        // Without a custom logger the event is silently discarded.
        customLogger?.log(event)
    }

    /**
     * Method for setting a custom HTTP logger with [CustomHttpLogger] object as an argument.
     * */
    fun setCustomLogger(logger: CustomHttpLogger) {
        customLogger = logger
    }
}
