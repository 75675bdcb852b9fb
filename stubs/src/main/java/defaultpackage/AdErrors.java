package defaultpackage;

/**
 * Stand-in for the placement ad SDK's error codes.
 */
final class AdErrors {

    static final AdErrors INVALID_PARAMS = new AdErrors("INVALID_PARAMS", null);
    static final AdErrors NETWORK_ERROR = new AdErrors("NETWORK_ERROR", null);
    static final AdErrors PERMISSION_DENIED = new AdErrors("PERMISSION_DENIED", null);

    final String code;
    final String message;

    private AdErrors(String code, String message) {
        this.code = code;
        this.message = message;
    }

    AdErrors withMessage(String message) {
        return new AdErrors(code, message);
    }

    @Override
    public String toString() {
        return message == null ? code : code + ": " + message;
    }
}
