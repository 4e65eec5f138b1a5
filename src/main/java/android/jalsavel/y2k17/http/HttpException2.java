/*
 * Checked exception the HTTP helpers use to report failures with an ErrorType category and an HTTP
 * status code; each constructor sets both through the setters, and callers pass -1 when no
 * response status is available.
 */
package android.jalsavel.y2k17.http;

public class HttpException2 extends Exception {
    private ErrorType errorType;
    private int statusCode;

    public HttpException2(ErrorType errorType, int statusCode) {
        super();
        setErrorType(errorType);
        setStatusCode(statusCode);
    }

    public HttpException2(String message, ErrorType errorType, int statusCode) {
        super(message);
        setErrorType(errorType);
        setStatusCode(statusCode);
    }

    public HttpException2(String message, Throwable throwable, ErrorType errorType, int statusCode) {
        super(message, throwable);
        setErrorType(errorType);
        setStatusCode(statusCode);
    }

    public HttpException2(Throwable throwable, ErrorType errorType, int statusCode) {
        super(throwable);
        setErrorType(errorType);
        setStatusCode(statusCode);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * In HttpUtil: ClintError for client setup, RequestError for I/O while executing, HttpError
     * for any status other than 200, IOError for reading a body or stream, LocalFileError for
     * local file problems, InternalError for an unsupported charset.
     */
    public enum ErrorType {
        ClintError,
        RequestError,
        HttpError,
        IOError,
        LocalFileError,
        InternalError,
    }
}
