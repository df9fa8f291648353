package unearth;

/**
 * A static wrapper for a customizable logger, to allow being able to log to file or android logger etc. Also supports indicating current log level so
 * messages can be filtered easily.
 */
public class Log {
    /**
     * Standard logging is used until setLogger replaces it.
     */
    private static UnearthLogger logger = new StandardLogger();
    /**
     * The default log level.
     */
    public static final LogLevel DEFAULT_LEVEL = LogLevel.Info;

    /**
     * Replace logger.
     *
     * @param logger the new logger
     */
    public static void setLogger(UnearthLogger logger) {
        Log.logger = logger;
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void i(String message, Object... args) {
        // Formatting happens only after the level check, so filtered messages cost nothing. The
        // message is a format string: a literal '%' in it must be written as '%%'.
        if (isLevel(LogLevel.Info)) {
            logger.i(String.format(message, args));
        }
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void v(String message, Object... args) {
        if (isLevel(LogLevel.Verbose)) {
            logger.v(String.format(message, args));
        }
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void w(String message, Object... args) {
        if (isLevel(LogLevel.Warning)) {
            logger.w(String.format(message, args));
        }
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void w(String message, Throwable ex, Object... args) {
        if (isLevel(LogLevel.Warning)) {
            logger.w(String.format(message, args), ex);
        }
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void e(String message, Object... args) {
        if (isLevel(LogLevel.Error)) {
            logger.e(String.format(message, args));
        }
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void e(String message, Throwable ex, Object... args) {
        if (isLevel(LogLevel.Error)) {
            logger.e(String.format(message, args), ex);
        }
    }

    /**
     * Print message to logger, if log levels warrant it.
     */
    public static void d(String message, Object... args) {
        if (isLevel(LogLevel.Debug)) {
            logger.d(String.format(message, args));
        }
    }


    /**
     * Reads the level from settings on every call. If settings are not loaded, or logLevel is any
     * other char (its default is '\0'), the level falls back to Info.
     */
    private static boolean isLevel(LogLevel level) {
        LogLevel current = DEFAULT_LEVEL;
        if (Settings.inst() != null) {
            switch (Settings.inst().logLevel) {
                case 'd':
                    current = LogLevel.Debug;
                    break;
                case 'e':
                    current = LogLevel.Error;
                    break;
                case 'i':
                    current = LogLevel.Info;
                    break;
                case 'v':
                    current = LogLevel.Verbose;
                    break;
                case 'w':
                    current = LogLevel.Warning;
                    break;
            }
        }
        // A message prints when its level is at or before the current one. With Info, Error,
        // Warning and Info print, but Debug and Verbose do not.
        return level.ordinal() <= current.ordinal();
    }

    /**
     * The order is significant: isLevel compares ordinals, from least to most verbose.
     */
    public enum LogLevel {
        Error, Warning, Info, Debug, Verbose
    }
}
