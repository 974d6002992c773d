package pl.com.dorlalor.secapp.types;

/**
 * Format of the verification report asked from the verification service.
 */
public enum VerificationReportType {
    PDF,
    HTML
}
