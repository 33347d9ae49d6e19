package app.diagnostics;

/**
 * Builds a non-fatal report for Crashlytics.logException: an exception whose stack trace is the
 * place where the report was made, for states that are wrong but do not crash (e.g. a grid asked
 * for a position past its data).
 */
public class DiagnosticReport {

    private final String message;

    public DiagnosticReport() {
        this("Diagnostic report");
    }

    public DiagnosticReport(String message) {
        this.message = message;
    }

    public Exception build() {
        Exception report = new Exception(message);
        StackTraceElement[] trace = report.getStackTrace();
        // drop this method's own frame so the trace starts at the caller
        if (trace.length > 1) {
            StackTraceElement[] callerTrace = new StackTraceElement[trace.length - 1];
            System.arraycopy(trace, 1, callerTrace, 0, callerTrace.length);
            report.setStackTrace(callerTrace);
        }
        return report;
    }
}
