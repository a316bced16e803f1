// Stand-in for the host platform: loggers that write to the console.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                System.out.println("INFO " + name + " " + message);
            }

            @Override
            public void info(String format, Object... args) {
                String text = format;
                for (Object arg : args) {
                    text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                info(text);
            }

            @Override
            public void error(String message, Throwable e) {
                // The stub prints only the throwable's toString, with no stack trace, unlike the
                // platform logger.
                System.err.println("ERROR " + name + " " + message + " " + e);
            }
        };
    }
}
